/*
 * Plain holder for one sale, with a getter and setter per field and no checks. The two numbers
 * start at 0.0 and the four text fields start null.
 */
package ng.com.epump.truck.model;

/**
 * One pump sale. Amounts are naira, totalSale litres; date is the server's date text.
 * voucherCardNumber may hold several values joined by '|'.
 */
public class PumpTransaction {
    private String salesType;
    private String voucherCardNumber;
    private String uniqueId;
    private double totalSale;
    private double priceSoldCash;
    /**
     * date stays text, so sorting or grouping by day needs it parsed first.
     */
    private String date;

    public String getSalesType() {
        return salesType;
    }

    public void setSalesType(String salesType) {
        this.salesType = salesType;
    }

    public String getVoucherCardNumber() {
        return voucherCardNumber;
    }

    public void setVoucherCardNumber(String voucherCardNumber) {
        // Keeps the joined text as is; splitting on '|' is left to whoever reads it.
        this.voucherCardNumber = voucherCardNumber;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public double getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(double totalSale) {
        this.totalSale = totalSale;
    }

    public double getPriceSoldCash() {
        return priceSoldCash;
    }

    public void setPriceSoldCash(double priceSoldCash) {
        this.priceSoldCash = priceSoldCash;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
