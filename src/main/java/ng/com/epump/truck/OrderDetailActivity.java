/*
 * Shows one delivery schedule from the shared Constants.SCHEDULE field on a map with the driver's
 * and the destination's positions, and moves that schedule from start of journey, to arrival, to
 * filling. onCreate wires the buttons, onResume reads the schedule and sets labels through
 * setOrderStatus, and two seconds after the first onStart the map is created, location updates
 * begin and the map-ready callback places the destination marker. Each location result moves the
 * driver marker, draws the route once, refreshes the ETA on a worker thread and may send a
 * pre-arrival notice. The fill button then sends the start request when the schedule is Assigned,
 * sends the arrival notice when it is Processing but not arrived, and opens the fill screen after
 * arrival. The fields eta, currentLocation and clientLocation are written by map, location and
 * worker-thread callbacks and read by the button handlers.
 */
package ng.com.epump.truck;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.DirectionsStep;
import com.google.maps.model.Duration;
import com.google.maps.model.EncodedPolyline;
import com.google.maps.model.TravelMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.ArrivalNotificationModel;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.DistanceFromLocation;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.DriverLocationModel;
import ng.com.epump.truck.model.NotificationState;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.ScheduleRunType;
import ng.com.epump.truck.model.ScheduleState;
import ng.com.epump.truck.model.ScheduleType;
import ng.com.epump.truck.model.StartJourneyModel;
import ng.com.epump.truck.model.Util;

/**
 * Lifecycle calls are passed on to the MapView by hand, and each one checks it for null, since the
 * view is only looked up in the delayed setup posted from onStart.
 */
public class OrderDetailActivity extends AppCompatActivity {

    private MapView mapView;
    private GoogleMap googleMap;
    private TextView txtDate;
    private TextView txtDescription;
    private Schedule schedule;
    private TextView txtVolume;
    private TextView txtRunType;
    private TextView txtAddress;
    /**
     * Driver marker, made on the first location result that arrives after the map is ready and
     * only moved after that.
     */
    private Marker marker;
    private TextView txtVoucher;

    private Button btnFill;
    private Button btnNavigate;
    private Button btnCall;

