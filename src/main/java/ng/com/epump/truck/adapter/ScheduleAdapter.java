/*
 * Shows delivery schedules in a RecyclerView list, with each row giving the volume, the formatted
 * date, the state name, the run type, the destination and an optional ETA. updateData refills, in
 * place, the list handed to the constructor. On Android N and later it ranks that list by a fixed
 * state order, then redraws every row. Tapping a row shows an info dialog for fulfilled or
 * cancelled schedules. Any other schedule is stored in the static Constants.SCHEDULE and
 * OrderDetailActivity is opened.
 */
package ng.com.epump.truck.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.OrderDetailActivity;
import ng.com.epump.truck.R;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.ScheduleRunType;
import ng.com.epump.truck.model.ScheduleState;
import ng.com.epump.truck.model.Util;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    /**
     * This is the same list object the caller passed in, so when updateData clears and refills it,
     * the caller's list changes as well.
     */
    private ArrayList<Schedule> mSchedules;
    private LayoutInflater mInflater;
    /**
     * Kept as a field so the anonymous dismiss listener can reach the dialog that Util.alert
     * returned.
     */
    private AlertDialog alert;
    private Context mContext;

    public ScheduleAdapter(Context context, ArrayList<Schedule> schedules) {
        mContext = context;
        mSchedules = schedules;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.schedule_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= 0) {
            Schedule schedule = mSchedules.get(position);
            if (schedule != null) {
                holder.volume.setText(String.format("%s litres", schedule.getProductVolume()));

                // The schedule's date string is converted by Util.csDateToJava, then formatted as
                // day/month/year with a 12-hour clock and an AM/PM marker.
                holder.time.setText(Util.parseDate(Util.csDateToJava(schedule.getScheduleDate()),"dd/MM/yyyy hh:mm a" ));

                // Clamps large states: a stored state equal to or above the number of
                // ScheduleState constants is shown as the last constant's name, so the array
                // lookup stays in range.
                int ordinal = ScheduleState.values().length <= schedule.getScheduleState() ? ScheduleState.values().length-1 : schedule.getScheduleState();

                ScheduleState scheduleState = ScheduleState.values()[ordinal];

                holder.status.setText(scheduleState.name());

                // The stored int is compared with enum ordinals; a run type matching neither
                // DropOff nor PickUp leaves the type text as it was.
                if (schedule.getScheduleRunType() == ScheduleRunType.DropOff.ordinal()){
                    holder.scheduleType.setText(ScheduleRunType.DropOff.name());
                } else if (schedule.getScheduleRunType() == ScheduleRunType.PickUp.ordinal()){
                    holder.scheduleType.setText(ScheduleRunType.PickUp.name());
                }

                // The text is cleared when there is no destination because row views are reused
                // and would otherwise keep another schedule's address.
                if (schedule.getScheduleDestination() != null) {
                    holder.location.setText(String.format("%s %s", schedule.getScheduleDestination().getAddress(), schedule.getScheduleDestination().getState()));
                } else
                    holder.location.setText("");

                // Visibility is set in both branches for the same reuse reason; an ETA of 0 or
                // less hides the view entirely.
                if (schedule.getETA() > 0) {
                    holder.eta.setText(String.format("ETA:  %s mins", schedule.getETA()));
                    holder.eta.setVisibility(View.VISIBLE);
                } else
                    holder.eta.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mSchedules.size();
    }

    /**
     * The argument must not be the adapter's own list, since that list is cleared before addAll
     * copies from the argument and would then copy nothing.
     */
    public void updateData(List<Schedule> schedules) {
        mSchedules.clear();
        mSchedules.addAll(schedules);

        // List.sort needs API 24, so older devices keep the incoming order. The comparator
        // subtracts display ranks: Assigned (0) against Fulfilled (2) gives -2, so Assigned comes
        // first. ArrayList sorting is stable, so schedules of equal rank keep their incoming
        // order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSchedules.sort((o1, o2) -> {
                return getAssignedValue(o1.getScheduleState()) - getAssignedValue(o2.getScheduleState());
            });
        }

        notifyDataSetChanged();
    }

    // Position of a schedule state in the display order, or -1 if unknown
    int getAssignedValue(int scheduleState) {

        // The list is rebuilt on every call, so each comparison during a sort allocates it again.
        // Names must match ScheduleState constant names exactly, case included. A name missing
        // from the list yields -1 from indexOf, which sorts ahead of Assigned.
        ArrayList<String> list = new ArrayList<>();
        list.add("Assigned");
        list.add("Processing");
        list.add("Fulfilled");
        list.add("UnFulFilled");
        list.add("Disputed");
        list.add("NotAssigned");
        list.add("Cancelled");

        for (ScheduleState item : ScheduleState.values()) {

            if (item.ordinal() == scheduleState){
                return list.indexOf(item.name());
            }
        }

        return -1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView volume, time, location, status, scheduleType, eta;

        public ViewHolder(View itemView) {
            super(itemView);

            volume = itemView.findViewById(R.id.txtVolume);
            time = itemView.findViewById(R.id.txtTime);
            scheduleType = itemView.findViewById(R.id.txtType);
            location = itemView.findViewById(R.id.txtLocation);
            status = itemView.findViewById(R.id.txtStatus);
            eta = itemView.findViewById(R.id.txtETA);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index into mSchedules.
            int position = getAdapterPosition();
            Schedule schedule = mSchedules.get(position);

            // Only Fulfilled and Cancelled schedules get this informational dialog; every other
            // state opens the detail screen.
            if (schedule.getScheduleState() == ScheduleState.Fulfilled.ordinal() || schedule.getScheduleState() == ScheduleState.Cancelled.ordinal()) {
                String state;
                if (schedule.getScheduleState() == ScheduleState.Fulfilled.ordinal()) {
                    state = "Fulfilled";
                } else {
                    state = "Cancelled";
                }
                String title = String.format("%s Schedule", state);
                String msg = String.format("This schedule has been %s", state);

                // mContext is cast to Activity here, so the adapter must be built with an Activity
                // context.
                alert = Util.alert(title, msg, (Activity) mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                }, false);
            } else {
                // The schedule is passed through this static field rather than an Intent extra,
                // and it is set before startActivity so it is already in place when the activity
                // launches.
                Constants.SCHEDULE = schedule;
                Intent i = new Intent(mContext, OrderDetailActivity.class);
                mContext.startActivity(i);
            }
        }
    }

}
