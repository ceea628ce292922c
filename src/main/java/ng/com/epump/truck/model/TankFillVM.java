/*
 * Mutable bean for one tank fill: start and end times as strings, start, end and filled volumes, a
 * message, an id and a plate number.
 */
package ng.com.epump.truck.model;

public class TankFillVM {
    /**
     * Times are kept as the strings given, with no parsing or check that end follows start.
     */
    private String startTime,endTime;
    /**
     * filledVolume is stored, not computed: with start 1000 and end 4000 it still reads 0 until
     * setFilledVolume(3000) is called.
     */
    private double startVolume, endVolume,filledVolume;
    private String message,id;
    private String plateNumber;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public double getStartVolume() {
        return startVolume;
    }

    public void setStartVolume(double startVolume) {
        this.startVolume = startVolume;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getEndVolume() {
        return endVolume;
    }

    public void setEndVolume(double endVolume) {
        this.endVolume = endVolume;
    }

    public double getFilledVolume() {
        return filledVolume;
    }

    public void setFilledVolume(double filledVolume) {
        this.filledVolume = filledVolume;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
