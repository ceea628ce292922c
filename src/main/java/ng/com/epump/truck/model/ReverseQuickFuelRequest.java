/*
 * Carries the three values of a reversal request as plain properties; each getter returns what its
 * setter last stored, with no checks.
 */
package ng.com.epump.truck.model;

/**
 * Body of POST /api/sales/ReverseQuickFuel: like QuickFuelRequest without the PIN.
 */
public class ReverseQuickFuelRequest {
    private String Nm;
    private double Am;
    /**
     * A char field, so it holds the zero char until set.
     */
    private char Mt;

    public String getNm() {
        return Nm;
    }

    public void setNm(String nm) {
        Nm = nm;
    }

    public double getAm() {
        return Am;
    }

    public void setAm(double am) {
        Am = am;
    }

    public char getMt() {
        return Mt;
    }

    public void setMt(char mt) {
        Mt = mt;
    }
}
