package ng.com.epump.truck.model;

/**
 * One row of GET /branch/BankAccounts/{branchId}. Only handed on to the callbacks; no screen reads a field of it yet,
 * so the JSON keys are not mapped here.
 */
public class BankAccount {
}
