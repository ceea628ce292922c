/*
 * Walks the fleet app's driver and supervisor screens under Robolectric against a BackendServer,
 * with Play services' location and map classes shadowed by PlayServices and a MediaStore provider
 * registered. Setup points the app's and DirectionsClient's base URLs at the server, grants
 * location, storage and camera permissions and opens the credentialFile preferences the screens
 * write to. Tests sign in through Station.login and follow each started intent by building the
 * named activity with open. alert, sign and row act as a user reading dialogs, signing pads and
 * tapping list rows. Many tests edit the server's schedule rows directly and set the static
 * Constants.SCHEDULE, which the trip screens read.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import ng.com.epump.truck.Service.UploadTransactionService;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Util;
import standin.backend.BackendServer;
import standin.media.MediaStoreProvider;
import standin.play.PlayServices;

/** The truck driver's and the supervisor's screens against the backend, Play services and media store stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServices.ShadowLocationServices.class, PlayServices.ShadowMapView.class, PlayServices.ShadowGoogleMap.class,
        PlayServices.ShadowMarker.class, PlayServices.ShadowCircle.class, PlayServices.ShadowUiSettings.class,
        PlayServices.ShadowCameraUpdateFactory.class, PlayServices.ShadowBitmapDescriptorFactory.class})
public class DriverFlowTest {
    static final String S1 = "5c4ed01e-0000-4000-8000-000000000001";
    BackendServer server;
    SharedPreferences settings;

    @Before
    public void start() {
        PlayServices.pin(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        Constants.BASE_URL = server.url();
        // Directions requests go to the same server, which answers the route and ETA queries that
        // the schedule and trip screens make.
        DirectionsClient.BASE_URL = server.url();
        DirectionsClient.API_KEY = "AIzaStandIn";
        // Registered so that MediaStore calls resolve to MediaStoreProvider during the test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The preferences file where the app keeps its token, driver detail, pumps and queued
        // fulfilments, as the tests below read them back.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Logs in through the login screen and opens the screen it leads to. */
    Activity login(String email, String password) throws InterruptedException {
        // Station.login returns an activity whose next started intent is the screen that follows
        // sign-in, and that screen is built and returned.
        return open(Station.login(email, password));
    }

    static <T extends Activity> T open(Activity from) {
        // Only the next started intent is taken, so it must be the one the preceding action
        // started. Its class is loaded by name and built through setup with that intent, so its
        // extras reach the new activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The alert showing now, once it has the title; its positive button is pressed when press is true. */
    static AlertDialog alert(String title, boolean press) throws InterruptedException {
        // Waits until the top dialog is a showing AlertDialog with this exact title, so an earlier
        // alert still on screen is not taken for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog(), androidx.appcompat.R.id.alertTitle)));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        if (press) alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return alert;
    }

    static String text(Dialog d, int id) {
        TextView v = d.findViewById(id);
        // Returns null when the dialog has no view with that id, which the title check above
        // counts as no match.
        return v == null ? null : v.getText().toString();
    }

    // This is the server's stored row, so properties a test adds to it change what the server
    // holds.
    JsonObject schedule(String id) {
        return server.find("schedules", "id", id);
    }

    static byte[] signature() {
        // Encodes a blank 40 by 20 bitmap as PNG bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Returns what a SignatureActivity signed by the user hands back for the request the click started. */
    static void sign(Activity form, int imageView) {
        // The click starts SignatureActivity for a result, and its request intent is used to build
        // the pad, so the result is matched back to that request.
        form.findViewById(imageView).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, request).setup().get();
        View view = pad.findViewById(R.id.signatureView);
        long t = SystemClock.uptimeMillis();
        // A down event and a move event draw a stroke on the pad, so saving has a signature to
        // return.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 12, 0));
        pad.findViewById(R.id.btnSave).performClick();
        assertTrue(pad.isFinishing());
        // The pad's own result code and intent are delivered to the form as if the system returned
        // them.
        shadowOf(form).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    static View row(RecyclerView list, String volume) {
        // A RecyclerView creates row views only when laid out, so the list is measured and laid
        // out at 480 by 4000 pixels, a tall area that binds many rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.txtVolume)).getText().toString().equals(volume)) return list.getChildAt(i);
        throw new AssertionError("no row " + volume);
    }

    @Test
    public void driversDayFromScheduleToFulfilment() throws Exception {
        // The location is set before login so the schedule list has a position to work out ETAs
        // from.
        PlayServices.setLocation(6.52, 3.38);
        ScheduleActivity home = (ScheduleActivity) login("driver@fleet.test", "driver123");
        // Signing in as a driver starts the service that uploads queued fulfilments.
        assertEquals(UploadTransactionService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        TextView count = home.findViewById(R.id.txtOrderCount);
        await(() -> count.getText().toString().equals("4"));
        RecyclerView list = home.findViewById(R.id.recyclerOrder);
        // ETAs come from the Directions path of the stand-in: 6.52,3.38 -> 6.45,3.40 is about 10 km, 15 minutes
        await(() -> ((TextView) row(list, "33000.0 litres").findViewById(R.id.txtETA)).getText().toString().equals("ETA:  15 mins"));
        // After login the driver's pumps are stored in the preferences.
        assertTrue(settings.getString("PUMPS", "").contains("EPG-T1-0001"));

        row(list, "33000.0 litres").performClick();
        OrderDetailActivity trip = open(home);
        // Two seconds of main-looper time let the trip screen set up its map before its markers
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first marker is the destination, whose latitude of 6.45 is checked below.
        await(() -> PlayServices.map() != null && PlayServices.map().markers.size() == 1);
        PlayServices.setLocation(6.52, 3.38); // the next fix, now that the map is up
        await(() -> PlayServices.map().markers.size() == 2 && PlayServices.map().polylines.size() == 1
                && schedule(S1).get("notificationSent").getAsBoolean()); // 15 minutes away: the pre-arrival notice
        PlayServices.ShadowMarker destination = org.robolectric.shadow.api.Shadow.extract(PlayServices.map().markers.get(0));
        assertEquals(6.45, destination.position.latitude, 1e-9);
        assertEquals(6.52, PlayServices.map().cameraMoves.get(0).target.latitude, 1e-9);

        // One button steps through the trip. Start Journey puts the schedule in state 5, Arrived
        // marks it arrived, and Start Fill opens the fulfilment form.
        TextView fill = trip.findViewById(R.id.btnFill);
        assertEquals("Start Journey", fill.getText().toString());
        fill.performClick();
        alert("Success", true);
        assertEquals(5, schedule(S1).get("scheduleState").getAsInt());
        assertEquals("Arrived", fill.getText().toString());
        fill.performClick();
        alert("Success", true);
        assertTrue(schedule(S1).get("arrived").getAsBoolean());
        assertEquals("Start Fill", fill.getText().toString());
        fill.performClick();

        ScheduleFulfilmentActivity form = open(trip);
        sign(form, R.id.imgDriver);
        sign(form, R.id.imgManager);
        ((EditText) form.findViewById(R.id.txtVolume)).setText("33000");
        // The waybill numbers load asynchronously, so the selector is reopened until its list
        // holds both. Each try opens a new dialog, and the latest one is read.
        await(() -> {
            form.findViewById(R.id.wayBillSelector).performClick();
            ListView waybills = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
            return waybills.getAdapter().getCount() == 2;
        });
        ListView waybills = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // The second waybill is picked, so the stored fulfilment carries WB-1002.
        shadowOf(waybills).performItemClick(1);
        form.findViewById(R.id.btnSubmit).performClick();
        alert("Success", true);
        // Submitting puts the schedule in state 1 and stores a fulfilment with a non-empty manager
        // signature.
        assertEquals(1, schedule(S1).get("scheduleState").getAsInt());
        JsonObject done = server.find("fulfilments", "scheduleId", S1);
        assertEquals("WB-1002", done.get("waybillNo").getAsString());
        assertTrue(done.get("managerSignatureBytes").getAsInt() > 0);
        // After the success alert, the form goes back to the schedule list.
        assertEquals(ScheduleActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationGrantedOnTheDriversHomeGivesTheSchedulesTheirEta() throws Exception {
        // Location is denied at login, so any ETA must come from the grant and the permission
        // result delivered below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PlayServices.setLocation(6.52, 3.38);
        ScheduleActivity home = (ScheduleActivity) login("driver@fleet.test", "driver123");
        TextView count = home.findViewById(R.id.txtOrderCount);
        await(() -> count.getText().toString().equals("4"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand, since no system permission dialog answers under
        // Robolectric.
        home.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = home.findViewById(R.id.recyclerOrder);
        await(() -> ((TextView) row(list, "33000.0 litres").findViewById(R.id.txtETA)).getText().toString().equals("ETA:  15 mins"));
    }

    /** A fulfilment form for the schedule, whose trip is under way and has arrived. */
    ScheduleFulfilmentActivity form(String id, String waybill) throws InterruptedException {
        login("driver@fleet.test", "driver123");
        // The trip is put in progress and marked arrived on the server, as the trip steps would
        // leave it, so the server accepts the form's submit.
        schedule(id).addProperty("scheduleState", 5);
        schedule(id).addProperty("arrived", true);
        // The form reads its trip from Constants.SCHEDULE, so it is copied from the server's row
        // after those changes.
        Constants.SCHEDULE = new com.google.gson.Gson().fromJson(schedule(id), ng.com.epump.truck.model.Schedule.class);
        ScheduleFulfilmentActivity form = Robolectric.buildActivity(ScheduleFulfilmentActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txtVolume)).setText("32950");
        ((EditText) form.findViewById(R.id.txtWaybillNo)).setText(waybill);
        return form;
    }

    @Test
    public void fulfilmentSavedForLaterIsSentByTheUploadService() throws Exception {
        ScheduleFulfilmentActivity form = form(S1, "WB-1001");
        // Upload starts a camera request, and its result carries a bitmap under the data extra as
        // the waybill photo.
        form.findViewById(R.id.btnUpload).performClick(); // the waybill's photo
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        sign(form, R.id.imgDriver);
        sign(form, R.id.imgManager);
        // Save queues the fulfilment in SAVED_FULFILLMENTS instead of sending it. The schedule
        // therefore stays in state 5, and the queue is longer than an empty [] array.
        form.findViewById(R.id.btnSave).performClick();
        alert("Success", true);
        assertFalse(form.loader.isShowing());
        assertEquals(5, schedule(S1).get("scheduleState").getAsInt());
        assertTrue(settings.getString("SAVED_FULFILLMENTS", "[]").length() > 10);
        // a second one, saved with no photo
        String s2 = "5c4ed01e-0000-4000-8000-000000000002";
        ScheduleFulfilmentActivity second = form(s2, "WB-2001");
        sign(second, R.id.imgDriver);
        sign(second, R.id.imgManager);
        second.findViewById(R.id.btnSave).performClick();
        alert("Success", true);

        java.io.File media = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        // The number of files in the cache media folder before the upload, compared once the queue
        // is empty.
        int images = media.list().length;
        // Starting the service sends the queue, and the queue is emptied once both fulfilments are
        // accepted.
        Robolectric.buildService(UploadTransactionService.class).create().startCommand(0, 1);
        await(() -> settings.getString("SAVED_FULFILLMENTS", "").equals("[]"));
        assertEquals(images, media.list().length); // the images stored for the uploads are gone
        assertEquals(1, schedule(S1).get("scheduleState").getAsInt());
        // The first fulfilment arrives with its volume and photo bytes; the second, saved without
        // a photo, has none.
        assertEquals(32950.0, server.find("fulfilments", "scheduleId", S1).get("volumeProcessed").getAsDouble(), 0);
        assertTrue(server.find("fulfilments", "scheduleId", S1).get("primaryWaybillBytes").getAsInt() > 0);
        assertFalse(server.find("fulfilments", "scheduleId", s2).has("primaryWaybillBytes"));
    }

    @Test
    public void fulfilmentSavedWhileTheUploadIsUnderWayStaysQueued() throws Exception {
        ScheduleFulfilmentActivity later = form("5c4ed01e-0000-4000-8000-000000000002", "WB-2001");
        sign(later, R.id.imgDriver);
        sign(later, R.id.imgManager);
        later.findViewById(R.id.btnSave).performClick();
        alert("Success", true);
        // The queued S2 entry is set aside and the queue is cleared, so the service starts with
        // only S1 to send.
        String savedLater = settings.getString("SAVED_FULFILLMENTS", "");
        settings.edit().remove("SAVED_FULFILLMENTS").commit();
        ScheduleFulfilmentActivity form = form(S1, "WB-1001");
        sign(form, R.id.imgDriver);
        sign(form, R.id.imgManager);
        form.findViewById(R.id.btnSave).performClick();
        alert("Success", true);

        Robolectric.buildService(UploadTransactionService.class).create().startCommand(0, 1);
        // Polls for up to ten seconds until the server holds S1's fulfilment, that is, until the
        // upload has been received.
        for (int i = 0; i < 1000 && server.find("fulfilments", "scheduleId", S1) == null; i++) Thread.sleep(10);
        // the second one is saved while the first one's answer is on its way
        com.google.gson.JsonArray queue = BackendServer.GSON.fromJson(settings.getString("SAVED_FULFILLMENTS", ""), com.google.gson.JsonArray.class);
        // S2's entry is appended to the queue as it now stands, like a save made before the
        // service writes its result back.
        queue.addAll(BackendServer.GSON.fromJson(savedLater, com.google.gson.JsonArray.class));
        settings.edit().putString("SAVED_FULFILLMENTS", queue.toString()).commit();
        // The service must then remove only what it sent, leaving exactly the S2 entry.
        await(() -> settings.getString("SAVED_FULFILLMENTS", "").equals(savedLater));
    }

    @Test
    public void fulfilmentNeedsBothSignaturesAndShowsTheServersRefusal() throws Exception {
        ScheduleFulfilmentActivity form = form(S1, "WB-1001");
        // Without signatures, submit stops at a toast and nothing is sent.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Your signature is compulsory for the form to be submitted", ShadowToast.getTextOfLatestToast());

        schedule(S1).addProperty("scheduleState", 1); // fulfilled meanwhile
        sign(form, R.id.imgDriver);
        sign(form, R.id.imgManager);
        // With both signatures the submit reaches the server. The server's refusal is shown in an
        // Error alert, and no fulfilment is stored.
        form.findViewById(R.id.btnSubmit).performClick();
        AlertDialog error = alert("Error", false);
        assertEquals("Only a schedule in progress can be fulfilled.", text(error, android.R.id.message));
        assertEquals(null, server.find("fulfilments", "scheduleId", S1));
    }

    @Test
    public void fulfilmentOfALoneDecimalPointIsNeitherSentNorSaved() throws Exception {
        ScheduleFulfilmentActivity form = form(S1, "WB-1001");
        sign(form, R.id.imgDriver);
        sign(form, R.id.imgManager);
        ((EditText) form.findViewById(R.id.txtVolume)).setText(".");
        form.findViewById(R.id.btnSubmit).performClick();
        form.findViewById(R.id.btnSave).performClick();
        assertFalse(form.loader.isShowing());
        assertEquals("[]", settings.getString("SAVED_FULFILLMENTS", "[]"));
    }

    @Test
    public void supervisorSeesTheTrucksHeOversees() throws Exception {
        TruckScheduleActivity home = (TruckScheduleActivity) login("supervisor@fleet.test", "super123");
        ListView trucks = home.findViewById(R.id.listTrucks);
        // The supervisor's home lists two trucks, each entry starting with its plate and name.
        await(() -> trucks.getAdapter().getCount() == 2);
        assertTrue(trucks.getAdapter().getItem(0).toString().startsWith("LSD-201-XA - Tanker 1"));
        assertEquals("2", ((TextView) home.findViewById(R.id.txtTruckCount)).getText().toString());

        // a tap on a truck lists its schedules, which open as the driver's do
        shadowOf(trucks).performItemClick(0);
        RecyclerView list = home.findViewById(R.id.recyclerOrder);
        // Four schedules load for the first truck.
        await(() -> list.getAdapter().getItemCount() == 4);
        row(list, "5000.0 litres").performClick();
        // Tapping a row sets Constants.SCHEDULE to that schedule before the trip screen opens.
        assertEquals("5c4ed01e-0000-4000-8000-000000000002", Constants.SCHEDULE.getId().toString());
        assertTrue(open(home) instanceof OrderDetailActivity);
    }

    /** A driver signed in, whose driver detail has arrived, on trip S1. */
    ScheduleActivity driver() throws InterruptedException {
        ScheduleActivity home = (ScheduleActivity) login("driver@fleet.test", "driver123");
        // DRIVER_DETAIL is written once the driver detail arrives after login; screens built after
        // this point can read it.
        await(() -> settings.contains("DRIVER_DETAIL"));
        Constants.SCHEDULE = new com.google.gson.Gson().fromJson(schedule(S1), ng.com.epump.truck.model.Schedule.class);
        return home;
    }

    @Test
    public void arrivedSecondaryTripsGoToTheVoucherSaleOrShowThePin() throws Exception {
        driver();
        String s2 = "5c4ed01e-0000-4000-8000-000000000002", s3 = "5c4ed01e-0000-4000-8000-000000000003";
        schedule(s2).addProperty("scheduleState", 5);
        schedule(s2).addProperty("arrived", true);
        Constants.SCHEDULE = new com.google.gson.Gson().fromJson(schedule(s2), ng.com.epump.truck.model.Schedule.class);
        OrderDetailActivity dropOff = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        dropOff.findViewById(R.id.btnFill).performClick();
        Intent sale = shadowOf(dropOff).getNextStartedActivity();
        // For this arrived trip, the fill button starts SalesPumpActivity with method voucher.
        assertEquals(SalesPumpActivity.class.getName() + " voucher", sale.getComponent().getClassName() + " " + sale.getStringExtra("method"));

        Constants.SCHEDULE = new com.google.gson.Gson().fromJson(schedule(s3), ng.com.epump.truck.model.Schedule.class);
        OrderDetailActivity pickUp = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        // This trip shows its voucher code and hides the fill button, and its call button starts a
        // tel: intent.
        assertEquals("48213", ((TextView) pickUp.findViewById(R.id.txtVoucher)).getText().toString());
        assertEquals(View.GONE, pickUp.findViewById(R.id.btnFill).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        pickUp.findViewById(R.id.btnCall).performClick();
        assertEquals("tel:08030000103", shadowOf(pickUp).getNextStartedActivity().getDataString());
        // Back from the trip screen opens the schedule list.
        pickUp.onBackPressed();
        assertEquals(ScheduleActivity.class.getName(), shadowOf(pickUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tripScreenWithNoScheduleClosesAndOneWithNoDestinationShowsItsMap() throws Exception {
        // With no schedule set, the trip screen finishes itself within the two idle seconds.
        Constants.SCHEDULE = null;
        OrderDetailActivity closed = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(closed.isFinishing());

        driver();
        // A schedule without a destination still brings up the map, with my-location enabled.
        Constants.SCHEDULE.setScheduleDestination(null);
        Robolectric.buildActivity(OrderDetailActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> PlayServices.map() != null && PlayServices.map().myLocationEnabled);
    }

    @Test
    public void tripScreenLeftAndReturnedToGetsNoLocationUpdatesOncePaused() throws Exception {
        driver();
        ActivityController<OrderDetailActivity> trip = Robolectric.buildActivity(OrderDetailActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> PlayServices.map() != null);
        // Leaving, returning and then pausing must stop location updates: a fix delivered after
        // the pause moves no camera.
        trip.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        trip.pause();
        PlayServices.setLocation(6.52, 3.38);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayServices.map().cameraMoves.isEmpty());
    }

    @Test
    public void scheduleMenuFiltersByDateAndLogsOut() throws Exception {
        ScheduleActivity home = driver();
        TextView count = home.findViewById(R.id.txtOrderCount);
        await(() -> count.getText().toString().equals("4"));
        shadowOf(home).clickMenuItem(R.id.filter);
        AlertDialog filter = alert("Date Filter", false);
        // The filter dialog's date fields are static fields on Util and are set directly here.
        // Filtering the four schedules to that single day leaves two.
        Util.startDate.setText("2026-12-18");
        Util.endDate.setText("2026-12-18");
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> count.getText().toString().equals("2"));

        shadowOf(home).clickMenuItem(R.id.logout);
        alert("Logout", true);
        // Confirming logout removes the token, finishes the screen and starts LoginActivity.
        assertTrue(!settings.contains("ACCESS_TOKEN") && home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void truckVouchersFromTheMenuNarrowedByDate() throws Exception {
        ScheduleActivity home = driver();
        shadowOf(home).clickMenuItem(R.id.vouchers);
        VouchersActivity vouchers = open(home);
        RecyclerView list = vouchers.findViewById(R.id.recyclerVoucher);
        await(() -> list.getAdapter().getItemCount() == 2); // truck 1's two, not truck 2's
        shadowOf(vouchers).clickMenuItem(R.id.filter);
        AlertDialog filter = alert("Date Filter", false);
        // Only a start date is set, and one of the truck's two vouchers falls on or after it.
        Util.startDate.setText("2026-12-16");
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, "150.0 litres");
        assertEquals("VT1-7732", ((TextView) row.findViewById(R.id.txtVoucherCode)).getText().toString());
        // The date shows as day/month/year followed by the time.
        assertTrue(((TextView) row.findViewById(R.id.txtDate)).getText().toString().startsWith("17/12/2026 09:10"));
    }

    @Test
    public void vouchersOfADriverWithNoTruckOpenEmpty() throws Exception {
        Station.login("driver@fleet.test", "driver123");
        // A driver detail with no fields gives no truck to list vouchers for, so the list opens
        // empty.
        settings.edit().putString("DRIVER_DETAIL", "{}").commit(); // no truck assigned
        VouchersActivity vouchers = Robolectric.buildActivity(VouchersActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) vouchers.findViewById(R.id.recyclerVoucher)).getAdapter().getItemCount());
    }

    @Test
    public void tripFeedbackWithASubCommentIsSubmitted() throws Exception {
        driver();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Spinner comments = feedback.findViewById(R.id.commentSpinner), subs = feedback.findViewById(R.id.subCommentSpinner);
        // The feedback comments load asynchronously, and there are two of them.
        await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        comments.setSelection(1); // "Delivery not completed", which has two sub-comments
        await(() -> feedback.findViewById(R.id.layoutSub).getVisibility() == View.VISIBLE && subs.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sub-comments are laid out
        subs.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the picked item holds once laid out
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Feedback Submitted", text(alert("Success", false), android.R.id.message));
        // The commentId stored for S1 is the one the test expects for the picked sub-comment.
        assertEquals("4a2f0c11-0000-4000-8000-000000000003", server.find("feedbacks", "scheduleId", S1).get("commentId").getAsString());
    }

    @Test
    public void backAfterADriversSaleSendsTheFeedbackOrAsksForIt() throws Exception {
        driver();
        VoucherActivity sale = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        // The sale's result says whether the transaction started and completed. With both true,
        // the screen posts feedback for S1 itself and returns to the schedule list.
        sale.onActivityResult(213, Activity.RESULT_OK, new Intent().putExtra("transactionStarted", true).putExtra("transactionCompleted", true));
        await(() -> server.find("feedbacks", "scheduleId", S1) != null && shadowOf(sale).peekNextStartedActivity() != null);
        // The feedback posted this way uses a fixed comment id.
        assertEquals("321d21e8-3fd5-41f8-9b0d-be3116b916fd", server.find("feedbacks", "scheduleId", S1).get("commentId").getAsString());
        assertEquals(ScheduleActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());

        VoucherActivity unfinished = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        // A transaction that started but did not complete opens FeedbackActivity instead.
        unfinished.onActivityResult(213, Activity.RESULT_OK, new Intent().putExtra("transactionStarted", true));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(unfinished).getNextStartedActivity().getComponent().getClassName());

        server.table("schedules").remove(schedule(S1)); // the post fails: the sale stays for another try
        VoucherActivity refused = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        refused.onActivityResult(213, Activity.RESULT_OK, new Intent().putExtra("transactionStarted", true).putExtra("transactionCompleted", true));
        // When the post fails, the loader is hidden and the screen stays open.
        await(() -> !refused.loader.isShowing());
        assertFalse(refused.isFinishing());
    }
}
