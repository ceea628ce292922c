/*
 * Two schedule kinds, Primary and Secondary, as enum constants.
 */
package ng.com.epump.truck.model;

public enum ScheduleType {
    Primary, Secondary;
}
