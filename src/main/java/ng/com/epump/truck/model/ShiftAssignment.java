package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * A staff member's assignment to a pump for a shift. Readings are litres. closingReading stays
 * null while the assignment is open; it is public because the adapter tests it directly.
 */
public class ShiftAssignment {
    private UUID shiftId;
    private String pumpName;
    private String firstName;
    private String lastName;
    private double openingReading;
    public Double closingReading;

    public UUID getShiftId() {
        return shiftId;
    }

    public void setShiftId(UUID shiftId) {
        this.shiftId = shiftId;
    }

    public String getPumpName() {
        return pumpName;
    }

    public void setPumpName(String pumpName) {
        this.pumpName = pumpName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public double getOpeningReading() {
        return openingReading;
    }

    public void setOpeningReading(double openingReading) {
        this.openingReading = openingReading;
    }

    public Double getClosingReading() {
        return closingReading;
    }

    public void setClosingReading(Double closingReading) {
        this.closingReading = closingReading;
    }
}
