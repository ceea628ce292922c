/*
 * Serializable bean for a transaction's id, date, status, source and amount, exposed through
 * accessors whose short names differ from the fields.
 */
package ng.com.epump.truck.model;

import java.io.Serializable;

public class Transaction implements Serializable {
    /**
     * Fields are package-private, so classes in this package can read them directly; getTi returns
     * Id and getDt returns Date.
     */
    String Id, Date, Status, Source;
    double Amount;

    public String getTi() {
        return Id;
    }

    public void setTi(String id) {
        Id = id;
    }

    public double getAm() {
        return Amount;
    }

    public void setAm(double amount) {
        Amount = amount;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getDt() {
        return Date;
    }

    public void setDt(String date) {
        Date = date;
    }
}
