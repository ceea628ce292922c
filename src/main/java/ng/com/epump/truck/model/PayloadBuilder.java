package ng.com.epump.truck.model;

import java.util.Date;
import java.util.UUID;

/**
 * Collects values with chained setters; each build method returns a new Payload holding only the
 * fields its call sends. Unset values stay null or 0, and the builder can be reused.
 */
public class PayloadBuilder {
    private UUID branchId, id, shiftId;
    private String di, tg, pd, od, ti, pn, tt, nm, pin;
    private Date dt;
    private int tk;
    private double ta, pl, amount;
    private char mt;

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

    /**
     * A pump sale recorded on the server: device, tag, date, product, token, odometer, total,
     * transaction id, plate number, price, type, branch and amount.
     */
    public Payload deviceSalesPayload() {
        Payload p = new Payload();
        p.di = di; p.tg = tg; p.dt = dt; p.pd = pd; p.tk = tk; p.od = od; p.ta = ta; p.ti = ti;
        p.pn = pn; p.pl = pl; p.tt = tt; p.branchId = branchId; p.amount = amount;
        return p;
    }

    /** Phone number, PIN, amount and method of a QuickFuel request. */
    public Payload quickFuelPayload() {
        Payload p = new Payload();
        p.nm = nm; p.pin = pin; p.amount = amount; p.mt = mt;
        return p;
    }

    /** Phone number, amount and method of a QuickFuel reversal; no PIN. */
    public Payload reverseQuickFuelPayload() {
        Payload p = new Payload();
        p.nm = nm; p.amount = amount; p.mt = mt;
        return p;
    }

    /** Just the id, for calls keyed by one record. */
    public Payload idPayload() {
        Payload p = new Payload();
        p.id = id;
        return p;
    }

    /** Just the shift id of the assignment to close. */
    public Payload closeShiftPayload() {
        Payload p = new Payload();
        p.shiftId = shiftId;
        return p;
    }
}
