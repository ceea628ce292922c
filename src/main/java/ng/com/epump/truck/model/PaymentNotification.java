/*
 * Plain data holder for one card payment: each field has a getter and setter that store and return
 * the value with no checks or conversion. Besides sixteen number and text fields, it keeps a list
 * of OtherInfo name/value pairs for data that has no field of its own.
 */
package ng.com.epump.truck.model;

import java.util.List;

/**
 * A card payment made on the POS terminal, sent to POST /Pos/PaymentNotification and kept in
 * prefs "SAVED_TRANS" until sent. amount is naira; the rest is the terminal's text as given.
 */
public class PaymentNotification {
    /**
     * The only numeric field. It starts at 0.0, so an object filled without setAmount reports a
     * zero payment.
     */
    private double amount;
    private String cardExpiry;
    private String currency;
    private String customerName;
    /**
     * maskedPan is kept exactly as given; this class does no masking of its own.
     */
    private String maskedPan;
    private String retrievalReferenceNumber;
    private String stan;
    /**
     * statusCode is text, so comparisons must be string comparisons and leading zeros in a code
     * are kept.
     */
    private String statusCode;
    private String statusDescription;
    private String type;
    /**
     * paymentDate is stored as the text received; nothing here parses it or checks its format.
     */
    private String paymentDate;
    private String cardScheme;
    private String merchantId;
    private String transactionReference;
    /**
     * The setter stores the caller's list itself and the getter returns that same list, so changes
     * made through either side show up in both. The list is null until set.
     */
    private List<OtherInfo> additionalInformation;
    private String terminalId;
    private String serialNumber;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCardExpiry() {
        return cardExpiry;
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getRetrievalReferenceNumber() {
        return retrievalReferenceNumber;
    }

    public void setRetrievalReferenceNumber(String retrievalReferenceNumber) {
        this.retrievalReferenceNumber = retrievalReferenceNumber;
    }

    public String getStan() {
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getCardScheme() {
        return cardScheme;
    }

    public void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public List<OtherInfo> getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(List<OtherInfo> additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * One name/value pair of additional information (pump, product, cash-back and its charge).
     */
    public static class OtherInfo {
        private String name;
        /**
         * value is text even for numeric items such as the cash-back charge, so readers must parse
         * it themselves.
         */
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
