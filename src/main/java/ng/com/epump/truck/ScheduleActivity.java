/*
 * Shows the driver's assigned truck schedules in a refreshable list and orders them by estimated
 * driving time from the device's location. On start it reads the cached driver detail from private
 * preferences and then fetches a fresh one. From the assigned truck id it loads schedules, the
 * truck's pumps and a server key, caching results in the same preferences. A location callback and
 * a per-load task, both on a background looper, share the schedule list and the last known fix.
 * Each finds a destination point and a driving time in minutes for Assigned or Processing
 * schedules, then sorts the list by that ETA on the UI thread. The options menu offers logout, a
 * date filter that reloads, and vouchers.
 */
package ng.com.epump.truck;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.TravelMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.adapter.ScheduleAdapter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.ScheduleState;
import ng.com.epump.truck.model.Util;

import org.json.JSONObject;

/**
 * The fields below carry state between the UI thread, the setup thread and locationThread, the
 * looper that runs location results and the ETA pass.
 */
public class ScheduleActivity extends AppCompatActivity {

    /**
     * Request code for the batch asked for in getPermissions; onRequestPermissionsResult does not
     * check codes and reacts only to the location permission in a result.
     */
    private static final int MY_PERMISSIONS_REQUEST = 100;
    private RecyclerView recyclerOrder;
    /**
     * Holds the last list returned by the presenter, replaced on each successful load; the
     * adapter, the ETA pass and the location callback read whichever list this field points to.
     */
    private List<Schedule> schedules;
    private ScheduleAdapter adapter;
    private Context context;
    private Activity activity;
    private Dialog loader;
    private BranchPresenter presenter;
    private ImageView imgUser;
    private TextView txtOrderCount;
    /**
     * Private preferences file "credentialFile"; editor writes DRIVER_DETAIL, PUMPS and D_K here
     * and removes the login keys on logout.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;


    /**
     * Scratch result of getClientLocation, read right after that call returns true; null when
     * geocoding found nothing.
     */
    private LatLng clientLocation;
    private FusedLocationProviderClient locationProviderClient;
    private LocationCallback locationCallback;
    /**
     * Last fix from the location callback; null until the first update, and ETA passes posted by
     * loadSchedules do nothing while it is null.
     */
    private Location currentLocation;
    private int driverId;
    /**
     * Request code used by startLocationUpdates when it has to ask for fine location itself.
     */
    private static final int LOCATION_UPDATES_PERMISSION_REQUEST_CODE = 2;

    private SwipeRefreshLayout swipe2Refresh;

    /**
     * Date range from the filter dialog, kept so that swipe refresh and onResume reload with the
     * same range.
     */
    private String startDate = "";
    private String endDate = "";

    /**
     * Only one dialog is tracked; each menu action dismisses the previous one before assigning a
     * new one.
     */
    private Dialog alertDialog;
    /**
     * Assigned truck id as text, set from the cached detail in onCreate and then from the fetched
     * detail; every schedule load sends it.
     */
    private String truckId;
    private HandlerThread locationThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        activity = this;
        context = this;
        presenter = new BranchPresenter(activity);
        settings = activity.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        txtOrderCount = findViewById(R.id.txtOrderCount);
        txtOrderCount.setText("0");
        imgUser = findViewById(R.id.imgUser);

