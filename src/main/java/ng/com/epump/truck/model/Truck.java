package ng.com.epump.truck.model;

/**
 * A truck in the supervisor's list. Same JSON shape as the truck assigned to a driver.
 */
public class Truck extends DriverTruck {
}
