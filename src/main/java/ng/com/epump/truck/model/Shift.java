/*
 * Holds a shift's name and its start and end times as unparsed text; each setter stores its value
 * as given.
 */
package ng.com.epump.truck.model;

/**
 * A branch shift; endTime is null while the shift is open.
 */
public class Shift {
    private String name;
    private String startTime;
    /**
     * Starts null, so a new Shift reads as open until setEndTime stores a value.
     */
    private String endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