        // Fulfilments saved for later are pushed again whenever the driver's home opens.
        startService(new Intent(context, ng.com.epump.truck.Service.UploadTransactionService.class));
        getDriverDetail();
        // With nothing cached, "{}" is parsed by Gson into a DriverDetail with unset fields, so
        // the branches below are skipped instead of failing.
        String driver_Details = settings.getString("DRIVER_DETAIL", "{}");
        DriverDetail driver = new Gson().fromJson(driver_Details,DriverDetail.class);
        if(driver != null) {
            if(driver.getTruckAssigned() != null){
                UUID truck = driver.getTruckAssigned().getId();
                // truckId starts from the cached detail; the detail fetched by getDriverDetail
                // replaces it and reloads the schedules.
                truckId = truck.toString();
                requestPumpAndCode(truck.toString());
                // Constants.TERMINAL_ID is a shared static, so readers see the code from whichever
                // detail, cached or fetched, was applied last.
                Constants.TERMINAL_ID = driver.getCode();
            }
            if(driver.getPhotoUrl() != null && !driver.getPhotoUrl().isEmpty()){
                Glide.with(context)
                        .load(driver.getPhotoUrl())
                        .circleCrop()
                        .placeholder(R.drawable.ic_order)
                        .error(R.drawable.ic_order)
                        .into(imgUser);
            }
        }
        recyclerOrder = findViewById(R.id.recyclerOrder);
        recyclerOrder.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty; loadSchedules pushes each loaded list into it through
        // updateData.
        adapter = new ScheduleAdapter(context, new ArrayList<Schedule>());
        recyclerOrder.setAdapter(adapter);

