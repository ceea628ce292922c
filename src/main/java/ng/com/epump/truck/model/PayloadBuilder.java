/*
 * Values from chained setters are held in the builder's own fields until a build method copies a
 * chosen subset into a new Payload. The six build methods read overlapping sets of fields. amount
 * feeds four of them, and branchId, id and shiftId feed two each, so a value set for one call is
 * still present for the next build on the same builder. Setters never clear anything: to stop a
 * value going out, set it back to null or zero, or start a new builder. No setter checks its
 * argument, so null and out-of-range values reach the Payload unchanged.
 */
package ng.com.epump.truck.model;

import java.util.Date;
import java.util.UUID;

/**
 * Collects values with chained setters; each build method returns a new Payload holding only the
 * fields its call sends. Unset values stay null or 0, and the builder can be reused.
 */
public class PayloadBuilder {
    /**
     * These three ids are the only ids that more than one build reads. Each starts null and only
     * its own setter changes it.
     */
    private UUID branchId, id, shiftId;
    private String di, tg, pd, od, ti, pn, tt, nm, pin;
    /**
     * dt holds a reference to the caller's Date, and every build copies that same reference, so
     * changing the Date object afterwards also changes what earlier Payloads hold.
     */
    private Date dt;
    /**
     * Primitive fields start at 0 and cannot be unset, so a build that reads tk, ta, pl or amount
     * always copies a number, 0 when it was never set.
     */
    private int tk;
    private double ta, pl, amount;
    /**
     * mt holds the char with code 0 until setMt is called, and both QuickFuel builds copy it
     * either way.
     */
    private char mt;
    // the back-office calls' fields
    private UUID tankId, pumpId, pumpTransactionId, companyId, staffId, productId;
    private String start, end, vt, pm, plateNumber, description, firstName, lastName, cardName, gender,
            phoneNumber, email, street, state, shiftName, bank, teller_Number, paymentMode, account,
            accountName, bankCode, typeName, imageString, password;
    /**
     * Both flags start false and backOfficePayload copies them on every call, so false cannot be
     * told apart from never set.
     */
    private boolean esales, assignment;
    private double closingRead, openingRead, RTT, odometer, currentVolume, currentCostPrice, price;
    private int type;

    /**
     * Each setter overwrites its one field and returns this, so calls chain in any order and the
     * last value wins; setAmount(100).setAmount(250) leaves amount at 250.
     */
    public PayloadBuilder setDi(String di) { this.di = di; return this; }

    public PayloadBuilder setTg(String tg) { this.tg = tg; return this; }

    public PayloadBuilder setDt(Date dt) { this.dt = dt; return this; }

    public PayloadBuilder setPd(String pd) { this.pd = pd; return this; }

    public PayloadBuilder setTk(int tk) { this.tk = tk; return this; }

    public PayloadBuilder setOd(String od) { this.od = od; return this; }

    public PayloadBuilder setTa(double ta) { this.ta = ta; return this; }

    public PayloadBuilder setTi(String ti) { this.ti = ti; return this; }

    public PayloadBuilder setPn(String pn) { this.pn = pn; return this; }

    public PayloadBuilder setPl(double pl) { this.pl = pl; return this; }

    public PayloadBuilder setTt(String tt) { this.tt = tt; return this; }

    public PayloadBuilder setBranchId(UUID branchId) { this.branchId = branchId; return this; }

    public PayloadBuilder setAmount(double amount) { this.amount = amount; return this; }

    public PayloadBuilder setPin(String pin) { this.pin = pin; return this; }

    public PayloadBuilder setNm(String nm) { this.nm = nm; return this; }

    public PayloadBuilder setMt(char mt) { this.mt = mt; return this; }

    public PayloadBuilder setId(UUID id) { this.id = id; return this; }

    public PayloadBuilder setShiftId(UUID shiftId) { this.shiftId = shiftId; return this; }

    public PayloadBuilder setTankId(UUID tankId) { this.tankId = tankId; return this; }

    public PayloadBuilder setPumpId(UUID pumpId) { this.pumpId = pumpId; return this; }

    public PayloadBuilder setPumpTransactionId(UUID pumpTransactionId) { this.pumpTransactionId = pumpTransactionId; return this; }

    public PayloadBuilder setCompanyId(UUID companyId) { this.companyId = companyId; return this; }

    public PayloadBuilder setStaffId(UUID staffId) { this.staffId = staffId; return this; }

    public PayloadBuilder setProductId(UUID productId) { this.productId = productId; return this; }

    public PayloadBuilder setStart(String start) { this.start = start; return this; }

    public PayloadBuilder setEnd(String end) { this.end = end; return this; }

    public PayloadBuilder setVt(String vt) { this.vt = vt; return this; }

    public PayloadBuilder setPm(String pm) { this.pm = pm; return this; }

    public PayloadBuilder setPlateNumber(String plateNumber) { this.plateNumber = plateNumber; return this; }

    public PayloadBuilder setDescription(String description) { this.description = description; return this; }

    public PayloadBuilder setFirstName(String firstName) { this.firstName = firstName; return this; }

    public PayloadBuilder setLastName(String lastName) { this.lastName = lastName; return this; }

    public PayloadBuilder setCardName(String cardName) { this.cardName = cardName; return this; }

    public PayloadBuilder setGender(String gender) { this.gender = gender; return this; }

