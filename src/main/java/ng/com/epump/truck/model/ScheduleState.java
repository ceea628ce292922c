/*
 * Seven states a schedule can be in, as enum constants.
 */
package ng.com.epump.truck.model;

public enum ScheduleState {
    Cancelled, Fulfilled, Assigned, Disputed, UnFulFilled, Processing, NotAssigned;
}
