package ng.com.epump.truck.model;

/**
 * Body of the start-processing call: where the truck is, how far (metres) and when it should
 * arrive, with messageType NotificationState.StartTrip's ordinal.
 */
public class StartJourneyModel {
    private double latitude;
    private double longitude;
    private long distance;
    private String eta;
    private int messageType;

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

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
