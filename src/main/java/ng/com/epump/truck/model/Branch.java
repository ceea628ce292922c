package ng.com.epump.truck.model;

/**
 * One row of GET /company/Branches/{companyId} and /company/MyBranches. Only handed on to the callbacks; no screen reads a field of it yet,
 * so the JSON keys are not mapped here.
 */
public class Branch {
}
