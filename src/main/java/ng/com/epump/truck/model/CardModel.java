/*
 * Holds one card's details as plain bean properties. The only logic is in getError, which turns a
 * null error into an empty string; every other getter returns exactly what was last set, and
 * objects start with nulls, 0.0 and false.
 */
package ng.com.epump.truck.model;

import java.util.Date;

public class CardModel
{
    /**
     * Fields keep capitalised names; accessors still follow get/set/is naming, so bean-style tools
     * see lowercase property names.
     */
    private String UniqueId;
    private String Pin;
    private double Amount;
    private String ConfirmPin;
    private String TempPin;
    private String UserName;
    private boolean Assigned;
    /**
     * The field is named Date like its type; Java resolves type and variable names separately, so
     * both uses compile.
     */
    private Date Date;
    private boolean Locked;
    private boolean Trusted;
    private Date ExpiryDate;
    private String Error;

    public String getUniqueId() {
        return UniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.UniqueId = uniqueId;
    }

    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        this.Pin = pin;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        this.Amount = amount;
    }

    public String getConfirmPin() {
        return ConfirmPin;
    }

    public void setConfirmPin(String confirmPin) {
        this.ConfirmPin = confirmPin;
    }

    public String getTempPin() {
        return TempPin;
    }

    public void setTempPin(String tempPin) {
        this.TempPin = tempPin;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public boolean isAssigned() {
        return Assigned;
    }

    public void setAssigned(boolean assigned) {
        this.Assigned = assigned;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        this.Date = date;
    }

    public boolean isLocked() {
        return Locked;
    }

    public void setLocked(boolean locked) {
        this.Locked = locked;
    }

    public boolean isTrusted() {
        return Trusted;
    }

    public void setTrusted(boolean trusted) {
        this.Trusted = trusted;
    }

    public Date getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.ExpiryDate = expiryDate;
    }

    public String getError() {
        // Stores "" back into the field on first read, so a call to getError changes the object,
        // and after setError(null) the next getError returns "" again.
        if(Error==null)
        {
            Error="";
        }

        return Error;
    }

    public void setError(String error) {
        this.Error = error;
    }
}