        swipe2Refresh = findViewById(R.id.swipe2Refresh);
        swipe2Refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared by both the success and the error callback of
                // loadSchedules.
                swipe2Refresh.setRefreshing(true);
                loadSchedules(startDate, endDate);
            }
        });
        swipe2Refresh.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        loader = Util.loader("Fetching Schedules...", activity);
        schedules = new ArrayList<>();
        // Asks in one prompt for every listed permission not yet granted; a fine-location grant
        // from it also starts updates through onRequestPermissionsResult.
        getPermissions();
        // Location results and the ETA passes, which wait on network lookups, run on this thread.
        locationThread = new HandlerThread("LocationUpdates");
        locationThread.start();
        // This plain thread only builds the location client and callback, then hands the start
        // back to the UI thread.
        Thread locationSetUp = new Thread(){
            @Override
            public void run() {
                setUpLocationUpdates();
            }
        };
        locationSetUp.start();

    }

    private void loadSchedules(String startDate, String endDate) {
        // The loader stays up until one of the two callbacks dismisses it.
        loader.show();
        presenter.getSchedules(truckId, startDate, endDate, new Callbacks.OnSchedulesLoadComplete() {
            @Override
            public void onSuccess(List<Schedule> loadedSchedules, String response) {
                // The list is replaced, not filled in place. The ETA pass and the location
                // callback both iterate a copy of whichever list this field holds at that moment,
                // one after the other on locationThread.
                schedules = loadedSchedules;
                // The count is the full list size, including schedules in states that get no ETA.
                txtOrderCount.setText(String.valueOf(schedules.size()));
                if(schedules.size() > 0){
                    // The pass does work only if a fix already exists when it is dequeued;
                    // otherwise the first usable fix in the location callback does the same work
                    // on the current list.
                    Runnable etaPass = new Runnable(){
                        @Override
                        public void run() {
                            if(currentLocation != null){

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity,"Calculating ETA for each schedule...",Toast.LENGTH_LONG).show();

                                    }
                                });

                                try{
                                    // Iterating a copy keeps the loop apart from a list swapped in
                                    // by a later load, while ETAs are still written onto the
                                    // shared Schedule objects.
                                    for (Schedule sched: new ArrayList<>(schedules)){
                                        // The stored integer indexes ScheduleState in declaration
                                        // order; only Assigned and Processing get an ETA, other
                                        // states keep their current value.
                                        ScheduleState st = ScheduleState.values()[sched.getScheduleState()];
                                        switch (st){
                                            case Assigned:
                                            case Processing:
                                                // Returns false only when reading the destination
                                                // throws; a failed geocode still returns true with
                                                // clientLocation null, which the next check skips.
                                                if(getClientLocation(sched)){
                                                    if(clientLocation != null){

                                                        // Coordinates go to the directions request as text
                                                        // "lat, lng", e.g. 1.5 and 2.25 give "1.5, 2.25".
                                                        String origin_s = String.format("%s, %s", currentLocation.getLatitude(),currentLocation.getLongitude());
                                                        String dest_s = String.format("%s, %s", clientLocation.latitude,clientLocation.longitude);
                                                        // Blocks this looper thread until the directions
                                                        // lookup answers; -1 means the lookup failed.
                                                        long duration = getDurationForRoute(origin_s, dest_s);
                                                        // toIntExact throws ArithmeticException when the
                                                        // minutes exceed the int range, and here that ends
                                                        // the loop through the catch below.
                                                        sched.setETA(Math.toIntExact(duration));
                                                    }

                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                catch (Exception ex){
                                    // Any exception stops the pass for the remaining schedules,
                                    // but the sort and adapter update below still run with the
                                    // ETAs set so far.
                                    ex.printStackTrace();
                                }


                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                            // Sorts the current list in place by ascending ETA, so
                                            // a failed lookup's -1 comes first: ETAs 12, -1, 30
                                            // become -1, 12, 30. Below API 24 the server order
                                            // stays.
                                            Collections.sort(schedules, (Schedule s1, Schedule s2) -> s1.getETA() - s2.getETA());
                                        }
                                        adapter.updateData(schedules);

                                    }
                                });
                            }
                        }
                    };
                    // Posting to locationThread's looper queues the pass behind any running
                    // location callback, so the two never run at the same time.
                    new Handler(locationThread.getLooper()).post(etaPass);
                }
                // The unsorted list is shown at once; the ETA pass replaces it with the sorted
                // list when it finishes.
                adapter.updateData(schedules);
                loader.dismiss();
                swipe2Refresh.setRefreshing(false);
            }

            @Override
            public void onError(String itemName, String detail) {
                // On error the previous list and count stay as they were.
                loader.dismiss();
                swipe2Refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Fetches the server key and the truck's pumps as two independent requests; error callbacks
     * change nothing, and only a null pump list gets logged.
     */
    public void requestPumpAndCode(String truckId){
        presenter.getCode(new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String key) {
                if(key != null && !key.isEmpty()){
                    // The cached value is the key with its parts swapped at index 16: for a
                    // 32-character key, characters 16 to 31 come first, then 0 to 15. The key
                    // needs at least 16 characters for substring to succeed.
                    String firsthalf = key.substring(0,16);
                    String secondhalf = key.substring(16);
                    editor.putString("D_K", secondhalf + firsthalf);
                    editor.commit();
                    // Constants.SERVER_KEY holds the key as received, not swapped.
                    Constants.SERVER_KEY = key;
                }
            }

            @Override
            public void onError(String itemName, String detail) {

            }
        });
        presenter.truckPumps(truckId, new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumpList, String response) {
                // A null list means the response body holds an error object; its Message field is
                // logged, or the parse exception's message if reading it fails.
                if(pumpList == null){
                    //an error occurred
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String error = jsonObject.getString("Message");
                        Log.d("ERROR", error);
                    }
                    catch (Exception ex){
                        Log.d("ERROR", ex.getMessage());
                    }
                }
                else{
                    //save to shared preference
                    String json_pump = new Gson().toJson(pumpList);
                    // Pumps are cached as a JSON array under PUMPS, replacing any earlier list.
                    editor.putString("PUMPS", json_pump);
                    editor.commit();
                }
            }

            @Override
            public void onError(String itemName, String detail) {

            }
        });
    }
    /**
     * Fetches the driver detail and caches it under DRIVER_DETAIL; a null driver is cached as the
     * text null, which onCreate parses back to null and skips. With a truck assigned it replaces
     * what onCreate took from the cache and reloads.
     */
    private void getDriverDetail() {
        presenter.getTruckDriver(new Callbacks.OnDriverDetailComplete() {
            @Override
            public void onSuccess(DriverDetail driver, String response) {
                editor.putString("DRIVER_DETAIL", new Gson().toJson(driver));
                editor.commit();
                if(driver != null) {
                    if(driver.getTruckAssigned() != null){
                        UUID truck = driver.getTruckAssigned().getId();
                        truckId = truck.toString();
                        // Schedules are requested before the pump and key requests; the three
                        // requests do not depend on each other.
                        loadSchedules(startDate, endDate);
                        requestPumpAndCode(truck.toString());
                        Constants.TERMINAL_ID = driver.getCode();
                    }
                    if(driver.getPhotoUrl() != null && !driver.getPhotoUrl().isEmpty()){
                        Glide.with(context)
                                .load(driver.getPhotoUrl())
                                .circleCrop()
                                .placeholder(R.drawable.ic_order)
                                .error(R.drawable.ic_order)
                                .into(imgUser);
                    }
                }
            }

            @Override
            public void onError(String itemName, String detail) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first load uses whatever truckId holds then;
        // returning from another screen reloads with the current date range.
        loadSchedules(startDate, endDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location delivery before quitting the looper the callback was registered on.
        locationProviderClient.removeLocationUpdates(locationCallback);
        locationThread.quit();
    }

    /**
     * Builds the fused client and a callback that, on the first fix with positive latitude while
     * schedules exist, stops updates and runs the same ETA pass as loadSchedules over a copy of
     * the current list.
     */
    private void setUpLocationUpdates() {
        locationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first location of the batch is used; it stays in currentLocation for
                // later ETA passes.
                currentLocation = locationResult.getLocations().get(0);
                if(currentLocation != null){
                    // A latitude of zero or below, or an empty list, leaves updates running so a
                    // later fix can trigger the pass.
                    if(currentLocation.getLatitude() > 0 && schedules.size() > 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"Calculating ETA for each schedule...",Toast.LENGTH_LONG).show();

                            }
                        });
                        // Updates are removed before the pass, so this callback computes ETAs once
                        // per registration and later loads rely on the stored currentLocation.
                        locationProviderClient.removeLocationUpdates(locationCallback);
                        //the current location is known, compute the ETA of each schedule
                        for (Schedule sched: new ArrayList<>(schedules)){
                            ScheduleState st = ScheduleState.values()[sched.getScheduleState()];
                            switch (st){
                                case Assigned:
                                case Processing:
                                        if(getClientLocation(sched)){
                                            if(clientLocation != null){

                                                String origin_s = String.format("%s, %s", currentLocation.getLatitude(),currentLocation.getLongitude());
                                                String dest_s = String.format("%s, %s", clientLocation.latitude,clientLocation.longitude);
                                                long duration = getDurationForRoute(origin_s, dest_s);
                                                sched.setETA(Math.toIntExact(duration));
                                            }

                                        }
                                    break;
                                default:
                                    break;
                            }
                        }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                        // Orders by ETA as the pass in loadSchedules does, but
                                        // sorts whichever list the field holds now, which may be
                                        // newer than the one iterated.
                                        Collections.sort(schedules, (Schedule s1, Schedule s2) -> s1.getETA() - s2.getETA());
                                    }
                                    adapter.updateData(schedules);

                                }
                            });
                    }
                }


            }
        };
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is posted to the UI thread, which asks for the permission when it is
                // missing; location callbacks are delivered on locationThread.
                startLocationUpdates();
            }
        });


    }

    /**--------------------------------------------------------
     Request location updates, asking for the location
     permission first if it has not been granted
     --------------------------------------------------------*/
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Updates start here only if the permission is already granted, and otherwise from
            // onRequestPermissionsResult once it is. This request uses code 2, which is separate
            // from MY_PERMISSIONS_REQUEST used by getPermissions.
            ActivityCompat.requestPermissions(activity,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_UPDATES_PERMISSION_REQUEST_CODE);
        }
        else {
            // request high accuracy location updates
            LocationRequest locationRequest = new LocationRequest();
            // Asks for a fix about every 10 seconds while accepting them as often as once a
            // second.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, locationThread.getLooper());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location permission, granted through either request, starts the updates.
        for (int i = 0; i < permissions.length; i++)
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                startLocationUpdates();
    }
    /**------------------------------------------------
     get clientLocation Position
     ------------------------------------------------*/
    private boolean getClientLocation(Schedule schedule){
        // Both coordinates start null, so a schedule without a destination falls through to
        // geocoding.
        Double lat = null;
        Double lng = null;
        String add = "";
        String state = "";
        try{
            //get client location from schedule object
            if(schedule.getScheduleDestination() != null){
                Schedule.Destination destination = schedule.getScheduleDestination();
                lat = destination.getLatitude();
                lng = destination.getLongitude();
                add = destination.getAddress();
                state = destination.getState();
            }
            // The geocoding query joins address and state, e.g. "A" and "B" give "A, B".
            String address = add + ", " + state;

            //use the destination's coordinates if set, otherwise geocode its address
            if(lat != null){
                // A latitude of exactly zero counts as unset and the address is geocoded instead;
                // only the latitude is checked, and the longitude is taken as its pair.
                clientLocation = (lat != 0) ? new LatLng(lat, lng) : getLocationFromAddress(address);

            }
            else{
                clientLocation = getLocationFromAddress(address);
            }
            return true;
        }
        catch (Exception ex){
            return false;
        }

    }
    /**
     * Geocodes text to the first of up to five matches; returns null when the geocoder returns
     * null, finds nothing or throws, because get(0) on an empty result throws into the swallowing
     * catch.
     */
    public LatLng getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;
        // May throw an IOException
        try{
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();
            p1 = new LatLng(location.getLatitude(), location.getLongitude());
        }
        catch (Exception ex){

        }

        return p1;
    }

    /**------------------------------------------------
     get driving duration of a route in minutes
     ------------------------------------------------*/
    public long getDurationForRoute(String origin, String destination){
        // Requests a driving route synchronously and returns its duration in whole minutes; await
        // blocks the calling thread until the answer arrives, and both callers run on
        // locationThread.
        GeoApiContext geoApiContext = DirectionsClient.context();
        try{
            DirectionsResult res=DirectionsApi.newRequest(geoApiContext)
                    .mode(TravelMode.DRIVING)
                    .origin(origin)
                    .destination(destination)
                    .await();
            com.google.maps.model.Duration duration=res.routes[0].legs[0].duration;
            // Integer division truncates, e.g. 754 seconds gives 12 minutes; only the first leg of
            // the first route counts.
            return duration.inSeconds / 60;
        }catch (Exception e){
            // Any failure, including a response with no routes, becomes -1.
            return -1;
        }
    }

    /**
     * Collects only the permissions still missing, so no prompt appears when all five are already
     * granted.
     */
    private void getPermissions() {
        List<String> permissions_array = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions_array.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            permissions_array.add(Manifest.permission.BLUETOOTH);
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions_array.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions_array.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions_array.add(Manifest.permission.CAMERA);
        }

        if (!permissions_array.isEmpty()) {
            String[] permissions = permissions_array.toArray(new String[permissions_array.size()]);
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSIONS_REQUEST);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedules, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.logout){
            if(alertDialog != null){
                alertDialog.dismiss();
            }
            // Confirm clears the login keys, opens LoginActivity with CLEAR_TOP and finishes this
            // screen; cancel only closes the dialog.
            alertDialog = Util.alert("Logout","Are you sure you want to logout?", activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    editor.remove("ACCESS_TOKEN");
                    editor.remove("AUTHORIZED");
                    // apply writes in the background, unlike the commit calls elsewhere in this
                    // class.
                    editor.apply();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        else if(id == R.id.filter){
            LinearLayout dateSearchLayout = Util.dateSearchBox(activity);
            if(alertDialog != null){
                alertDialog.dismiss();
            }
            alertDialog = Util.alert("Date Filter","",activity, dateSearchLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen dates are read from Util's static startDate and endDate views,
                    // then kept here for later refreshes and resumes.
                    startDate = Util.startDate.getText().toString();
                    endDate = Util.endDate.getText().toString();
                    alertDialog.dismiss();
                    loadSchedules(startDate, endDate);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        else if(id == R.id.vouchers){
            Intent intent = new Intent(context, VouchersActivity.class);
            startActivity(intent);
        }

        // Every branch, handled or not, returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }
}
