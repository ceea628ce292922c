package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * One row of GET /fleetManagement/MyCompanies. TruckScheduleActivity reads its id; the other keys
 * are not mapped here.
 */
public class Company {
    private UUID id;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }
}
