package ng.com.epump.truck.model;

/**
 * Travel time in whole minutes and road distance in metres from the Directions reply.
 */
public class DistanceFromLocation {
    private long time;
    private long distanceInMeters;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(long distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }
}
