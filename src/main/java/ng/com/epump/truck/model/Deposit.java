package ng.com.epump.truck.model;

/**
 * Body of POST /branch/bankDeposit/{branchId} and row of GET /branch/bankDeposits/{branchId}.
 * No field is read or set in the app yet.
 */
public class Deposit {
}
