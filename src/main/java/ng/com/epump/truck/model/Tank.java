/*
 * Mutable bean describing one tank: UUID ids for the tank, branch, product, dealer and last
 * dipping, branch location text, volumes, prices, capacity and ATG readings. Everything is filled
 * and read through getters and setters. Dates are held as unparsed strings, and no method checks
 * or derives any value, so a volume above maxCapacity or a negative price is kept as given.
 */
package ng.com.epump.truck.model;

import java.util.UUID;

public class Tank {
    private UUID id;
    private UUID branchId;
    private String branchName;
    private String name;
    /**
     * currentVolume and actualVolume are separate fields; neither is computed from the other or
     * from the ATG readings.
     */
    private double currentVolume;
    private double actualVolume;
    private double currentCostPrice;
    private double currentSellingPrice;
    /**
     * No accessor compares any volume against this capacity, so any value passes through.
     */
    private double maxCapacity;
    /**
     * These dates are Strings, stored and returned without parsing, so their format is whatever
     * the setter received.
     */
    private String dateCreated;
    private String dateModified;
    private String dipDate;
    /**
     * lastDipping text and lastDippingId are set independently, and nothing keeps them in step.
     */
    private String lastDipping;
    private UUID lastDippingId;
    private UUID productId;
    private String productName;
    private UUID dealerId;
    private String branchStreet;
    private String branchState;
    private String city;
    /**
     * Read through isHasATG; defaults to false, and the ATG fields keep whatever was set, or 0,
     * whichever way it is.
     */
    private boolean hasATG;
    /**
     * An int, so it reads 0 when never set.
     */
    private int  probeId;
    private String lastATGDate;
    /**
     * Stored only; no method compares it with currentVolume.
     */
    private double reOrderLevel;
    private double atgWaterVolume;
    private double atgVolume;

    private double temperature;
    private String lastFillDate;
    private double lastFillVolume;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(double currentVolume) {
        this.currentVolume = currentVolume;
    }

    public double getActualVolume() {
        return actualVolume;
    }

    public void setActualVolume(double actualVolume) {
        this.actualVolume = actualVolume;
    }

    public double getCurrentCostPrice() {
        return currentCostPrice;
    }

    public void setCurrentCostPrice(double currentCostPrice) {
        this.currentCostPrice = currentCostPrice;
    }

    public double getCurrentSellingPrice() {
        return currentSellingPrice;
    }

    public void setCurrentSellingPrice(double currentSellingPrice) {
        this.currentSellingPrice = currentSellingPrice;
    }

    public double getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(double maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDipDate() {
        return dipDate;
    }

    public void setDipDate(String dipDate) {
        this.dipDate = dipDate;
    }

    public UUID getLastDippingId() {
        return lastDippingId;
    }

    public void setLastDippingId(UUID lastDippingId) {
        this.lastDippingId = lastDippingId;
    }

    public String getLastDipping() {
        return lastDipping;
    }

    public void setLastDipping(String lastDipping) {
        this.lastDipping = lastDipping;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public UUID getDealerId() {
        return dealerId;
    }

    public void setDealerId(UUID dealerId) {
        this.dealerId = dealerId;
    }

    public String getBranchStreet() {
        return branchStreet;
    }

    public void setBranchStreet(String branchStreet) {
        this.branchStreet = branchStreet;
    }

    public String getBranchState() {
        return branchState;
    }

    public void setBranchState(String branchState) {
        this.branchState = branchState;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * The getter name puts the is prefix in front of the field's own has prefix.
     */
    public boolean isHasATG() {
        return hasATG;
    }

    public void setHasATG(boolean hasATG) {
        this.hasATG = hasATG;
    }

    public double getReOrderLevel() {
        return reOrderLevel;
    }

    public void setReOrderLevel(double reOrderLevel) {
        this.reOrderLevel = reOrderLevel;
    }

    /**
     * The accessor names spell ATG in capitals while the field name starts with lower-case atg.
     */
    public double getATGWaterVolume() {
        return atgWaterVolume;
    }

    public void setATGWaterVolume(double atgWaterVolume) {
        this.atgWaterVolume = atgWaterVolume;
    }

    public double getATGVolume() {
        return atgVolume;
    }

    public void setATGVolume(double atgVolume) {
        this.atgVolume = atgVolume;
    }

    public String getLastATGDate() {
        return lastATGDate;
    }

    public void setLastATGDate(String lastATGDate) {
        this.lastATGDate = lastATGDate;
    }

    /**
     * Returns 0 for a tank whose probeId was never set.
     */
    public int getProbeId() {
        return probeId;
    }

    public void setProbeId(int probeId) {
        this.probeId = probeId;
    }

    public String getLastFillDate() {
        return lastFillDate;
    }

    public void setLastFillDate(String lastFillDate) {
        this.lastFillDate = lastFillDate;
    }

    /**
     * Stored separately from lastFillDate; a value of 0 cannot be told apart from unset.
     */
    public double getLastFillVolume() {
        return lastFillVolume;
    }

    public void setLastFillVolume(double lastFillVolume) {
        this.lastFillVolume = lastFillVolume;
    }
}