    public PayloadBuilder setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; return this; }

    public PayloadBuilder setEmail(String email) { this.email = email; return this; }

    public PayloadBuilder setStreet(String street) { this.street = street; return this; }

    public PayloadBuilder setState(String state) { this.state = state; return this; }

    public PayloadBuilder setShiftName(String shiftName) { this.shiftName = shiftName; return this; }

    public PayloadBuilder setBank(String bank) { this.bank = bank; return this; }

    public PayloadBuilder setTeller_Number(String teller_Number) { this.teller_Number = teller_Number; return this; }

    public PayloadBuilder setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; return this; }

    public PayloadBuilder setAccount(String account) { this.account = account; return this; }

    public PayloadBuilder setAccountName(String accountName) { this.accountName = accountName; return this; }

    public PayloadBuilder setBankCode(String bankCode) { this.bankCode = bankCode; return this; }

    public PayloadBuilder setTypeName(String typeName) { this.typeName = typeName; return this; }

    public PayloadBuilder setImageString(String imageString) { this.imageString = imageString; return this; }

    /**
     * The value stays in the builder after a build and is copied again by every later
     * backOfficePayload call until it is overwritten.
     */
    public PayloadBuilder setPassword(String password) { this.password = password; return this; }

    public PayloadBuilder setEsales(boolean esales) { this.esales = esales; return this; }

    public PayloadBuilder setAssignment(boolean assignment) { this.assignment = assignment; return this; }

    public PayloadBuilder setClosingRead(double closingRead) { this.closingRead = closingRead; return this; }

    public PayloadBuilder setOpeningRead(double openingRead) { this.openingRead = openingRead; return this; }

    public PayloadBuilder setRTT(double RTT) { this.RTT = RTT; return this; }

    public PayloadBuilder setOdometer(double odometer) { this.odometer = odometer; return this; }

    public PayloadBuilder setCurrentVolume(double currentVolume) { this.currentVolume = currentVolume; return this; }

    public PayloadBuilder setCurrentCostPrice(double currentCostPrice) { this.currentCostPrice = currentCostPrice; return this; }

    public PayloadBuilder setPrice(double price) { this.price = price; return this; }

    public PayloadBuilder setType(int type) { this.type = type; return this; }

    /**
     * A pump sale recorded on the server: device, tag, date, product, token, odometer, total,
     * transaction id, plate number, price, type, branch and amount.
     */
    public Payload deviceSalesPayload() {
        // A fresh Payload per call means two builds never share one object, though they may point
        // at the same Date and strings.
        Payload p = new Payload();
        // Only these thirteen fields are written. nm, pin, mt, id, shiftId and the back-office
        // values are left out of this Payload whatever the builder holds.
        p.di = di; p.tg = tg; p.dt = dt; p.pd = pd; p.tk = tk; p.od = od; p.ta = ta; p.ti = ti;
        p.pn = pn; p.pl = pl; p.tt = tt; p.branchId = branchId; p.amount = amount;
        return p;
    }

    /** Phone number, PIN, amount and method of a QuickFuel request. */
    public Payload quickFuelPayload() {
        Payload p = new Payload();
        // If setAmount is skipped before this call, the amount left from an earlier build is what
        // gets copied; for example, 1200 set for a device sale would go out here as well.
        p.nm = nm; p.pin = pin; p.amount = amount; p.mt = mt;
        return p;
    }

    /** Phone number, amount and method of a QuickFuel reversal; no PIN. */
    public Payload reverseQuickFuelPayload() {
        Payload p = new Payload();
        // pin is skipped even when the builder still holds one from a QuickFuel build, so the
        // reversal Payload never carries it.
        p.nm = nm; p.amount = amount; p.mt = mt;
        return p;
    }

    /** Just the id, for calls keyed by one record. */
    public Payload idPayload() {
        Payload p = new Payload();
        // Only id is copied; branchId and shiftId stay out even when set.
        p.id = id;
        return p;
    }

    /** Just the shift id of the assignment to close. */
    public Payload closeShiftPayload() {
        Payload p = new Payload();
        // Only shiftId is copied and the id field is not, so setId has no effect on this build.
        p.shiftId = shiftId;
        return p;
    }

    /**
     * A back-office call (reports, tanks, pumps, staff and shifts, money, maintenance): the branch,
     * id, shift and amount with the fields those calls read; each call takes the ones it needs.
     */
    public Payload backOfficePayload() {
        // Copies every field except the device-sale ones (di, tg, dt, pd, tk, od, ta, ti, pn, pl,
        // tt) and the QuickFuel ones (nm, pin, mt). Names are kept one to one on the Payload, e.g.
        // account and bank, which RequestModel calls accountNumber and bankName.
        Payload p = new Payload();
        p.branchId = branchId; p.id = id; p.shiftId = shiftId; p.amount = amount; p.tankId = tankId;
        p.pumpId = pumpId; p.pumpTransactionId = pumpTransactionId; p.companyId = companyId;
        p.staffId = staffId; p.productId = productId; p.start = start; p.end = end; p.vt = vt;
        p.pm = pm; p.plateNumber = plateNumber; p.description = description;
        p.firstName = firstName; p.lastName = lastName; p.cardName = cardName; p.gender = gender;
        p.phoneNumber = phoneNumber; p.email = email; p.street = street; p.state = state;
        p.shiftName = shiftName; p.bank = bank; p.teller_Number = teller_Number;
        p.paymentMode = paymentMode; p.account = account; p.accountName = accountName;
        p.bankCode = bankCode; p.typeName = typeName; p.imageString = imageString;
        // From here the values are primitives, so each one lands on the Payload as false or 0 when
        // unset. For example, a call that only needs price still copies closingRead 0 and type 0.
        p.password = password; p.esales = esales; p.assignment = assignment;
        p.closingRead = closingRead; p.openingRead = openingRead; p.RTT = RTT;
        p.odometer = odometer; p.currentVolume = currentVolume;
        p.currentCostPrice = currentCostPrice; p.price = price; p.type = type;
        return p;
    }
}
