/*
 * Displays staff members in a RecyclerView, one row each with full name, phone and email; the rows
 * are display-only, with no click handling.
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
import ng.com.epump.truck.model.Staff;

public class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.ViewHolder> {

    private List<Staff> IStaffs;
    private LayoutInflater mInflater;
    private Context mContext;

    public StaffAdapter(Context context, List<Staff> staffs) {
        try {
            mContext = context;
            // Any List is kept by reference, not copied.
            IStaffs = staffs;
            this.mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lv_staff, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= 0) {
            // Any exception while binding is swallowed, which leaves the row only partly filled.
            try {
                Staff staff = IStaffs.get(position);
                // String concatenation turns a missing first or last name into the text "null".
                holder.name.setText(staff.getFirstName() + " " + staff.getLastName());
                holder.phone.setText(staff.getPhone());
                holder.email.setText(staff.getEmail());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the caller's live list, so the caller's changes appear once the adapter is
        // notified.
        return IStaffs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, phone, email;

        public ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.txtName);
            phone = itemView.findViewById(R.id.txtPhone);
            email = itemView.findViewById(R.id.txtEmail);
        }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }


}