    /**
     * Both the client and the callback are replaced on every setUpLocationUpdates call; onPause
     * removes whichever pair is current.
     */
    private FusedLocationProviderClient locationProviderClient;
    private LocationCallback locationCallback;
    private Activity activity;
    private Context context;
    /**
     * Set once the route lookup thread has been started, so the route is requested at most once
     * per activity.
     */
    private boolean polyLineDrawn = false;
    /**
     * Latest fix from the fused provider; null until the first location result.
     */
    private Location currentLocation;
    /**
     * Destination point, set by getClientLocation once the map is ready; stays null if it can't be
     * resolved, which also stops the route, the ETA and navigation.
     */
    private LatLng clientLocation;
    /**
     * Driving minutes to the destination. It stays 0 until a lookup succeeds, and the button
     * handlers treat 0 or less as not known yet.
     */
    int eta = 0;
    /**
     * Destination fields copied from the schedule; a null or 0 latitude makes getClientLocation
     * geocode the address text instead.
     */
    Double latitude = null;
    Double longitude = null;
    String address = "";
    String state = "";
    private Dialog loader;
    private BranchPresenter presenter;
    private DriverDetail driverDetail;
    private AlertDialog alert;
    private SharedPreferences settings;
    /**
     * Kept so the delayed map setup can pass the saved state to MapView.onCreate after onCreate
     * has returned.
     */
    Bundle msavedInstanceState;
    String role = "";
    /**
     * The request codes tell onRequestPermissionsResult which request a result answers: the map's
     * my-location layer, location updates, or a call.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final int LOCATION_UPDATES_PERMISSION_REQUEST_CODE = 2;
    private static final int PHONE_PERMISSION_REQUEST_CODE = 3;
    /**
     * Created on the main thread, so posted runnables run there; onDestroy clears its queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.msavedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_order_detail);
        activity = this;
        context = this;
        // Private preferences that hold the driver detail as JSON and the role string.
        settings = getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        loader = Util.loader("Starting Journey...", activity);
        presenter = new BranchPresenter(activity);
        txtDate = findViewById(R.id.txtDate);
        txtRunType = findViewById(R.id.txtRunType);
        txtVolume = findViewById(R.id.txtVolume);
        txtDescription = findViewById(R.id.txtDescription);
        txtAddress = findViewById(R.id.txtAddress);
        txtVoucher = findViewById(R.id.txtVoucher);
        // The "{}" default makes Gson build a DriverDetail with default fields, so driverDetail is
        // not null even when nothing was stored.
        driverDetail = new Gson().fromJson(settings.getString("DRIVER_DETAIL", "{}"), DriverDetail.class);

        // Read only by onBackPressed to choose which list screen to return to.
        role = settings.getString("ROLE", "");

        btnCall = findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasPermission reports true below Android M, so older devices call straight away.
                boolean hasPhonePermission = hasPermission(Manifest.permission.CALL_PHONE);
                if (hasPhonePermission) {
                    callClient();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The answer arrives in onRequestPermissionsResult, which calls callClient if
                    // the first result is a grant.
                    activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PHONE_PERMISSION_REQUEST_CODE);
                }
            }
        });
        btnFill = findViewById(R.id.btnFill);
        btnFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ordinals index the enums directly here, without the clamp that setOrderStatus
                // applies.
                ScheduleState state = ScheduleState.values()[schedule.getScheduleState()];
                ScheduleType type = ScheduleType.values()[schedule.getScheduleType()];
                if (state == ScheduleState.Processing) {
                    // The arrived flag is set by the success dialog in notifyArrival.
                    if (schedule.isArrived()) {
                        if (type == ScheduleType.Primary) {
                            Intent fillIntent = new Intent(context, ScheduleFulfilmentActivity.class);
                            startActivity(fillIntent);
                            finish();
                        } else {
                            // Sets the shared Constants fields as well as intent extras before
                            // opening the sales pump screen; CLEAR_TOP reuses an instance already
                            // in the task and closes the screens above it.
                            Constants.ACTION = "sales";
                            Constants.METHOD = "terminal_override";
                            Intent fillIntent = new Intent(context, SalesPumpActivity.class);
                            fillIntent.putExtra("action", "sales");
                            fillIntent.putExtra("method", "voucher");
                            fillIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(fillIntent);
                            finish();
                        }
                    } else {
                        // Here the button reads Arrived, so a press sends the arrival notice;
                        // notifyArrival does nothing if the schedule is already marked arrived.
                        notifyArrival();
                    }

                } else if (state == ScheduleState.Assigned) {
                    StartJourneyModel journeyModel = new StartJourneyModel();
                    DistanceFromLocation model;
                    long distance = 0;
                    // The lookup runs only when no ETA is known yet. It waits on the network on
                    // the UI thread through getDurationForRoute; for example, a 1,500 s route sets
                    // eta to 25.
                    if (eta <= 0 && currentLocation != null && clientLocation != null) {
                        String origin = String.format("%s, %s", currentLocation.getLatitude(), currentLocation.getLongitude());
                        String destination = String.format("%s, %s", clientLocation.latitude, clientLocation.longitude);
                        model = getDurationForRoute(origin, destination);
                        if (model != null) {
                            eta = (int) model.getTime();
                            distance = model.getDistanceInMeters();
                        }
                        // Coordinates are set only in this branch, so when eta was already above 0
                        // the request carries no coordinates and a distance of 0.
                        journeyModel.setLatitude(currentLocation.getLatitude());
                        journeyModel.setLongitude(currentLocation.getLongitude());
                    }

                    Calendar cal = Calendar.getInstance();
                    // The Date named eta on the next line hides the field only from that point on,
                    // so this add still reads the int minutes; eta 25 gives a time 25 minutes from
                    // now, and eta 0 gives the current time.
                    cal.add(Calendar.MINUTE, eta);
                    Date eta = cal.getTime();
                    journeyModel.setDistance(distance);
                    journeyModel.setEta(Util.parseDate(eta, "MM-dd-yyyy hh:mm a"));
                    // The message type is sent as the enum's ordinal.
                    journeyModel.setMessageType(NotificationState.StartTrip.ordinal());
                    // A fresh loader is built for each press and dismissed in both callbacks
                    // below.
                    loader = Util.loader("Starting Journey...", activity);
                    loader.show();
                    presenter.startScheduleProcessing(schedule.getId(), journeyModel, new Callbacks.OnRequestComplete() {
                        @Override
                        public void onSuccess() {
                            loader.dismiss();
                            alert = Util.alert("Success", "Journey Started", activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The state only moves to Processing after the success dialog
                                    // is closed; schedule is the same object as
                                    // Constants.SCHEDULE, so the next onResume sees Processing
                                    // too.
                                    alert.dismiss();
                                    schedule.setScheduleState(ScheduleState.Processing.ordinal());
                                    btnFill.setText("Arrived");
                                }
                            }, true);
                        }

                        @Override
                        public void onError(String message, String error) {
                            // On error the schedule stays Assigned, so the driver can press Start
                            // Journey again.
                            loader.dismiss();
                            alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                }
                            }, false);
                        }
                    });
                }
            }
        });

        btnNavigate = findViewById(R.id.btnNavigate);
        btnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clientLocation != null) {
                    try {
                        // Asks for turn-by-turn navigation to the destination; setPackage limits
                        // it to the Google Maps app, and if that app is missing startActivity
                        // throws ActivityNotFoundException, which is swallowed, so the press does
                        // nothing.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + clientLocation.latitude + ", " + clientLocation.longitude);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    } catch (Exception ignored) {

                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map and location updates are set up 2000 ms after the first onStart, so mapView and
        // googleMap stay null until then. Every use of them elsewhere has to allow for that.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Later starts leave the map as it is and onResume restarts the updates; a screen
                // that is closing, such as one onResume closed for want of a schedule, sets up
                // nothing.
                if (mapView != null || isFinishing()) return;
                mapView = findViewById(R.id.mapView);

                // Uses the bundle saved in onCreate, because this runs after onCreate has
                // returned.
                mapView.onCreate(msavedInstanceState);
                // The activity's own onResume has already run by now, so the map is resumed here
                // by hand; later resumes go through onResume.
                mapView.onResume();

                // Started before getMapAsync, so results that come before the map is ready give no
                // marker and no camera move, because googleMap is still null.
                setUpLocationUpdates();

                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        OrderDetailActivity.this.googleMap = googleMap;

                        // Must follow the assignment above, since getClientLocation adds its
                        // marker to googleMap.
                        getClientLocation();

                        boolean hasLocationPermission = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        if (hasLocationPermission) {
                            OrderDetailActivity.this.googleMap.setMyLocationEnabled(true);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Answered with code 1; on a grant onRequestPermissionsResult turns
                            // the my-location layer on.
                            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                        }

                    }
                });
            }
        }, 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no schedule in the shared field there is nothing to show; the base onBackPressed
        // just closes the screen, skipping this class's override that opens a list screen.
        if (Constants.SCHEDULE == null) {
            super.onBackPressed();
            return;
        }
        // The schedule is re-read on every resume, so changes made to Constants.SCHEDULE elsewhere
        // show up here.
        schedule = Constants.SCHEDULE;
        // The server date is converted by Util.csDateToJava and shown as weekday, day, short month
        // and year.
        txtDate.setText(Util.parseDate(Util.csDateToJava(schedule.getScheduleDate()), "EEE dd MMM, yyyy"));

        txtDescription.setText(schedule.getDescription());
        txtVolume.setText(String.format("%s litres", schedule.getProductVolume()));

        // Runs on every resume; on the first one googleMap is still null, so only the map gesture
        // lock is skipped.
        setOrderStatus();


        // Only after the delayed setup; a new client and callback replace the pair that onPause
        // removed.
        if (mapView != null) {
            mapView.onResume();
            setUpLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        // Stopping updates also stops the ETA refresh and pre-arrival checks, since both are
        // started from the callback.
        if (locationProviderClient != null && locationCallback != null)
            locationProviderClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the map setup if the screen is destroyed within the 2000 ms delay, so it never
        // runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (mapView != null)
            mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    private boolean hasPermission(String permission) {
        // Before Android M, permissions are granted at install, so true is returned.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            hasPermission = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission and its result are checked; the code 1 request lists fine
        // location first, so that is the one checked.
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String permission = permissions[0];
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
                    // Code 1 is only requested from onMapReady, so googleMap is set by this point.
                    googleMap.setMyLocationEnabled(true);
                } else if (requestCode == LOCATION_UPDATES_PERMISSION_REQUEST_CODE) {
                    // Same request as startLocationUpdates: a 300000 ms (5 min) interval, at most
                    // one result per 120000 ms (2 min), high accuracy.
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(300000L);
                    locationRequest.setFastestInterval(120000L);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }

            } else if (permission.equals(Manifest.permission.CALL_PHONE) && requestCode == PHONE_PERMISSION_REQUEST_CODE) {
                callClient();
            }
        }
    }

    private void setUpLocationUpdates() {

        // A new client is made on each call; onPause removes updates only from the latest one.
        locationProviderClient = LocationServices.getFusedLocationProviderClient(context);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first location of a batch is used; with a 2 to 5 minute interval a
                // batch usually holds one.
                currentLocation = locationResult.getLocations().get(0);
                LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                // While googleMap is null no marker is made, so the bitmap is rebuilt and the add
                // retried on each later result.
                if (marker == null) {
                    Drawable circleDrawable = ContextCompat.getDrawable(context, R.drawable.green_round_location_on_48);
                    if (circleDrawable != null) {
                        // BitmapDescriptorFactory.fromBitmap needs a Bitmap, so the drawable is
                        // drawn at its own size onto a canvas backed by one.
                        Bitmap markerIcon = Bitmap.createBitmap(circleDrawable.getIntrinsicWidth(), circleDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(markerIcon);
                        circleDrawable.setBounds(0, 0, circleDrawable.getIntrinsicWidth(), circleDrawable.getIntrinsicHeight());
                        circleDrawable.draw(canvas);
                        if (googleMap != null) {
                            marker = googleMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title("")
                                    .snippet("")
                                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                            );
                        }
                    }

                } else {
                    marker.setPosition(latLng);
                }
                // The camera follows the driver at zoom 15 on every result.
                CameraPosition cpos = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(15f)
                        .build();
                if (googleMap != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cpos));
                    if (currentLocation != null && clientLocation != null) {
                        String origin = String.format("%s, %s", currentLocation.getLatitude(), currentLocation.getLongitude());
                        String destination = String.format("%s, %s", clientLocation.latitude, clientLocation.longitude);
                        // The flag is set before the thread starts and never cleared, so a failed
                        // route lookup is not tried again.
                        if (!polyLineDrawn) {
                            polyLineDrawn = true;
                            new Thread() {
                                @Override
                                public void run() {
                                    // getDirections blocks on the network, so it runs off the main
                                    // thread and posts the polyline back itself.
                                    getDirections(origin, destination);
                                }
                            }.start();
                        }
                        // The ETA is refreshed on every location result, on a thread of its own
                        // as the lookup waits on a network call, so by the next button press eta
                        // is usually above 0 and the start and arrival paths skip their own
                        // lookup.
                        new Thread() {
                            @Override
                            public void run() {
                                DistanceFromLocation model = getDurationForRoute(origin, destination);
                                if (model != null) {
                                    eta = (int) model.getTime();
                                }
                                // A threshold of 0 or less turns the notice off. With 30, an eta
                                // from 25 to 30 sends it, while 24 or 31 does not.
                                if (schedule.getNotifyInMinutes() > 0) {
                                    // notify once the truck is within the last five minutes before the notify threshold
                                    if (eta > -1 && eta <= schedule.getNotifyInMinutes() && eta >= schedule.getNotifyInMinutes() - 5) {
                                        // notifyMinsAway checks isNotificationSent, so later
                                        // results inside the window send no second notice.
                                        notifyMinsAway();
                                    }
                                }
                            }
                        }.start();
                    }
                }
            }
        };
        // Either starts updates now or asks for permission first; a grant then starts them from
        // onRequestPermissionsResult.
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        // Without fine location, code 2 is requested and nothing is started here.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_UPDATES_PERMISSION_REQUEST_CODE);
        } else {
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(300000L);
            locationRequest.setFastestInterval(120000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    public LatLng getLocationFromAddress(String strAddress) {

        // getFromLocationName waits on the network; here it is reached from the main thread
        // through getClientLocation.
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;

        try {
            // Up to five matches are asked for, but only the first is used.
            address = coder.getFromLocationName(strAddress, 5);
            // A null list returns null; an empty list throws at get(0) and is caught, as is an
            // IOException, so both also return null.
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            location.getLatitude();
            location.getLongitude();

            p1 = new LatLng(location.getLatitude(), location.getLongitude());

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return p1;
    }

    void getClientLocation() {
        // The destination uses the red drawable and the driver the green one.
        Drawable circleDrawable = ContextCompat.getDrawable(context, R.drawable.red_round_location_on_48);
        // Returning here leaves clientLocation null, so no route, ETA or navigation follows.
        if (circleDrawable == null) {
            return;
        }
        final Bitmap markerIcon = Bitmap.createBitmap(circleDrawable.getIntrinsicWidth(), circleDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerIcon);
        circleDrawable.setBounds(0, 0, circleDrawable.getIntrinsicWidth(), circleDrawable.getIntrinsicHeight());
        circleDrawable.draw(canvas);

        // Copies the destination into fields, which the runnable below reads.
        if (schedule.getScheduleDestination() != null) {
            Schedule.Destination destination = schedule.getScheduleDestination();
            latitude = destination.getLatitude();
            longitude = destination.getLongitude();
            address = destination.getAddress();
            state = destination.getState();
        }
        // An address A and state S give "A, S"; with no destination both are empty and the text is
        // just ", ".
        address = address + ", " + state;

        // The label reads "name - address, state" and is only set when a destination exists.
        if (schedule.getScheduleDestination() != null)
            txtAddress.setText(String.format("%s - %s", schedule.getScheduleDestination().getName(), address));

        // Called from onMapReady on the main thread, so runOnUiThread runs this at once rather
        // than later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A latitude of 0 counts as missing, so the address text is geocoded instead.
                if (latitude == null || latitude == 0) {
                    clientLocation = getLocationFromAddress(address);
                } else {
                    clientLocation = new LatLng(latitude, longitude);
                }
                if (clientLocation != null) {
                    // This marker is not kept in a field and never moves.
                    googleMap.addMarker(new MarkerOptions()
                            .position(clientLocation)
                            .title("")
                            .snippet("")
                            .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
                    );
                }
            }
        });
    }

    /**
     * Runs on a worker thread started by the location callback; await blocks until the Directions
     * API answers.
     */
    void getDirections(String origin, String destination) {
        List<LatLng> points = new ArrayList<>();
        GeoApiContext geoApiContext = DirectionsClient.context();
        DirectionsApiRequest request = DirectionsApi.getDirections(geoApiContext, origin, destination);
        DirectionsResult result = null;
        try {
            result = request.await();
            // Only the first route is drawn, with all of its legs in order.
            if (result.routes != null && result.routes.length > 0) {
                DirectionsRoute route = result.routes[0];
                if (route.legs != null) {
                    for (int i = 0; i < route.legs.length; i++) {
                        DirectionsLeg leg = route.legs[i];
                        if (leg.steps != null) {
                            for (int j = 0; j < leg.steps.length; j++) {
                                DirectionsStep step = leg.steps[j];
                                // A step with sub-steps contributes their polylines in place of
                                // its own, so its path is not added twice.
                                if (step.steps != null && step.steps.length > 0) {
                                    for (int k = 0; k < step.steps.length; k++) {
                                        DirectionsStep subStep = step.steps[k];
                                        EncodedPolyline subPolyline = subStep.polyline;
                                        if (subPolyline != null) {
                                            List<com.google.maps.model.LatLng> latLngList = subPolyline.decodePath();
                                            for (com.google.maps.model.LatLng latLng : latLngList) {
                                                LatLng currentLatLng = new LatLng(
                                                        latLng.lat,
                                                        latLng.lng);
                                                points.add(currentLatLng);
                                            }
                                        }
                                    }
                                } else {
                                    EncodedPolyline polyline = step.polyline;
                                    if (polyline != null) {
                                        List<com.google.maps.model.LatLng> latLngList = polyline.decodePath();
                                        for (com.google.maps.model.LatLng latLng : latLngList) {
                                            LatLng currentLatLng = new LatLng(
                                                    latLng.lat,
                                                    latLng.lng);
                                            points.add(currentLatLng);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Points gathered before an exception are still drawn below.
            e.printStackTrace();
        }
        // Nothing is drawn when no points were decoded.
        if (points.size() > 0) {
            // Drawn in the primary colour, 10 pixels wide.
            final PolylineOptions opts = new PolylineOptions().addAll(points).color(ContextCompat.getColor(context, R.color.colorPrimary)).width(10);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Map objects must be changed on the main thread, so the add is posted there.
                    googleMap.addPolyline(opts);
                }
            });
        }
    }

    /**
     * Blocking driving-route lookup that reads only the first route's first leg. The request runs
     * on a thread of its own, as the UI thread may not use the network, and the caller waits for
     * it. Minutes come from integer division, so 359 s gives 5. Any exception, including a result
     * with no routes, returns null.
     */
    public DistanceFromLocation getDurationForRoute(String origin, String destination) {
        DirectionsLeg leg = null;
        DistanceFromLocation model = null;
        GeoApiContext geoApiContext = DirectionsClient.context();
        try {
            FutureTask<DirectionsResult> request = new FutureTask<>(() -> DirectionsApi.newRequest(geoApiContext)
                    .mode(TravelMode.DRIVING)
                    .origin(origin)
                    .destination(destination)
                    .await());
            new Thread(request).start();
            // get blocks the caller until the worker finishes; callers include the button handlers
            // on the UI thread and the location worker threads.
            DirectionsResult results = request.get();
            // The request has no waypoints, so the first leg covers the whole trip.
            leg = results.routes[0].legs[0];
            Duration duration = leg.duration;
            model = new DistanceFromLocation();
            model.setTime(duration.inSeconds / 60);
            // The distance is the first leg's length in metres, as the API gives it.
            model.setDistanceInMeters(leg.distance.inMeters);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return model;
    }

    void callClient() {
        // ACTION_CALL dials without asking the user and needs CALL_PHONE; both callers run only
        // after that permission is held or just granted.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + schedule.getScheduleDestination().getPhone()));
        startActivity(intent);
    }

    void setOrderStatus() {

        // The voucher pin shows only for an arrived Secondary PickUp schedule that has a non-empty
        // pin.
        if (schedule.isArrived()
                && schedule.getScheduleType() == ScheduleType.Secondary.ordinal()
                && schedule.getScheduleRunType() == ScheduleRunType.PickUp.ordinal()
                && schedule.getVoucherPin() != null && !schedule.getVoucherPin().isEmpty()
        ) {
            txtVoucher.setVisibility(View.VISIBLE);
            txtVoucher.setText(schedule.getVoucherPin());
        } else {
            txtVoucher.setVisibility(View.GONE);
        }
        ScheduleState state;
        int order = schedule.getScheduleState();
        // An ordinal at or beyond the enum's size is mapped to its last value instead of indexing
        // past the end.
        if (ScheduleState.values().length <= schedule.getScheduleState())
            order = ScheduleState.values().length - 1;
        state = ScheduleState.values()[order];
        switch (state) {
            case Assigned:
            case Processing:
                // These labels match what the fill button's click handler does in each state and
                // arrival case.
                if (state == ScheduleState.Assigned) {
                    btnFill.setText("Start Journey");
                } else if (state == ScheduleState.Processing) {
                    if (schedule.isArrived()) {
                        if (schedule.getScheduleRunType() == ScheduleRunType.PickUp.ordinal()) {
                            btnFill.setText("Record Fill");
                        } else {
                            btnFill.setText("Start Fill");
                        }
                    } else {
                        btnFill.setText("Arrived");
                    }
                }
                btnCall.setVisibility(View.VISIBLE);
                btnNavigate.setVisibility(View.VISIBLE);

                // For PickUp, Primary always shows the fill button, and Secondary hides it once
                // arrived; a Secondary one not yet arrived keeps its current visibility.
                if (schedule.getScheduleRunType() == ScheduleRunType.PickUp.ordinal()) {
                    if (schedule.getScheduleType() == ScheduleType.Primary.ordinal())
                        btnFill.setVisibility(View.VISIBLE);
                    else {
                        if (schedule.isArrived()) {
                            btnFill.setVisibility(View.GONE);
                        }
                    }
                    txtRunType.setText(ScheduleRunType.PickUp.name());
                    if (schedule.getScheduleType() == ScheduleType.Primary.ordinal()) {
                        // The call label depends on schedule type and run type; callClient dials
                        // the destination phone in every case.
                        btnCall.setText("Call Depot");
                    } else {
                        btnCall.setText("Call RDC");
                    }
                } else if (schedule.getScheduleRunType() == ScheduleRunType.DropOff.ordinal()) {
                    btnFill.setVisibility(View.VISIBLE);
                    txtRunType.setText(ScheduleRunType.DropOff.name());
                    if (schedule.getScheduleType() == ScheduleType.Primary.ordinal()) {
                        btnCall.setText("Call RDC");
                    } else {
                        btnCall.setText("Call Client");
                    }
                }
                break;
            case Cancelled:
            case Disputed:
            case Fulfilled:
            case UnFulFilled:
                // Terminal states hide every action; for DropOff or PickUp the run type label is
                // still set below.
                btnFill.setVisibility(View.GONE);
                btnNavigate.setVisibility(View.GONE);
                btnCall.setVisibility(View.GONE);
                // googleMap is still null on the first resume, so gestures are only locked on a
                // later resume.
                if (googleMap != null)
                    googleMap.getUiSettings().setAllGesturesEnabled(false);

                if (schedule.getScheduleRunType() == ScheduleRunType.PickUp.ordinal()) {
                    txtRunType.setText(ScheduleRunType.PickUp.name());
                    // The call text is set although the button is hidden in these states.
                    btnCall.setText("Call RDC");
                } else if (schedule.getScheduleRunType() == ScheduleRunType.DropOff.ordinal()) {
                    txtRunType.setText(ScheduleRunType.DropOff.name());
                    btnCall.setText("Call Client");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent previous;
        // The role is compared ignoring case; any other value, including the empty default, goes
        // to TruckScheduleActivity.
        if (role.equalsIgnoreCase("AxCTruckDriver"))
            previous = new Intent(context, ScheduleActivity.class);
        else previous = new Intent(context, TruckScheduleActivity.class);

        // Opens the list screen and closes this one instead of just popping back.
        startActivity(previous);
        finish();
    }

    /**
     * Sends the coordinates through the presenter; both outcomes are ignored.
     */
    void updateDriverLocation(double latitude, double longitude) {

        DriverLocationModel model = new DriverLocationModel();
        model.setLatitude(latitude);
        model.setLongitude(longitude);
        presenter.updateDriverLocation(model, new Callbacks.OnRequestComplete() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String title, String message) {

            }
        });
    }

    boolean truckArrived() {
        boolean arrived = false;
        // Each call adds another 50 m red-outlined circle around the destination, and its centre
        // and radius are used for the test below.
        Circle circle = googleMap.addCircle(new CircleOptions()
                .center(new LatLng(clientLocation.latitude, clientLocation.longitude))
                .radius(50)
                .strokeColor(Color.RED));
        // distanceBetween writes the distance in metres to index 0 and the initial bearing to
        // index 1, so the array needs two slots.
        float[] distance = new float[2];

        Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                circle.getCenter().latitude, circle.getCenter().longitude, distance);

        // For example, 42 m is arrived and 60 m is not; exactly 50 m counts as arrived.
        if (distance[0] <= circle.getRadius())
            arrived = true;
        return arrived;
    }

    void notifyMinsAway() {
        // The flag is set before the request and cleared on error, so a failed notice is sent
        // again on a later location result that is still inside the window.
        if (!schedule.isNotificationSent()) {
            schedule.setNotificationSent(true);
            ArrivalNotificationModel model = new ArrivalNotificationModel();
            model.setMessageType(NotificationState.PreArrival.ordinal());
            model.setScheduleId(schedule.getId());
            // The arrival time sent is the current time in the same pattern used for ETAs.
            model.setArrivalTime(Util.parseDate(new Date(), "MM-dd-yyyy hh:mm a"));
            // The company id comes from the driver detail loaded from preferences in onCreate.
            presenter.arrivalNotification(driverDetail.getCompanyId(), model, new Callbacks.OnRequestComplete() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(String title, String message) {
                    schedule.setNotificationSent(false);
                }
            });
        }
    }

    void notifyArrival() {
        if (!schedule.isArrived()) {
            // Set before sending and cleared in onError; the arrived flag itself only changes when
            // the success dialog is closed.
            schedule.setArrivalNotificationSent(true);
            loader = Util.loader("Sending arrival notification...", activity);
            loader.show();
            ArrivalNotificationModel model = new ArrivalNotificationModel();
            model.setMessageType(NotificationState.Arrival.ordinal());
            model.setScheduleId(schedule.getId());

            // The distance is sent as text, and stays empty unless the lookup below runs and
            // succeeds.
            String distance = "";

            DistanceFromLocation distanceModel;
            // Same ETA lookup as the start-journey path: it runs only when eta is 0 or less, and
            // it waits on the network on the UI thread.
            if (eta <= 0 && currentLocation != null && clientLocation != null) {
                String origin = String.format("%s, %s", currentLocation.getLatitude(), currentLocation.getLongitude());
                String destination = String.format("%s, %s", clientLocation.latitude, clientLocation.longitude);

                distanceModel = getDurationForRoute(origin, destination);
                if (distanceModel != null) {
                    eta = (int) distanceModel.getTime();
                    distance = String.valueOf(distanceModel.getDistanceInMeters());
                }


                model.setLatitude(currentLocation.getLatitude());
                model.setLongitude(currentLocation.getLongitude());
            }

            // As in the start-journey path, cal.add reads the int field, since the Date named eta
            // is declared after it.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, eta);
            Date eta = cal.getTime();
            model.setDistance(distance);
            model.setEta(Util.parseDate(eta, "MM-dd-yyyy hh:mm a"));
            model.setArrivalTime(Util.parseDate(new Date(), "MM-dd-yyyy hh:mm a"));

            presenter.arrivalNotification(driverDetail.getCompanyId(), model, new Callbacks.OnRequestComplete() {
                @Override
                public void onSuccess() {
                    loader.dismiss();
                    alert = Util.alert("Success", "Arrival notified", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            // Marking arrived and running setOrderStatus turns the button into
                            // Record Fill or Start Fill, and for a Secondary PickUp hides it and
                            // shows the voucher.
                            schedule.setArrived(true);
                            setOrderStatus();
                        }
                    }, true);
                }

                @Override
                public void onError(String message, String error) {
                    loader.dismiss();
                    // Both flags are reset, so pressing Arrived again sends the notice once more.
                    schedule.setArrivalNotificationSent(false);
                    schedule.setArrived(false);

                    alert = Util.alert("Error", message, activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    }, false);
                }
            });
        }
    }
}
