/*
 * Fetches the supervisor's companies, then sends one truck request per company; each answer
 * appends to truckList and truckLabels, which stay index-aligned so a tapped row's position finds
 * its Truck. A tap fetches that truck's schedules into the recycler below. One loader dialog
 * covers the company fetch and each schedule fetch, but not the per-company truck fetches.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.Account.AccountPresenter;
import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.adapter.ScheduleAdapter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Company;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.Truck;
import ng.com.epump.truck.model.Util;

/**
 * The supervisor's home: the trucks they oversee in each of their fleet companies, by plate,
 * name, product and tank volume; a tap on a truck lists its schedules, which open as the
 * driver's do. Back from a trip or a sale leads here for every role but the truck driver.
 */
public class TruckScheduleActivity extends AppCompatActivity {
    private Activity activity;
    private SharedPreferences settings;
    private Dialog loader;
    private TextView txtTruckCount;
    /**
     * Backed by truckLabels itself, so rows change only after notifyDataSetChanged.
     */
    private ArrayAdapter<String> truckAdapter;
    /**
     * Parallel to truckList: the label at index i describes the truck at index i, since both are
     * appended together and cleared together.
     */
    private final List<String> truckLabels = new ArrayList<>();
    private final List<Truck> truckList = new ArrayList<>();
    private ScheduleAdapter scheduleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truck_schedule);
        activity = this;
        settings = getSharedPreferences("credentialFile", MODE_PRIVATE);
        txtTruckCount = findViewById(R.id.txtTruckCount);
        ListView listTrucks = findViewById(R.id.listTrucks);
        truckAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, truckLabels);
        listTrucks.setAdapter(truckAdapter);
        // position indexes truckList, which works only while it stays aligned with truckLabels.
        listTrucks.setOnItemClickListener((parent, view, position, id) -> loadSchedules(truckList.get(position).getId().toString()));
        RecyclerView recyclerOrder = findViewById(R.id.recyclerOrder);
        recyclerOrder.setLayoutManager(new LinearLayoutManager(activity));
        // Starts empty; filled when a truck is tapped.
        scheduleAdapter = new ScheduleAdapter(activity, new ArrayList<>());
        recyclerOrder.setAdapter(scheduleAdapter);
        // Created once and reused, so its text reads "Fetching Trucks..." during schedule loads
        // too.
        loader = Util.loader("Fetching Trucks...", activity);
        loadTrucks();
    }

    /** The supervisor's companies, then the trucks of each that the supervisor (USER_ID) oversees. */
    private void loadTrucks() {
        loader.show();
        // Stored at login; empty when absent.
        String supervisorId = settings.getString("USER_ID", "");
        new AccountPresenter(activity).getCompany(new Callbacks.OnCompaniesComplete() {
            @Override
            public void onSuccess(List<Company> companies, String message) {
                // Dismissed when companies arrive, before any truck request is sent; trucks then
                // appear as each answer comes in.
                loader.dismiss();
                // Clearing before the requests keeps a reload from listing trucks twice.
                truckLabels.clear();
                truckList.clear();
                // Trucks are grouped by company in the order the answers arrive; with no
                // companies, the list and count stay as they were.
                for (Company company : companies) {
                    new BranchPresenter(activity).getTrucks(company.getId().toString(), supervisorId, null, new Callbacks.OnTrucksLoadComplete() {
                        @Override
                        public void onSuccess(List<Truck> list, String response) {
                            for (Truck truck : list) {
                                truckList.add(truck);
                                // For plate ABC-123, name Tanker 1, product PMS and 33000 litres
                                // this gives "ABC-123 - Tanker 1" over "PMS, 33000 litres".
                                truckLabels.add(String.format("%s - %s\n%s, %s litres", truck.getLicensePlate(), truck.getCustomerVehicleName(),
                                        truck.getCompanyProductName(), truck.getTotalFuelTankVolume()));
                            }
                            truckAdapter.notifyDataSetChanged();
                            // A running total over the companies answered so far: companies with 3
                            // and 2 trucks show 3, then 5.
                            txtTruckCount.setText(String.valueOf(truckLabels.size()));
                        }

                        @Override
                        public void onError(String error, String detail) {
                            // A failing company only raises a toast; trucks from the others stay
                            // listed.
                            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onError(String error, String detail) {
                loader.dismiss();
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** The truck's schedules, by the call ScheduleActivity makes for the driver's truck. */
    private void loadSchedules(String truckId) {
        loader.show();
        new BranchPresenter(activity).getSchedules(truckId, "", "", new Callbacks.OnSchedulesLoadComplete() {
            @Override
            public void onSuccess(List<Schedule> schedules, String response) {
                // The same loader shows for every tap, so taps while loading queue further fetches
                // behind one dialog.
                loader.dismiss();
                scheduleAdapter.updateData(schedules);
            }

            @Override
            public void onError(String error, String detail) {
                loader.dismiss();
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
