/*
 * Four destination kinds a schedule can name, as enum constants.
 */
package ng.com.epump.truck.model;

public enum ScheduleDestinationType {
    IHSTower, Depot, RDC, Vehicle;
}
