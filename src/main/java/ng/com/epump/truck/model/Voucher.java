/*
 * Holds one voucher's identifier, code, product, volume and creation date as plain properties;
 * nothing here parses or checks them, so dateCreated stays raw server text that
 * Util.csDateToJString can turn into dd/MM/yyyy.
 */
package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * One voucher issued to the truck. volume is in litres; dateCreated is the server's date text.
 */
public class Voucher {
    private UUID id;
    private String voucherCode;
    private String productName;
    /**
     * Defaults to 0.0, so an unset volume cannot be told apart from a real zero.
     */
    private double volume;
    private String dateCreated;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
