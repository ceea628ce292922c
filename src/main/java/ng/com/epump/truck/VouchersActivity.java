package ng.com.epump.truck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.adapter.VoucherAdapter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.Util;
import ng.com.epump.truck.model.Voucher;

/**
 * Shows the vouchers of the truck assigned to the stored driver. The menu lets the user narrow
 * them by a date range.
 */
public class VouchersActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    private DriverDetail driverDetail;
    private Dialog loader, alertDialog;
    private BranchPresenter presenter;
    private RecyclerView recyclerVoucher;
    private String truckId;
    private Activity activity;
    private Context context;
    private String startDate = "", endDate = "";
    private VoucherAdapter voucherAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchers);
        activity = this;
        context = this;
        preferences = getSharedPreferences("credentialFile", MODE_PRIVATE);
        Gson gson = new Gson();
        // DRIVER_DETAIL holds the driver and the truck assigned to them. With no driver stored, or
        // no truck assigned, the truck id is empty and the request for its vouchers is refused.
        String driverString = preferences.getString("DRIVER_DETAIL", "{}");
        driverDetail = gson.fromJson(driverString, DriverDetail.class);
        truckId=driverDetail != null && driverDetail.getTruckAssigned() != null ? driverDetail.getTruckAssigned().getId().toString() : "";
        presenter = new BranchPresenter(activity);
        recyclerVoucher=findViewById(R.id.recyclerVoucher);
        recyclerVoucher.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty so the list is attached before the request returns. getVouchers
        // later fills it through updateData.
        voucherAdapter=new VoucherAdapter(context,new ArrayList<>(),truckId);
        recyclerVoucher.setAdapter(voucherAdapter);
        // The loader must exist before getVouchers runs, because getVouchers shows it first.
        loader=Util.loader("Fetching Vouchers...",activity);
        getVouchers();
    }

    /**
     * Uses the current startDate and endDate, which are both empty until a filter is applied. On
     * error the loader closes and the error is shown; the previous list stays on screen.
     */
    void getVouchers(){
        loader.show();
        presenter.getTruckVouchers(truckId, startDate, endDate, new Callbacks.OnVouchersLoadComplete() {
            @Override
            public void onSuccess(List<Voucher> vouchers, String message) {
                voucherAdapter.updateData(vouchers);
                loader.dismiss();
            }

            @Override
            public void onError(String message, String details) {
                loader.dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vouchers, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.filter) {
            LinearLayout linearLayout=Util.dateSearchBox(activity);
            // Closes any earlier filter dialog before its reference is overwritten, so repeated
            // taps leave at most one dialog open.
            if(alertDialog!=null){alertDialog.dismiss();}
            alertDialog=Util.alert("Date Filter","",activity, linearLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {startDate=Util.startDate.getText().toString();
                    endDate=Util.endDate.getText().toString();
                    alertDialog.dismiss();
                    getVouchers();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }
}
