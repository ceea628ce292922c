package ng.com.epump.truck.model;

/**
 * Reply of GET /sale/VerifyVoucher: the voucher's amount, which VoucherActivity sells up to.
 */
public class VoucherResponse {
    private double amount;

    public double getAmount() {
        return amount;
    }
}
