/*
 * Mutable bean with a branch UUID, a java.util.Date and many short-named values, all passed
 * through getters and setters with no logic.
 */
package ng.com.epump.truck.model;

import java.util.Date;
import java.util.UUID;

public class TreatedTransaction {
    private UUID branchId;
    private String di;
    /**
     * getDt returns this Date object itself, so changing it changes the stored value.
     */
    private Date dt;
    /**
     * An int here, while SocketResp holds tk as a long; copying a long across needs a narrowing
     * cast, which loses values above 2147483647.
     */
    private int tk;
    private String od;
    /**
     * ta and pl are doubles here but floats in SocketResp, so a float copied in widens exactly.
     */
    private double ta;
    private double pl;
    private String vt, tt,ti,pm,pn;
    /**
     * pd is text here, while SocketResp keeps pd as a boolean.
     */
    private String pd, tg;
    /**
     * false until setSb(true) is called.
     */
    private boolean sb;

    public UUID getBranchId() {
        return branchId;
    }

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public String getPd() {
        return pd;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }

    public String getTg() {
        return tg;
    }

    public void setTg(String tg) {
        this.tg = tg;
    }

    public String getDi() {
        return di;
    }

    public void setDi(String di) {
        this.di = di;
    }

    public Date getDt() {
        return dt;
    }

    public void setDt(Date dt) {
        this.dt = dt;
    }

    public int getTk() {
        return tk;
    }

    public void setTk(int tk) {
        this.tk = tk;
    }

    public String getOd() {
        return od;
    }

    public void setOd(String od) {
        this.od = od;
    }

    public double getTa() {
        return ta;
    }

    public void setTa(double ta) {
        this.ta = ta;
    }

    public double getPl() {
        return pl;
    }

    public void setPl(double pl) {
        this.pl = pl;
    }

    public String getTt() {
        return tt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getTi() {
        return ti;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public boolean isSb() {
        return sb;
    }

    public void setSb(boolean sb) {
        this.sb = sb;
    }
}
