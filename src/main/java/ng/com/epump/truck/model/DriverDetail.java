package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * The signed-in driver from GET /FleetManagement/truck-driver, kept in prefs "DRIVER_DETAIL".
 * truckAssigned is null while no truck is assigned. code becomes the terminal id.
 */
public class DriverDetail {
    private DriverTruck truckAssigned;
    private UUID companyId;
    private String code;
    private String photoUrl;

    public DriverTruck getTruckAssigned() {
        return truckAssigned;
    }

    public void setTruckAssigned(DriverTruck truckAssigned) {
        this.truckAssigned = truckAssigned;
    }

    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
