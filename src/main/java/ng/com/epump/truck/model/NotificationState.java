package ng.com.epump.truck.model;

/**
 * Kind of journey notice; sent as its ordinal (messageType), so the order is the wire value.
 */
public enum NotificationState {
    StartTrip, PreArrival, Arrival;
}
