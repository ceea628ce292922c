/*
 * Plain holder for a message whose fields all carry short names and are read and written through
 * getters and setters. Only getCm has logic: as a side effect it writes an event code into ep for
 * six known cm values. So ep reflects cm only after getCm has been called, and setCm alone does
 * not change it. ep and ak start at -1 and pd starts true instead of the usual defaults.
 */
package ng.com.epump.truck.model;

import java.util.List;

public class SocketResp {
    private String ty, tt, cm;
    private int st, wst;
    private long tm, tk;
    private float ta,tv, pl, tz, v1, v2, v3;
    private double am;
    private List<BTTransaction> tr;
    private String ti;
    private String pm;
    /**
     * Stays -1 until getCm maps a known cm or setEp is called.
     */
    private int ep = -1;
    private int ak = -1;
    /**
     * Starts true, so isPending reports true for a new object until setPd(false) is called.
     */
    private boolean pd = true;
    private long ct = 0;
    private int ad, pi;
    private String tg, di;

    // Also derives the event code from the command
    public String getCm() {
        // A null cm returns an empty string and leaves ep untouched, so getCm never returns null.
        if (cm == null) return "";
        // Matching is exact and case-sensitive: "ap" sets ep to 10002 and returns "ap", while "AP"
        // or any other text matches no case and leaves ep at its previous value (-1 if never set).
        switch (cm) {
            case "at":
                ep = 10001;
                break;
            case "ap":
                ep = 10002;
                break;
            case "av":
                ep = 10003;
                break;
            case "pa":
                ep = 10004;
                break;
            case "sv":
                ep = 10005;
                break;
            case "cn":
                ep = 10006;
        }
        return cm;
    }

    /**
     * Does not reset ep: after getCm on "at" sets 10001, calling setCm("zz") and then getCm leaves
     * ep at 10001.
     */
    public void setCm(String cm) {
        this.cm = cm;
    }

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public String getTi() {
        return ti;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    public float getTa() {
        return ta;
    }

    public void setTa(float ta) {
        this.ta = ta;
    }

    public float getTv() {
        return tv;
    }

    public void setTv(float tv) {
        this.tv = tv;
    }

    public float getPl() {
        return pl;
    }

    public void setPl(float pl) {
        this.pl = pl;
    }

    public float getTz() {
        return tz;
    }

    public void setTz(float tz) {
        this.tz = tz;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public String getTt() {
        return tt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public int getWst() {
        return wst;
    }

    public void setWst(int wst) {
        this.wst = wst;
    }

    /**
     * Returns the stored code; call getCm first if ep must match the current cm.
     */
    public int getEp() {
        return ep;
    }

    public void setEp(int ep) {
        this.ep = ep;
    }

    public int getAk() {
        return ak;
    }

    public void setAk(int ak) {
        this.ak = ak;
    }

    public long getTk() {
        return tk;
    }

    public void setTk(long tk) {
        this.tk = tk;
    }

    public float getV1() {
        return v1;
    }

    public void setV1(float v1) {
        this.v1 = v1;
    }

    public float getV2() {
        return v2;
    }

    public void setV2(float v2) {
        this.v2 = v2;
    }

    public float getV3() {
        return v3;
    }

    public void setV3(float v3) {
        this.v3 = v3;
    }

    public double getAm() {
        return am;
    }

    public void setAm(double am) {
        this.am = am;
    }

    /**
     * Returns the held list reference itself, so changes made through it are seen by this object.
     */
    public List<BTTransaction> getTr() {
        return tr;
    }

    public void setTr(List<BTTransaction> tr) {
        this.tr = tr;
    }

    public int getAd() {
        return ad;
    }

    public void setAd(int ad) {
        this.ad = ad;
    }

    public int getPi() {
        return pi;
    }

    public void setPi(int pi) {
        this.pi = pi;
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

    /**
     * Reads pd; the getter name differs from both the field and setPd.
     */
    public boolean isPending() {
        return pd;
    }

    public void setPd(boolean pd) {
        this.pd = pd;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public class VouchTest {
    }
}
