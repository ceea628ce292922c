/*
 * Lists work shifts in a RecyclerView, each row showing the shift name, its start date and time,
 * and an end when one exists. A tapped row's Shift is passed to the EventListener supplied at
 * construction.
 */
package ng.com.epump.truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.R;
import ng.com.epump.truck.model.Shift;
import ng.com.epump.truck.model.Util;

public class ShiftAdapter extends RecyclerView.Adapter<ShiftAdapter.ViewHolder> {

    private ArrayList<Shift> IShifts;
    private LayoutInflater mInflater;
    private EventListener listener;
    private Context mContext;

    /**
     * Callback that receives the Shift at the tapped row's position.
     */
    public interface EventListener {
        void onEvent(Shift shift );
    }

    public ShiftAdapter(Context context, List<Shift> shifts, EventListener listener) {
        try {
            mContext = context;
            // The list must be an ArrayList. Otherwise the cast throws, the empty catch swallows
            // it, and IShifts, listener and mInflater stay null.
            IShifts = (ArrayList<Shift>) shifts;
            this.listener = listener;
            this.mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lv_shift, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= 0) {
            // Any exception while binding is swallowed, which leaves that row only partly filled.
            try {
                Shift shift = IShifts.get(position);
                // String.valueOf turns a null name into the text "null" instead of failing.
                holder.shiftName.setText(String.valueOf(shift.getName()));
                holder.start.setText(Util.csDateToJString(shift.getStartTime()) + " " +  Util.csDateToTimeString(shift.getStartTime()));
                // The leading " - " makes start and end read as a range. A shift with no end time
                // gets empty text, so a reused row drops its old end.
                if (shift.getEndTime() != null)
                    holder.end.setText(" - " + Util.csDateToJString(shift.getEndTime()) + " " +  Util.csDateToTimeString(shift.getEndTime()));
                else
                    holder.end.setText("");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return IShifts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView shiftName, start, end;

        public ViewHolder(View itemView) {
            super(itemView);

            shiftName = itemView.findViewById(R.id.txtShiftName);
            start = itemView.findViewById(R.id.txtStart);
            end = itemView.findViewById(R.id.txtEnd);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int i = getAdapterPosition();
            Shift shift = IShifts.get(i);
            // The listener is called directly and must not be null.
            listener.onEvent(shift);
        }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
