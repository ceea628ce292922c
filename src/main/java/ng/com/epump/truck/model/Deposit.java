package ng.com.epump.truck.model;

/**
 * Body of POST /branch/bankDeposit/{branchId} and row of GET /branch/bankDeposits/{branchId}:
 * the bank paid into, the amount, the teller's number and the date (the server's time when null).
 */
public class Deposit {
    private String bankName;
    private String accountNumber;
    private double amount;
    private String tellerNumber;
    private String date;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTellerNumber() {
        return tellerNumber;
    }

    public void setTellerNumber(String tellerNumber) {
        this.tellerNumber = tellerNumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
