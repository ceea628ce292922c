/*
 * Two run kinds, PickUp and DropOff, as enum constants.
 */
package ng.com.epump.truck.model;

public enum ScheduleRunType {
    PickUp, DropOff;
}
