/*
 * Binds a list of pump transactions to ListView rows, inflating a row only when none is recycled
 * and keeping its views in a holder stored in the row's tag. Each row shows the voucher or remis
 * id, the sales type, the volume in litres, the cash amount with the naira sign, and the date and
 * time.
 */
package ng.com.epump.truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ng.com.epump.truck.R;
import ng.com.epump.truck.model.PumpTransaction;
import ng.com.epump.truck.model.Util;

public class PumpTransAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held by reference, not copied; getCount and getItem read it directly.
     */
    private ArrayList<PumpTransaction> IPumpTrans;

    public PumpTransAdapter(Context context, ArrayList<PumpTransaction> pumpTrans) {
        try {
            mContext = context;
            IPumpTrans = pumpTrans;
            mInflater = LayoutInflater.from(mContext);
        } catch (Exception e) {

        }
    }

    public int getCount() {
        return IPumpTrans.size();
    }

    public Object getItem(int position) {
        return IPumpTrans.get(position);
    }

    public long getItemId(int position) {
        // Row ids are positions, so they are not stable when the data changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row inflates; recycled rows get their holder back from the tag.
        if (convertView == null) {
            View v = null;
            try {
                v = mInflater.inflate(R.layout.lv_pump_trans, parent, false);
            } catch (Exception e) {
            }
            holder = new ViewHolder();
            holder.rlTrans = v.findViewById(R.id.rlTrans);
            holder.volume = v.findViewById(R.id.txtVolume);
            holder.staff = v.findViewById(R.id.txtStaff);
            holder.amount = v.findViewById(R.id.txtAmount);
            holder.date = v.findViewById(R.id.txtDate);
            holder.voucher = v.findViewById(R.id.txtVoucher);
            v.setTag(holder);
            convertView = v;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position >= 0) {
            try {
                PumpTransaction p = (PumpTransaction) getItem(position);
                String type = p.getSalesType() == null ? "" : p.getSalesType();
                // A missing or empty voucher number hides the field, so a recycled row does not
                // keep the previous row's voucher.
                if (p.getVoucherCardNumber() == null || p.getVoucherCardNumber().isEmpty())
                    holder.voucher.setVisibility(View.GONE);
                else {
                    holder.voucher.setVisibility(View.VISIBLE);
                    // Remis sales with a non-empty unique id show that id instead of the card
                    // number.
                    if (type.equalsIgnoreCase("remis") && (p.getUniqueId() != null && !p.getUniqueId().isEmpty())) {
                        holder.voucher.setText(p.getUniqueId());
                    } else {
                        String[] voucher = p.getVoucherCardNumber().split("\\|");
                        // With more than two parts the second is shown, otherwise the first: A|B|C
                        // shows B, A|B shows A, and a value without | shows itself.
                        holder.voucher.setText(voucher.length > 2 ? voucher[1] : voucher[0]);
                    }
                }
                // The staff field shows the sales type, or nothing when it is null.
                holder.staff.setText(type);
                // The total sale value is shown as a volume in litres.
                holder.volume.setText(String.format("%s ltr(s)", Util.decThousand(p.getTotalSale())));
                holder.amount.setText(String.format("%s %s", mContext.getString(R.string.naira_sign), Util.decThousand(p.getPriceSoldCash())));
                holder.date.setText(String.format("%s %s", Util.csDateToJString(p.getDate()), Util.csDateToTimeString(p.getDate())));
            } catch (Exception ex) {
            }
        }

        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout rlTrans;
        TextView volume;
        TextView staff;
        TextView amount;
        TextView date;
        TextView voucher;
    }
}
