/*
 * Binds each Voucher of a list to a voucher_item row, through a ViewHolder that caches the row's
 * four TextViews. The adapter keeps the list it is given rather than a copy. updateData() empties
 * and refills that same list, then asks for a full redraw, so the caller's list changes too.
 */
package ng.com.epump.truck.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ng.com.epump.truck.R;
import ng.com.epump.truck.model.Util;
import ng.com.epump.truck.model.Voucher;

/**
 * Lists the vouchers of the truck truckId: code, product, volume and date.
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.ViewHolder> {

    private List<Voucher> mVouchers;
    private LayoutInflater mInflater;
    private String mTruckId;

    public VoucherAdapter(Context context, List<Voucher> vouchers, String truckId) {
        mVouchers = vouchers;
        mTruckId = truckId;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(mInflater.inflate(R.layout.voucher_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Voucher voucher = mVouchers.get(position);
        holder.code.setText(voucher.getVoucherCode());
        holder.product.setText(voucher.getProductName());
        holder.volume.setText(String.format("%s litres", voucher.getVolume()));
        // The stored date goes through Util.csDateToJava, then is formatted with a 12-hour clock
        // and an AM/PM marker, so 14:05 shows as 02:05 PM.
        holder.date.setText(Util.parseDate(Util.csDateToJava(voucher.getDateCreated()), "dd/MM/yyyy hh:mm a"));
    }

    @Override
    public int getItemCount() {
        return mVouchers.size();
    }

    /**
     * Passing the adapter's own list would leave it empty, since clear() runs before addAll().
     */
    public void updateData(List<Voucher> vouchers) {
        mVouchers.clear();
        mVouchers.addAll(vouchers);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView code, product, volume, date;

        public ViewHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.txtVoucherCode);
            product = itemView.findViewById(R.id.txtProduct);
            volume = itemView.findViewById(R.id.txtVolume);
            date = itemView.findViewById(R.id.txtDate);
        }
    }
}
