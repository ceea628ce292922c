/*
 * Lists pumps for self-service binding in a RecyclerView, using JSON pump lists kept in the
 * private "credentialFile" preferences. Each onResume reparses the stored lists and builds a new
 * adapter, so bindings saved while the screen was away show up on return. Saved entries under
 * SELF_SERVICE_PUMPS are shown when there are any; otherwise a default list is made by grouping
 * the stored PUMPS by IP address. The clear menu action goes back to that grouped list and empties
 * the saved entries.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ng.com.epump.truck.adapter.PumpAdapter;
import ng.com.epump.truck.model.Pump;

public class SelfServiceBindingActivity extends AppCompatActivity {



    Gson gson;
    Context context;
    Activity activity;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    PumpAdapter pumpAdapter;
    RecyclerView lvPump;
    ArrayList<Pump> allPumps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_service_binding);

        activity = this;
        context = this;
        gson = new Gson();
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras of the launching intent, passed to the adapter as they are; getExtras gives null
        // when the intent carries none.
        Bundle bundle = getIntent().getExtras();
        lvPump = findViewById(R.id.lvPump);
        String pumpString = settings.getString("PUMPS", "[]");
        // A missing PUMPS entry parses "[]" as an empty list, so groupByIP receives a list rather
        // than null.
        allPumps = gson.fromJson(pumpString, new TypeToken<ArrayList<Pump>>() {}.getType());

        if (lvPump != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            lvPump.setLayoutManager(linearLayoutManager);

            // Saved bindings take priority; an empty saved list, including the default "[]", falls
            // back to the grouped pumps.
            String modePumpEntry = settings.getString("SELF_SERVICE_PUMPS", "[]");
            List<Pump> pumpList = gson.fromJson(modePumpEntry, new TypeToken<List<Pump>>() {}.getType());
            if (pumpList.size()==0){//no self service binding available
                pumpList = groupByIP(allPumps);
            }
            pumpAdapter = new PumpAdapter(context, pumpList, PumpAdapter.LESS_OPTION, bundle);
            lvPump.setAdapter(pumpAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.self_service_binding_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_clear) {
            // The screen is refreshed before the stored value is reset; apply writes in the
            // background, and the next onResume reads "[]" and also shows the grouped list.
            pumpAdapter.updateData( groupByIP(allPumps));
            editor.putString("SELF_SERVICE_PUMPS", "[]");
            editor.apply();
        }

        return super.onOptionsItemSelected(item);
    }

    // Merges pumps sharing an IP address into one entry with "|"-joined names; skips pumps without IP and cash-back pumps.
    private ArrayList<Pump> groupByIP(ArrayList<Pump> pumps){
        ArrayList<Pump> newPumpList = new ArrayList<>();
        // Parallel to newPumpList: the IP at index i belongs to the entry at index i, which lets
        // indexOf find the entry to merge into.
        ArrayList<String> pumpIPs = new ArrayList<>();
        // Sorts the caller's list in place, so allPumps itself is reordered; String.valueOf turns
        // a null IP into "null" so the comparator does not fail on it.
        Collections.sort(pumps, (p1,p2)->String.valueOf(p1.getIpAddress()).compareTo(String.valueOf(p2.getIpAddress())));
        for(Pump pump: pumps){
            Pump newPump = PumpAdapter.newPump(pump);
            if (newPump.getIpAddress() == null || newPump.getIpAddress().isEmpty() || newPump.getCashBack()) continue;
            if (!pumpIPs.contains(newPump.getIpAddress())) {
                pumpIPs.add(newPump.getIpAddress());
                newPumpList.add(newPump);
            }else{
                int index = pumpIPs.indexOf(newPump.getIpAddress());
                newPumpList.get(index).setName(newPumpList.get(index).getName() + "|" + newPump.getName());
                newPumpList.get(index).setDisplayName(newPumpList.get(index).getDisplayName()+"|"+newPump.getDisplayName());
            }
        }
        return newPumpList;
    }
}
