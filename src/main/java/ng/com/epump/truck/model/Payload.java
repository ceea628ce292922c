/*
 * Exposes every field through a public getter and no setter, so code outside the model package can
 * only read a payload once it is built. A presenter reads the getters its call needs, and a screen
 * may also keep the payload for later. VoucherActivity stores its verify payload as reqPayload and
 * later reads getTk() as the sale's transaction reference. Getter names follow the field names as
 * they stand, such as getTeller_Number and getRTT.
 */
package ng.com.epump.truck.model;

import java.util.Date;
import java.util.UUID;

/**
 * What a screen hands a presenter: PayloadBuilder fills the fields one kind of call needs and the
 * presenter copies them onto the request. Short names are the sale fields: di device id, tg tag,
 * dt date, pd product, tk token, od odometer, ta total amount, ti transaction id, pl price per
 * litre, tt transaction type, pn plate number, vt vehicle type, pm pump name; nm is the phone number,
 * mt the method char. Fields a payload was not built with keep their defaults (null, 0, false).
 */
public class Payload {
    // Package-private: only PayloadBuilder sets them.
    UUID branchId;
    /**
     * id, tankId, pumpId and shiftId are UUIDs that stay null when the call does not need them.
     */
    UUID id;
    UUID tankId;
    UUID pumpId;
    UUID shiftId;
    /**
     * start and end are text; no date format is enforced here.
     */
    String start;
    String end;
    /**
     * Both flags are false unless the builder sets them.
     */
    boolean esales;
    boolean assignment;
    double amount;
    String nm;
    String pin;
    char mt;
    String di;
    String tg;
    Date dt;
    String pd;
    /**
     * tk is 0 when unset. VoucherActivity sets it from an int parsed from text.
     */
    int tk;
    /**
     * The odometer exists twice: od as text among the sale fields and odometer as a double below.
     * Nothing here copies one into the other.
     */
    String od;
    /**
     * ta and amount are separate doubles; setting one leaves the other at 0.0.
     */
    double ta;
    String ti;
    double pl;
    String tt;
    String pn;
    String vt;
    String pm;
    /**
     * closingRead, openingRead and RTT are separate doubles, each 0.0 unless set.
     */
    double closingRead;
    double openingRead;
    double RTT;
    UUID pumpTransactionId;
    double odometer;
    String plateNumber;
    double currentVolume;
    double currentCostPrice;
    String description;
    UUID companyId;
    UUID staffId;
    UUID productId;
    String firstName;
    String lastName;
    String cardName;
    String gender;
    String phoneNumber;
    String email;
    String street;
    String state;
    String shiftName;
    String bank;
    /**
     * The underscore is part of both the field name and its getter.
     */
    String teller_Number;
    String paymentMode;
    String account;
    String accountName;
    String bankCode;
    int type;
    String typeName;
    /**
     * imageString holds the image as text; its encoding is not fixed here.
     */
    String imageString;
    double price;
    String password;

    public UUID getBranchId() {
        return branchId;
    }

    public UUID getId() {
        return id;
    }

    public UUID getTankId() {
        return tankId;
    }

    public UUID getPumpId() {
        return pumpId;
    }

    public UUID getShiftId() {
        return shiftId;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public boolean isEsales() {
        return esales;
    }

    public boolean isAssignment() {
        return assignment;
    }

    public double getAmount() {
        return amount;
    }

    public String getNm() {
        return nm;
    }

    public String getPin() {
        return pin;
    }

    public char getMt() {
        return mt;
    }

    public String getDi() {
        return di;
    }

    public String getTg() {
        return tg;
    }

    public Date getDt() {
        return dt;
    }

    public String getPd() {
        return pd;
    }

    /**
     * Returns 0 for a payload built without tk, so a reader cannot tell an unset token from a zero
     * one.
     */
    public int getTk() {
        return tk;
    }

    public String getOd() {
        return od;
    }

    public double getTa() {
        return ta;
    }

    public String getTi() {
        return ti;
    }

    public double getPl() {
        return pl;
    }

    public String getTt() {
        return tt;
    }

    public String getPn() {
        return pn;
    }

    public String getVt() {
        return vt;
    }

    public String getPm() {
        return pm;
    }

    public double getClosingRead() {
        return closingRead;
    }

    public double getOpeningRead() {
        return openingRead;
    }

    public double getRTT() {
        return RTT;
    }

    public UUID getPumpTransactionId() {
        return pumpTransactionId;
    }

    /**
     * A double, unlike the text od returned by getOd().
     */
    public double getOdometer() {
        return odometer;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public double getCurrentVolume() {
        return currentVolume;
    }

    public double getCurrentCostPrice() {
        return currentCostPrice;
    }

    public String getDescription() {
        return description;
    }

    public UUID getCompanyId() {
        return companyId;
    }

    public UUID getStaffId() {
        return staffId;
    }

    public UUID getProductId() {
        return productId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCardName() {
        return cardName;
    }

    public String getGender() {
        return gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getStreet() {
        return street;
    }

    public String getState() {
        return state;
    }

    public String getShiftName() {
        return shiftName;
    }

    public String getBank() {
        return bank;
    }

    public String getTeller_Number() {
        return teller_Number;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getImageString() {
        return imageString;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Returns the password as stored, or null when unset.
     */
    public String getPassword() {
        return password;
    }
}
