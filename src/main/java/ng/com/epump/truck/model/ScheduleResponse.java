package ng.com.epump.truck.model;

import java.util.List;

/**
 * Envelope of the schedules list; only data is used.
 */
public class ScheduleResponse {
    private List<Schedule> data;

    public List<Schedule> getData() {
        return data;
    }

    public void setData(List<Schedule> data) {
        this.data = data;
    }
}
