package ng.com.epump.truck.model;

/**
 * Body of POST /branch/AddBranchAccount and reply of GET /branch/BranchWallet/{branchId}.
 * No field is read or set in the app yet.
 */
public class BranchWallet {
}
