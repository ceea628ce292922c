/*
 * Shows the branch's pumps in a list and keeps it fresh. onResume fills the list at once from the
 * JSON cached under PUMPS in settings, while onCreate starts timerRunnable, which calls request()
 * and reposts itself. A successful reply overwrites that cache and rebuilds the adapter.
 * view(position) records the pump at a list position in pump, and details() then opens
 * PumpDetailsActivity with that pump's fields as extras. settings, editor, context and branchId
 * are not declared here and come from SideBarActivity.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.adapter.PumpAdapter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.Util;

import org.json.JSONObject;

public class PumpActivity extends SideBarActivity {
    /**
     * Static, so the action read from the last launching intent is shared by every PumpActivity
     * instance and outlives this one; it stays null until an intent with extras is resumed.
     */
    static String which;
    RecyclerView lvPump;
    Dialog alert;
    PumpAdapter pumpAdapter;
    BranchPresenter presenter;
    Activity activity;

    List<Pump> pumps;
    Pump pump;
    String deviceName, ipAddress, pumpName;
    Gson gson;
    String pumpId,attendant;
    double lastReading;
    String productName;
    CoordinatorLayout.LayoutParams layoutParams;
    Bundle bundle;
    Payload reqPayload;


    LinearLayout layView, layDetails, layRecord;
    ImageButton btnView, btnDetails, btnRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pump);
        super.onCreateDrawer(savedInstanceState);

        activity = this;
        context = this;
        lvPump = findViewById(R.id.lvPump);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        lvPump.setLayoutManager(llm);
        gson = new Gson();
        presenter = new BranchPresenter(activity);

        // The loader stays up until request() answers; both its success and error paths dismiss
        // it.
        alert = Util.loader("Fetching pumps...", (Activity) context);
        alert.show();

        // A zero delay runs the first refresh as soon as the main thread is free, and
        // timerRunnable then reposts itself.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    private void populatePumps(List<Pump> pumps) {
        // bundle is the launching intent's extras read in onResume, or null when there were none;
        // a new adapter is built on every refresh rather than the old one being updated.
        pumpAdapter = new PumpAdapter(context, pumps, PumpAdapter.FULL_OPTION, bundle);
        setAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bundle = getIntent().getExtras();
        if(bundle!=null) {
            which = bundle.getString("action", "");
            if (which.equalsIgnoreCase("receipt")) {
                getSupportActionBar().setTitle("Select Pump");
            }
        }
        // With nothing cached, the default "[]" gives an empty list, so the screen stays blank
        // until the first request() succeeds.
        pumps = gson.fromJson(settings.getString("PUMPS", "[]"), new TypeToken<List<Pump>>() {
        }.getType());
        populatePumps(pumps);
    }

    public void request() {
        presenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> p_pumps, String message) {
                // A null list means the server answered with a message instead; it is read as JSON
                // with a "Message" key, and if that parse fails the exception text is shown.
                if (p_pumps == null) {
                    try {
                        JSONObject cmessage = new JSONObject(message);
                        Snackbar.make(lvPump, cmessage.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception e) {
                        Snackbar.make(lvPump, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    // The fresh list is cached under the same PUMPS key that onResume reads, so
                    // the next resume shows it without waiting for the network.
                    String p_json = gson.toJson(p_pumps);
                    editor.putString("PUMPS", p_json);
                    editor.apply();

                    pumps = p_pumps;
                    populatePumps(pumps);
                }
                alert.dismiss();
            }

            @Override
            public void onError(String msg, String errMsg) {
                Snackbar.make(lvPump, msg, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                alert.dismiss();
            }
        });
    }

    /**
     * Uses the pump last set by view(), so view() must run first; the extra keys match those
     * PumpDetailsActivity.onCreate reads.
     */
    void details() {
        Intent intent = new Intent(this, PumpDetailsActivity.class);
        intent.putExtra("PUMP_ID", pump.getId().toString());
        intent.putExtra("BRANCH_ID", branchId.toString());
        intent.putExtra("PUMP_NAME", pump.getName());
        intent.putExtra("IP_ADDRESS", pump.getIpAddress());
        intent.putExtra("TOTAL_VOLUME", pump.getTotalVolume());
        intent.putExtra("TOTAL_SALE", pump.getTotalSale());
        intent.putExtra("TRANS_DATE", pump.getLastTransactionTime());
        intent.putExtra("TRANS_VOLUME", pump.getLastTransactionVolume());
        intent.putExtra("PUMP_OPENING", pump.getOpeningReading());
        intent.putExtra("PUMP_READING", pump.getClosingReading());
        startActivity(intent);
    }

    void view(int position) {
        // position indexes pumps, the list last handed to the adapter.
        pump = pumps.get(position);
        if (which==null)
            return;

        which.equalsIgnoreCase("receipt");
    }

    void setAdapter() {
        lvPump.setAdapter(pumpAdapter);
    }

    // declare new handler object

    Handler timerHandler = new Handler();

    long startTime = 0;

    // refreshes the pump list, then reschedules itself every five minutes
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

            long millis = System.currentTimeMillis() - startTime;

            int seconds = (int) (millis / 1000);

            int minutes = seconds / 60;

            seconds = seconds % 60;
            request();

            // Reposting this same Runnable lets onDestroy cancel the whole chain with one
            // removeCallbacks call.
            timerHandler.postDelayed(this, 5*60*1000L);
        }
    };

    @Override
    protected void onDestroy() {
        // onCreate posts the refresh again, so the closed screen's is dropped.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }
}
