/*
 * Holds one vehicle's identity and tank data as plain bean properties, with no checks or derived
 * values. The id is a UUID object rather than text, and vehicleType and integrationStatus are bare
 * int codes whose meanings are not defined in this class.
 */
package ng.com.epump.truck.model;

import java.util.UUID;

public class DriverTruck {

    /**
     * Null until set.
     */
    private UUID id;

    private String vin;
    private String engineNo;
    private String licensePlate;
    private String customerVehicleName;
    /**
     * Stored as a double with no unit or range check; a negative or zero value is kept as given.
     */
    private double totalFuelTankVolume;
    /**
     * Both int codes default to 0 when unset, so 0 cannot be told apart from a missing value.
     */
    private int vehicleType;
    private int integrationStatus;
    private String companyProductName;
    /**
     * The product id and name are stored separately, and nothing here keeps them consistent.
     */
    private int companyProductId;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getCustomerVehicleName() {
        return customerVehicleName;
    }

    public void setCustomerVehicleName(String customerVehicleName) {
        this.customerVehicleName = customerVehicleName;
    }

    public double getTotalFuelTankVolume() {
        return totalFuelTankVolume;
    }

    public void setTotalFuelTankVolume(double totalFuelTankVolume) {
        this.totalFuelTankVolume = totalFuelTankVolume;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getIntegrationStatus() {
        return integrationStatus;
    }

    public void setIntegrationStatus(int integrationStatus) {
        this.integrationStatus = integrationStatus;
    }

    public int getCompanyProductId() {
        return companyProductId;
    }

    public void setCompanyProductId(int companyProductId) {
        this.companyProductId = companyProductId;
    }

    public String getCompanyProductName() {
        return companyProductName;
    }

    public void setCompanyProductName(String companyProductName) {
        this.companyProductName = companyProductName;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }
}
