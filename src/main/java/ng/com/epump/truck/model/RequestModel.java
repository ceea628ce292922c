/*
 * Holds the values of one request as private fields set one by one. Only branchId, id, tankId,
 * pumpId, shiftId, start, end, esales, token and tag have getters, so the rest can only be read
 * out by serializing the object. Setters store what they get without checks. Several names differ
 * from PayloadBuilder's: phone for phoneNumber, bankName for bank, accountNumber for account.
 * odometer is text here, while the builder keeps it as a double.
 */
package ng.com.epump.truck.model;

import java.util.Date;
import java.util.UUID;

/**
 * Request body shared by many branch and sales calls; each call fills only the fields it needs and
 * Gson leaves out null fields; numbers and flags always go out. branchId is text, other ids are UUIDs. Amounts and prices are naira.
 */
public class RequestModel {
    /**
     * branchId is a String, so a UUID branch id must be turned into text before setBranchId.
     */
    private String branchId;
    private UUID id;
    private UUID tankId;
    private UUID pumpId;
    private UUID shiftId;
    private String start;
    private String end;
    /**
     * esales and assignment start false; assignment has a setter but no getter.
     */
    private boolean esales;
    private boolean assignment;
    /**
     * Money fields start at 0.0. A call that sets only amount to 2500 still carries totalAmount 0
     * and price 0.
     */
    private double amount;
    private double totalAmount;
    private double price;
    /**
     * date is a Date object; how it is written on the wire is left to the serializer.
     */
    private Date date;
    /**
     * token is an int, 0 until set.
     */
    private int token;
    private String tag;
    private String deviceId;
    private String product;
    private String transactionId;
    private String transactionType;
    private String pn;
    private String vt;
    private String pumpName;
    private String plateNumber;
    /**
     * odometer is text here, unlike the double readings beside it.
     */
    private String odometer;
    private double closingRead;
    private double openingRead;
    /**
     * An upper-case field name among camel-case ones; only setRTT writes it.
     */
    private double RTT;
    private UUID pumpTransactionId;
    private double currentVolume;
    private double currentCostPrice;
    private String description;
    private UUID companyId;
    private UUID staffId;
    private UUID productId;
    private String firstName;
    private String lastName;
    private String cardName;
    private String gender;
    private String phone;
    private String email;
    private String street;
    private String state;
    private String shiftName;
    private String bankName;
    private String teller_Number;
    private String paymentMode;
    private String accountNumber;
    private String accountName;
    private String bankCode;
    /**
     * type is a bare int, 0 until set, next to its text name typeName.
     */
    private int type;
    private String typeName;
    private String imageString;
    private String password;

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public UUID getTankId() {
        return tankId;
    }

    public void setTankId(UUID tankId) {
        this.tankId = tankId;
    }

    public UUID getPumpId() {
        return pumpId;
    }

    public void setPumpId(UUID pumpId) {
        this.pumpId = pumpId;
    }

    public UUID getShiftId() {
        return shiftId;
    }

    public void setShiftId(UUID shiftId) {
        this.shiftId = shiftId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * Boolean getter in is- form; assignment has no counterpart.
     */
    public boolean isEsales() {
        return esales;
    }

    public void setEsales(boolean esales) {
        this.esales = esales;
    }

    public void setAssignment(boolean assignment) {
        this.assignment = assignment;
    }

    /**
     * setAmount and the other money setters take any double, including negatives, unchanged.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Stores the caller's Date reference, so later changes to that Date object show in this
     * request too.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public void setPumpName(String pumpName) {
        this.pumpName = pumpName;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    /**
     * Takes text, so a numeric odometer value must be converted before it is set.
     */
    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public void setClosingRead(double closingRead) {
        this.closingRead = closingRead;
    }

    public void setOpeningRead(double openingRead) {
        this.openingRead = openingRead;
    }

    /**
     * The parameter is lower-case rtt and the field upper-case RTT, so the assignment needs no
     * this.
     */
    public void setRTT(double rtt) {
        RTT = rtt;
    }

    public void setPumpTransactionId(UUID pumpTransactionId) {
        this.pumpTransactionId = pumpTransactionId;
    }

    public void setCurrentVolume(double currentVolume) {
        this.currentVolume = currentVolume;
    }

    public void setCurrentCostPrice(double currentCostPrice) {
        this.currentCostPrice = currentCostPrice;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public void setStaffId(UUID staffId) {
        this.staffId = staffId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setTeller_Number(String teller_Number) {
        this.teller_Number = teller_Number;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    /**
     * No getter exists for password, so nothing in this class reads it back.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
