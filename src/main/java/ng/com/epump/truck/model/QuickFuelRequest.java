package ng.com.epump.truck.model;

/**
 * Body of POST /api/sales/QuickFuel: phone number, PIN, amount and method char.
 * Field names are the wire names.
 */
public class QuickFuelRequest {
    private String Nm;
    private String Pin;
    private double Am;
    private char Mt;

    public String getNm() {
        return Nm;
    }

    public void setNm(String nm) {
        Nm = nm;
    }

    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        Pin = pin;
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
