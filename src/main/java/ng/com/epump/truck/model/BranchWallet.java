/*
 * Plain holder with a getter and a setter per field and no checks. branchId and the strings start
 * null, and balance starts at 0.0.
 */
package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * Body of POST /branch/AddBranchAccount and reply of GET /branch/BranchWallet/{branchId}: the
 * branch's settlement account and the wallet's balance, which the server keeps.
 */
public class BranchWallet {
    /**
     * A UUID that stays null until set.
     */
    private UUID branchId;
    private String bankName;
    /**
     * bankName and bankCode are stored apart, and nothing here keeps them matched.
     */
    private String bankCode;
    private String accountNumber;
    private String accountName;
    /**
     * Setting balance changes only this object, not the figure the server keeps.
     */
    private double balance;

    public UUID getBranchId() {
        return branchId;
    }

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }
}
