/*
 * Holds a card-payment response with every value kept as a string, and makes the getters safe for
 * display. Most getters give "N/A" for a null or empty field, and getAmount gives "0.00".
 * getTransactionTime falls back first to datetime and then to today's date, and it writes that
 * fallback into its own field. The setters store values unchanged, so only the getters ever see a
 * default, and no getter returns null.
 */
package ng.com.epump.truck.model;

import java.util.Date;

public class GATransactionResponse {

    private String merchantName;
    private String merchantId;
    private String merchantAddress;

    private String aid;
    /**
     * The amount is kept as text, so any formatting or rounding is whatever the sender supplied.
     */
    private String amount;
    private String appLabel;
    private String authcode;
    private String baseAppVersion;
    private String cardExpireDate;
    private String cardHolderName;
    private String datetime;
    private String maskedPan;
    private String message;
    private String nuban;
    private String pinType;
    private String ptsp;
    private String rrn;
    private String stan;
    private String statuscode;
    private String terminalID;
    private String transactionTime;


    public String getMerchantName() {
        // Only null and "" are replaced; a string of spaces such as " " is returned as it is.
        if(merchantName==null || merchantName.isEmpty())
        {
            return "N/A";
        }
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantId() {
        if(merchantId==null || merchantId.isEmpty())
        {
            return "N/A";
        }
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantAddress() {
        if(merchantAddress==null || merchantAddress.isEmpty())
        {
            return "N/A";
        }
        return merchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public String getAid() {
        if(aid==null || aid.isEmpty())
        {
            return "N/A";
        }
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAmount() {
        // The default here is "0.00" rather than "N/A", so numeric display code gets a zero
        // amount.
        if(amount==null || amount.isEmpty())
        {
            return "0.00";
        }
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAppLabel() {
        if(appLabel==null || appLabel.isEmpty())
        {
            return "N/A";
        }
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getAuthcode() {
        if(authcode==null || authcode.isEmpty())
        {
            return "N/A";
        }
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public String getCardExpireDate() {
        if(cardExpireDate==null || cardExpireDate.isEmpty())
        {
            return "N/A";
        }
        return cardExpireDate;
    }

    public void setCardExpireDate(String cardExpireDate) {
        this.cardExpireDate = cardExpireDate;
    }

    public String getCardHolderName() {
        if(cardHolderName==null || cardHolderName.isEmpty())
        {
            return "N/A";
        }
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getDatetime() {
        if(datetime==null || datetime.isEmpty())
        {
            return "N/A";
        }
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getMaskedPan() {
        if(maskedPan==null || maskedPan.isEmpty())
        {
            return "N/A";
        }
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getMessage() {
        if(message==null || message.isEmpty())
        {
            return "N/A";
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNuban() {
        if(nuban==null || nuban.isEmpty())
        {
            return "N/A";
        }
        return nuban;
    }

    public void setNuban(String nuban) {
        this.nuban = nuban;
    }

    public String getPinType() {
        if(pinType==null || pinType.isEmpty())
        {
            return "N/A";
        }
        return pinType;
    }

    public void setPinType(String pinType) {
        this.pinType = pinType;
    }

    public String getRrn() {
        if(rrn==null || rrn.isEmpty())
        {
            return "N/A";
        }
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getStan() {
        if(stan==null || stan.isEmpty())
        {
            return "N/A";
        }
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getStatuscode() {
        // statuscode is text too, so comparisons against it must use string equality.
        if(statuscode==null || statuscode.isEmpty())
        {
            return "N/A";
        }
        return statuscode;
    }

    public void setStatuscode(String statuscode) {
        this.statuscode = statuscode;
    }

    public String getTerminalID() {
        if(terminalID==null || terminalID.isEmpty())
        {
            return "N/A";
        }
        return terminalID;
    }

    public void setTerminalID(String terminalID) {
        this.terminalID = terminalID;
    }

    public String getTransactionTime() {
        // Unlike the other getters, this one writes its fallback into the field, so after the
        // first call getTransactionTime keeps returning the same value and the field is no longer
        // empty.
        if(transactionTime==null || transactionTime.isEmpty())
        {
            // Takes datetime through its getter, so an empty datetime arrives here as "N/A".
            this.transactionTime=getDatetime();
        }
        // Any case of "n/a" is replaced, including a literal "N/A" passed to setTransactionTime.
        // For example, with both fields null the value becomes "N/A" here and is then replaced
        // below.
        if(this.transactionTime.equalsIgnoreCase("N/A")) {
            // Formats the current moment with the pattern yyyy-MM-dd through Util.parseDate from
            // this package, so repeated calls do not change the value once it is stored.
            this.transactionTime = Util.parseDate(new Date(), "yyyy-MM-dd");
        }
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getBaseAppVersion() {
        if(baseAppVersion==null || baseAppVersion.isEmpty())
        {
            return "N/A";
        }
        return baseAppVersion;
    }

    public void setBaseAppVersion(String baseAppVersion) {
        this.baseAppVersion = baseAppVersion;
    }

    public String getPtsp() {
        if(ptsp==null || ptsp.isEmpty())
        {
            return "N/A";
        }
        return ptsp;
    }

    public void setPtsp(String ptsp) {
        this.ptsp = ptsp;
    }
}
