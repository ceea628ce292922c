/*
 * Plain holder of eight values (three strings, four floats and one long), each with a getter and
 * setter that store and return it with no checks.
 */
package ng.com.epump.truck.model;

public class BTTransaction {

    private String ti;
    /**
     * float keeps about seven significant digits, so 123456.78 set here reads back as
     * 123456.78125.
     */
    private float ta;
    private float tv;
    private float pl;
    private float tz;
    private String pm;
    private String tt;
    /**
     * A long that is never set reads as 0, and unset strings read as null.
     */
    private long tm;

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
}
