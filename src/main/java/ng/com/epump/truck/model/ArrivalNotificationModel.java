/*
 * Plain holder with a getter and a setter per field and no checks; each field keeps its default
 * (null or 0.0) until set.
 */
package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * Body of the notification mail call. messageType is a NotificationState ordinal. distance is
 * metres as text here (a long in StartJourneyModel).
 */
public class ArrivalNotificationModel {
    /**
     * Reads 0 when unset, which is the ordinal of NotificationState.StartTrip.
     */
    private int messageType;
    private UUID scheduleId;
    /**
     * arrivalTime and eta are free text; no format is enforced here.
     */
    private String arrivalTime;
    private double latitude;
    private double longitude;
    private String distance;
    private String eta;

    public int getMessageType() {
        return messageType;
    }

    /**
     * Pass NotificationState.X.ordinal(): PreArrival gives 1 and Arrival gives 2.
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public UUID getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(UUID scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }
}
