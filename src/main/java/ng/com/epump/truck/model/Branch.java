package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * One row of GET /company/Branches/{companyId} and /company/MyBranches. LoginActivity stores the
 * chosen branch's id, name, address and company for the other screens.
 */
public class Branch {
    private UUID id;
    private String name;
    private String address;
    private UUID companyId;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public UUID getCompanyId() {
        return companyId;
    }
}
