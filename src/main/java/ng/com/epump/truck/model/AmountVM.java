package ng.com.epump.truck.model;

/**
 * The amount of a cash-out (POST /branch/Settlement/{branchId}) and a bank transaction row.
 * amount is 0.0 until set.
 */
public class AmountVM {
    private double amount;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
