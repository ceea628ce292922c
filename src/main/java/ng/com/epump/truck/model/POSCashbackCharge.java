/*
 * Carries the four numbers of the charge rule, each 0.0 until set; no method here works out a fee
 * from them.
 */
package ng.com.epump.truck.model;

/**
 * Cash-back charge rule from GET /POS/getCharge: from minAmount up, minFee plus multiplesOfFee
 * for each further multiplesOf.
 */
public class POSCashbackCharge {
    private double minAmount;
    /**
     * multiplesOf is the step after minAmount and multiplesOfFee the fee per step. Both stay 0.0
     * unless set.
     */
    private double multiplesOf;
    private double minFee;
    private double multiplesOfFee;

    public double getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public double getMultiplesOf() {
        return multiplesOf;
    }

    public void setMultiplesOf(double multiplesOf) {
        this.multiplesOf = multiplesOf;
    }

    public double getMinFee() {
        return minFee;
    }

    public void setMinFee(double minFee) {
        this.minFee = minFee;
    }

    public double getMultiplesOfFee() {
        return multiplesOfFee;
    }

    public void setMultiplesOfFee(double multiplesOfFee) {
        this.multiplesOfFee = multiplesOfFee;
    }
}
