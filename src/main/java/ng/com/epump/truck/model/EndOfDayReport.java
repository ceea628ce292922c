/*
 * Holds one end-of-day report as fifteen stored values: fourteen doubles and a product name. None
 * is computed from another, so Difference, NetIncome and TotalAmount are only as consistent with
 * the sale and bank figures as the code that sets them makes them. Every getter returns its field
 * unchanged, and unset doubles read as 0.0.
 */
package ng.com.epump.truck.model;

public class EndOfDayReport
{
    private double CashDelivered;
    private double Difference;
    private double Expenditure;
    private double NetIncome;
    private double BankDeposit;
    private double BankWithDrawal;
    private double POSSale;
    private double VouchSale;
    private double RTT;
    private double RetainershipSale;
    /**
     * Its accessors keep the field's lowercase first letter, getvSold and setvSold, so bean-style
     * tools see the property as vSold.
     */
    private double vSold;
    private double CashSold;
    private double CreditSold;
    private double TotalAmount;
    /**
     * The only text value; it is null until set.
     */
    private String ProdName;

    public double getRetainershipSale() {
        return RetainershipSale;
    }

    public void setRetainershipSale(double retainershipSale) {
        this.RetainershipSale = retainershipSale;
    }

    public String getProdName() {
        return ProdName;
    }

    public void setProdName(String prodName) {
        this.ProdName = prodName;
    }

    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.TotalAmount = totalAmount;
    }

    public double getCreditSold() {
        return CreditSold;
    }

    public void setCreditSold(double creditSold) {
        this.CreditSold = creditSold;
    }

    public double getCashSold() {
        return CashSold;
    }

    public void setCashSold(double cashSold) {
        this.CashSold = cashSold;
    }

    public double getvSold() {
        return vSold;
    }

    public void setvSold(double vSold) {
        this.vSold = vSold;
    }

    public double getCashDelivered() {
        return CashDelivered;
    }

    public void setCashDelivered(double cashDelivered) {
        this.CashDelivered = cashDelivered;
    }

    public double getDifference() {
        return this.Difference;
    }

    public void setDifference(double difference) {
        this.Difference = difference;
    }

    public double getExpenditure() {
        return this.Expenditure;
    }

    public void setExpenditure(double expenditure) {
        this.Expenditure = expenditure;
    }

    public double getNetIncome() {
        return NetIncome;
    }

    public void setNetIncome(double netIncome) {
        this.NetIncome = netIncome;
    }

    public double getBankDeposit() {
        return BankDeposit;
    }

    public void setBankDeposit(double bankDeposit) {
        this.BankDeposit = bankDeposit;
    }

    public double getBankWithDrawal() {
        return BankWithDrawal;
    }

    public void setBankWithDrawal(double bankWithDrawal) {
        this.BankWithDrawal = bankWithDrawal;
    }

    public double getPOSSale() {
        return POSSale;
    }

    public void setPOSSale(double POSSale) {
        this.POSSale = POSSale;
    }

    public double getVouchSale() {
        return VouchSale;
    }

    public void setVouchSale(double vouchSale) {
        this.VouchSale = vouchSale;
    }

    public double getRTT() {
        return RTT;
    }

    public void setRTT(double RTT) {
        this.RTT = RTT;
    }
}
