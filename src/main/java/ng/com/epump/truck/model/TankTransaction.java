/*
 * Mutable bean for one tank transaction, with UUID ids, display text and boxed Double volumes and
 * cost. Every accessor passes its value through except getHour, which reformats the stored hour
 * text on each call using the default time zone and locale.
 */
package ng.com.epump.truck.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TankTransaction {
    private UUID Id, PumpId, TankId, UserId, BranchId;
    /**
     * The String field named Date does not clash with the java.util.Date type used in getHour,
     * because Java keeps type and variable names apart.
     */
    private String Date, City, State, TankName, PumpName, BranchName, ProductName;
    private String status;
    /**
     * Boxed Doubles stay null when never set, so unboxing a missing Volume into a double throws
     * NullPointerException.
     */
    private Double Volume, VolumeOut, VolumeIn, CostPrice;
    private String Hour;

    public UUID getId() {
        return Id;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getVolume() {
        return Volume;
    }

    public void setVolume(Double volume) {
        Volume = volume;
    }

    public Double getCostPrice() {
        return CostPrice;
    }

    public void setCostPrice(Double costPrice) {
        CostPrice = costPrice;
    }

    public UUID getUserId() {
        return UserId;
    }

    public void setUserId(UUID userId) {
        UserId = userId;
    }

    public UUID getPumpId() {
        return PumpId;
    }

    public void setPumpId(UUID pumpId) {
        PumpId = pumpId;
    }

    public UUID getTankId() {
        return TankId;
    }

    public void setTankId(UUID tankId) {
        TankId = tankId;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getPumpName() {
        return PumpName;
    }

    public void setPumpName(String pumpName) {
        PumpName = pumpName;
    }

    public Double getVolumeIn() {
        return VolumeIn;
    }

    public void setVolumeIn(Double volumeIn) {
        VolumeIn = volumeIn;
    }

    public Double getVolumeOut() {
        return VolumeOut;
    }

    public void setVolumeOut(Double volumeOut) {
        VolumeOut = volumeOut;
    }

    public UUID getBranchId() {
        return BranchId;
    }

    public void setBranchId(UUID branchId) {
        BranchId = branchId;
    }

    public String getTankName() {
        return TankName;
    }

    public void setTankName(String tankName) {
        TankName = tankName;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    // Converts the 24-hour value to a 12-hour clock string
    public String getHour() {
        // With pattern H, "14" parses to 14:00 on the epoch day and formats as 2:00 PM; minutes
        // are always :00, and text after the digits, as in "14:30", is ignored.
        try {
            // Parsing is lenient by default, so "25" rolls over to the next day and yields 1:00
            // AM.
            Date _24hDate = new SimpleDateFormat("H").parse(Hour);
            return new SimpleDateFormat("h:mm a").format(_24hDate);
        } catch (ParseException e) {
            // Text that does not start with digits, such as "x" or an empty string, ends here with
            // an empty result instead of an exception.
            return "";
        }
    }

    public void setHour(String hour) {
        Hour = hour;
    }
}
