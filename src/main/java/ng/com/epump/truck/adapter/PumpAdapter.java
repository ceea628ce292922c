/*
 * Lists pumps in a RecyclerView, appends a synthetic Manual Completion entry, and turns a tap into
 * a pump selection. A tap copies the pump's connection and pricing values into adapter fields.
 * gotToNextActivity then saves them to the credentialFile preferences and static Constants and
 * routes on the action extra. The Manual entry opens feedback, sales mode opens the screen for the
 * chosen payment method, trans mode shows a bottom sheet of pump actions, and binding mode splits
 * a combined pump into its member pumps in place. The context must be an Activity, because routing
 * casts it to finish the current screen.
 */
package ng.com.epump.truck.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ng.com.epump.truck.CardActivity;
import ng.com.epump.truck.DriverOverrideActivity;
import ng.com.epump.truck.FeedbackActivity;
import ng.com.epump.truck.PosPayActivity;
import ng.com.epump.truck.PumpDetailsActivity;
import ng.com.epump.truck.QuickFuelActivity;
import ng.com.epump.truck.R;
import ng.com.epump.truck.VoucherActivity;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.Util;

public class PumpAdapter extends RecyclerView.Adapter<PumpAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<Pump> mPumps;
    private Dialog alert;
    private BottomSheetDialog bottomSheetDialog;
    /**
     * mWhich holds the action extra and method holds the payment method; both stay null when no
     * Bundle is given, and gotToNextActivity then only saves the pick.
     */
    private String mWhich, method, mSSID, mPassword, productName, deviceName;
    private int mWhat;
    private String role, ipAddress, deviceId;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private String saleMode = "", conn_pref = "", companyId = "";
    /**
     * Selection state written by ViewHolder.onClick and read by gotToNextActivity; it outlives one
     * tap, so for All and Manual entries these keep the last real pump's values.
     */
    private String pumpId, pumpName;
    private double pumpPrice;
    private boolean cashBack;
    private double multiplierPrice, multiplierVolume;
    Pump pump;
    Intent intent;

    /**
     * Passed as what; LESS_OPTION hides the reading rows in every holder.
     */
    public final static int FULL_OPTION = 1;
    public final static int LESS_OPTION = 2;

    public PumpAdapter(Context context, List<Pump> pumps, int what, Bundle extra) {
        try {
            this.mWhat = what;
            if (extra != null) {
                // Defaults apply only when a Bundle is given: a Bundle without these keys yields
                // trans mode paying by voucher.
                this.mWhich = extra.getString("action", "trans");
                this.method = extra.getString("method", "voucher");
            }
            mContext = context;
            // Cast, not copied: the Manual entry added next also appears in the caller's list, and
            // the list must be an ArrayList.
            mPumps = (ArrayList<Pump>) pumps;
            Pump pump = new Pump();
            pump.setName("Manual");
            pump.setDisplayName("Manual Completion");
            // Always last in the list; its name is what onClick and gotToNextActivity compare
            // against to route to manual completion.
            mPumps.add(pump);
            mInflater = LayoutInflater.from(mContext);
            settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
            editor = settings.edit();
            companyId = settings.getString("COMPANY_ID", "");
            role = settings.getString("ROLE","");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            saleMode = preferences.getString("authorization_preference", "");
            conn_pref = preferences.getString("connection_preference", "GPRS");
        } catch (Exception e) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lv_pump_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= 0) {
            try {
                Pump pump = mPumps.get(position);
                holder.name.setText(String.valueOf(pump.getDisplayName()));
                holder.openingReading.setText(Util.decThousand(pump.getOpeningReading()));
                holder.lastReading.setText(Util.decThousand(pump.getCurrentReading()));
                holder.transTime.setText(pump.getLastSeen());
                // Volume dispensed since opening, e.g. opening 1200 and current 1500.5 give 300.5
                // before thousands formatting.
                double total = pump.getCurrentReading() - pump.getOpeningReading();
                String totalText = Util.decThousand(total);
                holder.transVolume.setText(totalText);

                // Cash-back pumps are only listed for POS payments
                if (pump.getCashBack()) {
                    if (method != null && method.equalsIgnoreCase("pos")) {
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                RecyclerView.LayoutParams.WRAP_CONTENT));
                    } else {
                        holder.itemView.setVisibility(View.GONE);
                        // Zero-size params as well as GONE, so the hidden row takes no space in
                        // the list.
                        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    }
                } else {
                    // A recycled holder may have been a hidden cash-back row.
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Replaces the list wholesale; the Manual entry is not re-added, so the new list carries it
     * only if the caller put it there.
     */
    public void updateData(ArrayList<Pump> pumps) {
        this.mPumps = pumps;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPumps.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView openingReading;
        TextView lastReading;
        TextView transVolume;
        TextView transTime;

        public ViewHolder(View itemView) {
            super(itemView);
            name =  itemView.findViewById(R.id.txtPumpName);
            openingReading = itemView.findViewById(R.id.txtOpeningReading);
            lastReading =  itemView.findViewById(R.id.txtPumpReading);
            transVolume =  itemView.findViewById(R.id.txtTotalVolume);
            transTime =  itemView.findViewById(R.id.txtTransTime);

            // Reading, volume and time rows stay visible only with a null or trans action, a role
            // other than sub branch manager, and a mode other than LESS_OPTION; the empty
            // then-branch leaves them as inflated.
            if ((mWhich == null || mWhich.equalsIgnoreCase("trans")) &&
                    !role.equalsIgnoreCase("sub branch manager") &&
                    mWhat != LESS_OPTION) { } else {
                ((ViewGroup)openingReading.getParent()).setVisibility(View.GONE);
                openingReading.setVisibility(View.GONE);
                ((ViewGroup)lastReading.getParent()).setVisibility(View.GONE);
                lastReading.setVisibility(View.GONE);
                transTime.setVisibility(View.GONE);
                ((ViewGroup)transVolume.getParent()).setVisibility(View.GONE);
                transVolume.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the tapped pump through the holder's current adapter position.
            pump = mPumps.get(getAdapterPosition());
            pumpName = pump.getName();
            cashBack = pump.getCashBack();

            // All and Manual are placeholder entries without device data, so only real pumps
            // refresh the connection and pricing fields.
            if (!pumpName.equalsIgnoreCase("All") && !pumpName.equalsIgnoreCase("Manual")) {
                pumpId = pump.getId().toString();
                pumpPrice = pump.getCurrentSellingPrice();
                mSSID = pump.getSSID();
                mPassword = pump.getPassword();
                productName = pump.getProductName();
                ipAddress = pump.getIpAddress();
                deviceName = pump.getDeviceName();
                deviceId = pump.getDeviceId();
                multiplierPrice = pump.getPOSMultiplierPrice();
                multiplierVolume = pump.getPOSMultiplierVolume();
            }

            gotToNextActivity();
        }
    }

    /**
     * PUMP_NAME is saved for every pick, including All and Manual; the other values are saved only
     * for real pumps.
     */
    private void gotToNextActivity() {
        editor.putString("PUMP_NAME", pumpName);
        editor.apply();
        if (!pumpName.equalsIgnoreCase("All") && !pumpName.equalsIgnoreCase("Manual")) {
            // Stored in static Constants for the running process and in preferences so the values
            // persist beyond it.
            Constants.SSID = mSSID;
            Constants.PASSWORD = mPassword;
            Constants.IP_ADDRESS = ipAddress;
            Constants.PUMPNAME = pumpName;
            editor.putFloat("PUMP_PRICE", (float) pumpPrice);
            editor.putString("IP_ADDRESS", ipAddress);
            editor.putString("DEVICE_ID", deviceId);
            editor.putString("SSID", mSSID);
            editor.putString("PASSWORD", mPassword);
            editor.putString("PRODUCT", productName);
            editor.putBoolean("CASHBACK", cashBack);
            // The whole Pump is also saved as Gson JSON under PUMP.
            editor.putString("PUMP", new Gson().toJson(pump));
            editor.putFloat("MUL_PRICE", (float) multiplierPrice);
            editor.putFloat("MUL_VOLUME", (float) multiplierVolume);
            editor.apply();
        }
        // Manual is checked first and returns, so it never reaches the mode routing below.
        if (pumpName.equalsIgnoreCase("Manual")) {
            intent = new Intent(mContext, FeedbackActivity.class);
            mContext.startActivity(intent);
            ((Activity)mContext).finish();
            return;
        } if (mWhich == null || mWhich.isEmpty() || mWhich.equalsIgnoreCase("sales")) {
            if (method == null) {
                // Built without extras (the sale screen's pump sheet): the pick is only saved.
            } else if (method.equalsIgnoreCase("voucher")) {
                intent = new Intent(mContext, VoucherActivity.class);
                // Each payment screen gets an action code: voucher 1, card 2, phone 3, pos 4, and
                // override reuses 3.
                intent.putExtra("action", 1);
                mContext.startActivity(intent);
                ((Activity) mContext).finish();
            } else if (method.equalsIgnoreCase("pos")) {
                intent = new Intent(mContext, PosPayActivity.class);
                intent.putExtra("action", 4);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            } else if (method.equalsIgnoreCase("card")) {
                intent = new Intent(mContext, CardActivity.class);
                intent.putExtra("action", 2);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            } else if (method.equalsIgnoreCase("phone")) {
                intent = new Intent(mContext, QuickFuelActivity.class);
                intent.putExtra("action", 3);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            } else if (method.equalsIgnoreCase("override")) {
                intent = new Intent(mContext, DriverOverrideActivity.class);
                intent.putExtra("action", 3);
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }
        } else if (mWhich.equalsIgnoreCase("trans")) {
            // Trans mode offers pump actions in a bottom sheet instead of navigating right away.
            View view = ((Activity)mContext).getLayoutInflater()
                    .inflate(R.layout.pump_action_bottom_sheet, null);
            final RelativeLayout rlDetail = view.findViewById(R.id.rlDetail);
            final RelativeLayout rlViewTransactions = view.findViewById(R.id.rlViewTransactions);
            final RelativeLayout rlRecordTransaction = view.findViewById(R.id.rlRecordTransaction);
            final TextView txtClose = view.findViewById(R.id.txtClose);
            // Sub branch managers do not get the details option.
            if (role.equalsIgnoreCase("sub branch manager")) {
                rlDetail.setVisibility(View.GONE);
            } else {
                rlDetail.setVisibility(View.VISIBLE);
            }
            rlDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option dismisses the sheet before acting; by the time a listener runs,
                    // the field holds the sheet created and shown below.
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.cancel();
                    }
                    intent = new Intent(mContext, PumpDetailsActivity.class);
                    intent.putExtra("PUMP_ID", pumpId);
                    intent.putExtra("BRANCH_ID", pump.getBranchId().toString());
                    intent.putExtra("PUMP_NAME", pump.getName());
                    intent.putExtra("IP_ADDRESS", pump.getIpAddress());
                    intent.putExtra("TOTAL_VOLUME", pump.getTotalVolume());
                    intent.putExtra("TOTAL_SALE", pump.getTotalSale());
                    intent.putExtra("TRANS_DATE", pump.getLastTransactionTime());
                    intent.putExtra("TRANS_VOLUME", pump.getLastTransactionVolume());
                    intent.putExtra("PUMP_OPENING", pump.getOpeningReading());
                    // PUMP_READING carries the pump's closing reading, not its current reading.
                    intent.putExtra("PUMP_READING", pump.getClosingReading());
                    mContext.startActivity(intent);
                    ((Activity)mContext).finish();
                }
            });
            // View transactions only closes the sheet.
            rlViewTransactions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.cancel();
                    }
                }
            });

            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.cancel();
                    }
                }
            });

            // A new sheet replaces the field on each tap, so the listeners above cancel the latest
            // one.
            bottomSheetDialog = new BottomSheetDialog(mContext);

            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.show();
        } else if (mWhich.equalsIgnoreCase("binding")) {
            // A bound pump holds several "|"-separated names; expand it into one entry per name
            ArrayList<Pump> pumps = new ArrayList<>();
            // Example: name P1|P2 with display name Pump 1|Pump 2 becomes two copies named P1 and
            // P2 showing Pump 1 and Pump 2.
            List<String> name = Arrays.asList(pump.getName().split("\\|"));
            List<String> displayName = Arrays.asList(pump.getDisplayName().split("\\|"));

            // A single name leaves the list and preferences unchanged.
            if (name.size() > 1) {
                for (String s : name) {
                    Pump p = newPump(pump);
                    p.setName(s);
                    // Display names pair with names by position, so the display string needs at
                    // least as many parts; for a repeated name indexOf returns its first position,
                    // so every copy of it gets the first matching display name.
                    p.setDisplayName(displayName.get(name.indexOf(s)));
                    pumps.add(p);
                }
                // The split pumps replace the shown list and are saved as JSON under
                // SELF_SERVICE_PUMPS.
                updateData(pumps);
                editor.putString("SELF_SERVICE_PUMPS", new Gson().toJson(pumps));
                editor.apply();
            }
        }
    }

    /**
     * Builds a fresh Pump from the listed getters so the binding split can rename each copy
     * without changing the tapped pump's own name fields.
     */
    public static Pump newPump(Pump pump) {
        Pump newpump = new Pump();
        newpump.setDisplayName(pump.getDisplayName());
        newpump.setName(pump.getName());
        newpump.setAddressId(pump.getAddressId());
        newpump.setAttendant(pump.getAttendant());
        newpump.setBranchId(pump.getBranchId());
        newpump.setBranchName(pump.getBranchName());
        newpump.setCashBack(pump.getCashBack());
        newpump.setClosingReading(pump.getClosingReading());
        newpump.setConnected(pump.isConnected());
        newpump.setCreatedBy(pump.getCreatedBy());
        newpump.setCurrentManualReading(pump.getCurrentManualReading());
        newpump.setCurrentReading(pump.getCurrentReading());
        newpump.setCurrentSellingPrice(pump.getCurrentSellingPrice());
        newpump.setDateCreated(pump.getDateCreated());
        newpump.setDateModified(pump.getDateModified());
        newpump.setDeviceId(pump.getDeviceId());
        newpump.setDeviceName(pump.getDeviceName());
        newpump.setId(pump.getId());
        newpump.setIpAddress(pump.getIpAddress());
        newpump.setLastReading(pump.getLastReading());
        newpump.setLastSeen(pump.getLastSeen());
        newpump.setLastTransactionTime(pump.getLastTransactionTime());
        newpump.setLastTransactionVolume(pump.getLastTransactionVolume());
        newpump.setLocked(pump.isLocked());
        newpump.setManufacturer(pump.getManufacturer());
        newpump.setModel(pump.getModel());
        newpump.setOpeningReading(pump.getOpeningReading());
        newpump.setPassword(pump.getPassword());
        newpump.setPOSMultiplierPrice(pump.getPOSMultiplierPrice());
        newpump.setPOSMultiplierVolume(pump.getPOSMultiplierVolume());
        newpump.setProductId(pump.getProductId());
        newpump.setProductName(pump.getProductName());
        newpump.setRatio(pump.getRatio());
        newpump.setRTT(pump.getRTT());
        newpump.setSSID(pump.getSSID());
        newpump.setStatus(pump.getStatus());
        newpump.setTankId(pump.getTankId());
        newpump.setTankName(pump.getTankName());
        newpump.setTotalSale(pump.getTotalSale());
        newpump.setTotalVolume(pump.getTotalVolume());
        newpump.setVersion(pump.getVersion());
        return newpump;
    }
}
