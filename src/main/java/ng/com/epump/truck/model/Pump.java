/*
 * Plain data holder for one pump: each field has a getter and setter that store and return it with
 * no checks, so any value loaded comes back unchanged. Readings, totals and prices sit side by
 * side with no rule tying them together, and dates and device details are kept as text. Some
 * accessors are named differently from their fields (getSSID, getPOSMultiplierPrice,
 * getPOSMultiplierVolume, getRTT, getCashBack), so searching by field name alone misses them.
 */
package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * A pump from the branch pump lists, also kept in prefs (PUMPS, PUMP, SELF_SERVICE_PUMPS). name and
 * displayName may hold several nozzles joined by '|'. Readings and volumes are litres, prices and
 * sales naira. ssid, password and ipAddress are the pump link's Wi-Fi details, null when it has none.
 */
public class Pump {
    /**
     * id, branchId, productId, tankId and addressId are UUIDs and null until set. branchId is text
     * in RequestModel, so it needs toString when passed on there.
     */
    private UUID id;
    private String name;
    private String displayName;
    private UUID branchId;
    private String branchName;
    /**
     * Starts at 0.0 when the source gives no price.
     */
    private double currentSellingPrice;
    /**
     * getSSID and setSSID use upper case while the field is lower case.
     */
    private String ssid;
    private String password;
    private String ipAddress;
    private String deviceName;
    private String deviceId;
    private String macAddress;
    private String productName;
    private UUID productId;
    private UUID tankId;
    private String tankName;
    /**
     * lastSeen and lastTransactionTime are text, not dates, so ordering or age checks need parsing
     * first.
     */
    private String lastSeen;
    private String lastTransactionTime;
    /**
     * All three flags start false; cashBack is read with getCashBack rather than an is- getter.
     */
    private boolean cashBack;
    private boolean connected;
    private boolean locked;
    /**
     * Both multipliers start at 0.0 when unset.
     */
    private double posMultiplierPrice;
    private double posMultiplierVolume;
    /**
     * Five separate readings are kept with nothing here forcing an order between them;
     * closingReading can be set below openingReading and is returned as given.
     */
    private double openingReading;
    private double currentReading;
    private double closingReading;
    private double currentManualReading;
    private double lastReading;
    private double totalVolume;
    private double totalSale;
    private double lastTransactionVolume;
    /**
     * rtt is lower case here while its accessors are getRTT and setRTT.
     */
    private double rtt;
    private double ratio;
    private UUID addressId;
    private String attendant;
    private String createdBy;
    private String dateCreated;
    private String dateModified;
    private String manufacturer;
    private String model;
    /**
     * status is a bare int with no constants defined here, 0 until set.
     */
    private int status;
    private String version;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public UUID getBranchId() {
        return branchId;
    }

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public double getCurrentSellingPrice() {
        return currentSellingPrice;
    }

    public void setCurrentSellingPrice(double currentSellingPrice) {
        this.currentSellingPrice = currentSellingPrice;
    }

    /**
     * Returns the lower-case ssid field under an upper-case accessor name.
     */
    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public UUID getTankId() {
        return tankId;
    }

    public void setTankId(UUID tankId) {
        this.tankId = tankId;
    }

    public String getTankName() {
        return tankName;
    }

    public void setTankName(String tankName) {
        this.tankName = tankName;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getLastTransactionTime() {
        return lastTransactionTime;
    }

    public void setLastTransactionTime(String lastTransactionTime) {
        this.lastTransactionTime = lastTransactionTime;
    }

    /**
     * Boolean read with a get- prefix, not is-.
     */
    public boolean getCashBack() {
        return cashBack;
    }

    public void setCashBack(boolean cashBack) {
        this.cashBack = cashBack;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Returns posMultiplierPrice, whose field name starts with lower-case pos.
     */
    public double getPOSMultiplierPrice() {
        return posMultiplierPrice;
    }

    public void setPOSMultiplierPrice(double posMultiplierPrice) {
        this.posMultiplierPrice = posMultiplierPrice;
    }

    public double getPOSMultiplierVolume() {
        return posMultiplierVolume;
    }

    public void setPOSMultiplierVolume(double posMultiplierVolume) {
        this.posMultiplierVolume = posMultiplierVolume;
    }

    public double getOpeningReading() {
        return openingReading;
    }

    public void setOpeningReading(double openingReading) {
        this.openingReading = openingReading;
    }

    public double getCurrentReading() {
        return currentReading;
    }

    public void setCurrentReading(double currentReading) {
        this.currentReading = currentReading;
    }

    public double getClosingReading() {
        return closingReading;
    }

    public void setClosingReading(double closingReading) {
        this.closingReading = closingReading;
    }

    public double getCurrentManualReading() {
        return currentManualReading;
    }

    public void setCurrentManualReading(double currentManualReading) {
        this.currentManualReading = currentManualReading;
    }

    public double getLastReading() {
        return lastReading;
    }

    public void setLastReading(double lastReading) {
        this.lastReading = lastReading;
    }

    public double getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(double totalVolume) {
        this.totalVolume = totalVolume;
    }

    public double getTotalSale() {
        return totalSale;
    }

    public void setTotalSale(double totalSale) {
        this.totalSale = totalSale;
    }

    public double getLastTransactionVolume() {
        return lastTransactionVolume;
    }

    public void setLastTransactionVolume(double lastTransactionVolume) {
        this.lastTransactionVolume = lastTransactionVolume;
    }

    /**
     * Returns the lower-case rtt field.
     */
    public double getRTT() {
        return rtt;
    }

    public void setRTT(double rtt) {
        this.rtt = rtt;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public UUID getAddressId() {
        return addressId;
    }

    public void setAddressId(UUID addressId) {
        this.addressId = addressId;
    }

    public String getAttendant() {
        return attendant;
    }

    public void setAttendant(String attendant) {
        this.attendant = attendant;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    /**
     * dateCreated and dateModified are stored as given and never compared or parsed here.
     */
    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Stores the version text as given; nothing checks its form.
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
