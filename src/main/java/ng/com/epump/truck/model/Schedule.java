/*
 * Carries one delivery schedule as JavaBean properties, with its destination in the nested
 * Destination type; each getter returns what its setter last stored, with no validation or
 * conversion. Enumerated values stay as ints and the date stays as text, so callers must map
 * ordinals back to their enums and parse scheduleDate themselves.
 */
package ng.com.epump.truck.model;

import java.util.UUID;

/**
 * A delivery schedule. scheduleState, scheduleType and scheduleRunType are the ordinals of
 * ScheduleState, ScheduleType and ScheduleRunType. ETA is minutes, worked out on the device (0 until
 * known). arrived, notificationSent and arrivalNotificationSent are device-side flags.
 * scheduleDestination may be null.
 */
public class Schedule {
    /**
     * Null until set, since UUID is an object type.
     */
    private UUID id;
    /**
     * Like the other two ordinal fields, this is 0 when never set, and ordinal 0 names each enum's
     * first constant rather than meaning unknown.
     */
    private int scheduleState;
    private int scheduleType;
    private int scheduleRunType;
    /**
     * Kept as the server's date text; Util.csDateToJava can read it into a Date.
     */
    private String scheduleDate;
    private String description;
    /**
     * An unset volume reads 0.0.
     */
    private double productVolume;
    /**
     * The setter's parameter is lowercase eta, so ETA = eta writes this field without a this
     * qualifier; naming the parameter ETA would make the assignment set the parameter to itself.
     */
    private int ETA;
    /**
     * Held as given; nothing here compares it with ETA.
     */
    private int notifyInMinutes;
    private String voucherPin;
    /**
     * The three flags start false, so a fresh schedule counts as not arrived and not notified.
     */
    private boolean arrived;
    private boolean notificationSent;
    private boolean arrivalNotificationSent;
    /**
     * Null until set and allowed to stay null, so callers must check it before reading its fields.
     */
    private Destination scheduleDestination;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public int getScheduleState() {
        return scheduleState;
    }

    public void setScheduleState(int scheduleState) {
        this.scheduleState = scheduleState;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public int getScheduleRunType() {
        return scheduleRunType;
    }

    public void setScheduleRunType(int scheduleRunType) {
        this.scheduleRunType = scheduleRunType;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getProductVolume() {
        return productVolume;
    }

    public void setProductVolume(double productVolume) {
        this.productVolume = productVolume;
    }

    public int getETA() {
        return ETA;
    }

    public void setETA(int eta) {
        ETA = eta;
    }

    public int getNotifyInMinutes() {
        return notifyInMinutes;
    }

    public void setNotifyInMinutes(int notifyInMinutes) {
        this.notifyInMinutes = notifyInMinutes;
    }

    public String getVoucherPin() {
        return voucherPin;
    }

    public void setVoucherPin(String voucherPin) {
        this.voucherPin = voucherPin;
    }

    public boolean isArrived() {
        return arrived;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }

    public boolean isNotificationSent() {
        return notificationSent;
    }

    public void setNotificationSent(boolean notificationSent) {
        this.notificationSent = notificationSent;
    }

    public boolean isArrivalNotificationSent() {
        return arrivalNotificationSent;
    }

    public void setArrivalNotificationSent(boolean arrivalNotificationSent) {
        this.arrivalNotificationSent = arrivalNotificationSent;
    }

    public Destination getScheduleDestination() {
        return scheduleDestination;
    }

    public void setScheduleDestination(Destination scheduleDestination) {
        this.scheduleDestination = scheduleDestination;
    }

    /**
     * Where the delivery goes. latitude and longitude are boxed: either may be null when the
     * site has no position.
     */
    public static class Destination {
        /**
         * Unboxing a null latitude or longitude into a double throws NullPointerException, so
         * callers must test for null before using either as a number.
         */
        private Double latitude;
        private Double longitude;
        /**
         * The four text details start null and are stored exactly as given.
         */
        private String name;
        private String address;
        private String state;
        private String phone;

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
