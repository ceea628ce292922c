/*
 * Two vehicle kinds, Truck and Trailer, as enum constants.
 */
package ng.com.epump.truck.model;

public enum VehicleType {
    Truck, Trailer;
}
