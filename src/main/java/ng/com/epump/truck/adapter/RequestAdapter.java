/*
 * Binds maintenance requests to ListView rows, inflating a row only when none is recycled and
 * keeping its text views in a holder stored in the row's tag. Each row shows the type name with
 * its type in brackets, the description, the branch name and the request date.
 */
package ng.com.epump.truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.R;
import ng.com.epump.truck.model.MaintenanceRequest;

public class RequestAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<MaintenanceRequest> IMReqs;

    public RequestAdapter(Context context, List<MaintenanceRequest> mReqs) {
        try {
            mContext = context;
            // The list must be an ArrayList for this cast; it is held by reference, not copied.
            IMReqs = (ArrayList<MaintenanceRequest>) mReqs;
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {

        }
    }

    public int getCount() {
        return IMReqs.size();
    }

    public Object getItem(int position) {
        return IMReqs.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            View v = null;
            try {
                v = mInflater.inflate(R.layout.lv_request, parent, false);
            } catch (Exception e) {
                e.getCause().printStackTrace();
            }
            holder = new ViewHolder();
            holder.typeName = v.findViewById(R.id.txtTypeName);
            holder.description = v.findViewById(R.id.txtDescription);
            holder.branchName = v.findViewById(R.id.txtBranchName);
            holder.requestDate = v.findViewById(R.id.txtRequestDate);
            v.setTag(holder);
            convertView = v;
        } else {
            // Recycled rows reuse the holder set on them when first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // Any error while binding is caught, so the row keeps whatever text it already had.
        if (position >= 0) {
            try {
                MaintenanceRequest r = (MaintenanceRequest) getItem(position);

                // For example, a type name Repair with type 2 shows Repair (2).
                holder.typeName.setText(r.getTypeName() + " (" + r.getType() + ")");
                holder.description.setText(r.getDescription());
                holder.branchName.setText(r.getBranchName());
                holder.requestDate.setText(r.getDate());
            } catch (Exception ex) {
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView typeName;
        TextView description;
        TextView branchName;
        TextView requestDate;
    }
}
