package ng.com.epump.truck.model;

/**
 * A voucher kept on the device while its sale is under way; voucher is the tag it was sold under.
 */
public class VoucherKeep {
    private String voucher;

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }
}
