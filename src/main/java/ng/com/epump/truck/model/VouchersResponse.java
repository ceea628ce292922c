package ng.com.epump.truck.model;

import java.util.List;

/**
 * Envelope of the truck vouchers list; only data is used.
 */
public class VouchersResponse {
    private List<Voucher> data;

    public List<Voucher> getData() {
        return data;
    }

    public void setData(List<Voucher> data) {
        this.data = data;
    }
}
