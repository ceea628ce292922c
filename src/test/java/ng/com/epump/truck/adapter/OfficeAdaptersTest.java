/*
 * Renders each list adapter as a screen would and checks the text each row shows. RecyclerView
 * adapters go through list(), which lays the view out so rows are created and bound. Adapters with
 * getView are called directly with a FrameLayout as parent. Rows are read from JSON by rows(), so
 * any field a row leaves out keeps its Java default. The assignment test starts a BackendServer,
 * points Constants.BASE_URL at it and stores a token before building the adapter, so the
 * long-press close calls reach that server.
 */
package ng.com.epump.truck.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ng.com.epump.truck.R;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.MaintenanceRequest;
import ng.com.epump.truck.model.PumpTransaction;
import ng.com.epump.truck.model.Shift;
import ng.com.epump.truck.model.ShiftAssignment;
import ng.com.epump.truck.model.Staff;
import standin.backend.BackendServer;

/** The list adapters with no screen yet: each shows its rows in the layout it inflates. */
@RunWith(RobolectricTestRunner.class)
public class OfficeAdaptersTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity; setup() takes
     * it through create, start and resume so content views and dialogs work.
     */
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * Gson's fromJson(String) reads leniently, which accepts the single quotes and unquoted keys
     * used below; getParameterized builds ArrayList<T>, so elements come back as T instead of
     * maps.
     */
    static <T> ArrayList<T> rows(String json, Class<T> type) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    /** The adapter in a laid-out RecyclerView, as a screen would hold it. */
    RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(adapter);
        // setContentView replaces the previous list, so only the newest list is attached to the
        // activity.
        activity.setContentView(view);
        // Without an exact measure and layout the RecyclerView creates no child rows, so
        // getChildAt would return null; 1080x1920 fits every list here, none longer than two rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    static String text(View row, int id) {
        // A missing id or a non-TextView view throws here, which fails the test instead of
        // comparing text.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsShowTheirRows() {
        // The lambda can only capture effectively final locals, so the tapped shift is stored in a
        // one-element array.
        Shift[] tapped = {null};
        // The second shift has no endTime, which the adapter must show as an empty end field.
        ArrayList<Shift> shifts = rows("[{name:'Morning',startTime:'2024-03-04T06:00:00',endTime:'2024-03-04T14:00:00'},"
                + "{name:'Night',startTime:'2024-03-04T22:00:00'}]", Shift.class);
        RecyclerView shiftList = list(new ShiftAdapter(activity, shifts, shift -> tapped[0] = shift));
        assertEquals(2, shiftList.getChildCount());
        View night = shiftList.getChildAt(1);
        assertEquals("Morning", text(shiftList.getChildAt(0), R.id.txtShiftName));
        // The end field carries its own " - " separator, so start and end read as a range; 14:00
        // shows as 02:00 PM with the day before the month.
        assertEquals(" - 04/03/2024 02:00 PM", text(shiftList.getChildAt(0), R.id.txtEnd));
        assertEquals("04/03/2024 10:00 PM", text(night, R.id.txtStart));
        assertEquals("", text(night, R.id.txtEnd));
        night.performClick();
        assertSame(shifts.get(1), tapped[0]);
        // the closed shift's row, reused for the open one, keeps no end time
        ((ShiftAdapter) shiftList.getAdapter()).onBindViewHolder((ShiftAdapter.ViewHolder) shiftList.getChildViewHolder(shiftList.getChildAt(0)), 1);
        assertEquals("", text(shiftList.getChildAt(0), R.id.txtEnd));

        // The name field joins first and last name with one space.
        RecyclerView staff = list(new StaffAdapter(activity, rows("[{firstName:'Emeka',lastName:'Nwosu',phone:'08031110001',email:'emeka@station.test'}]", Staff.class)));
        assertEquals("Emeka Nwosu", text(staff.getChildAt(0), R.id.txtName));
        assertEquals("08031110001", text(staff.getChildAt(0), R.id.txtPhone));
        assertEquals("emeka@station.test", text(staff.getChildAt(0), R.id.txtEmail));

        FrameLayout parent = new FrameLayout(activity);
        // A null convertView makes the adapter inflate a new row; the type name is followed by its
        // number in parentheses, and the date string is shown unchanged.
        View request = new RequestAdapter(activity, rows("[{typeName:'Generator',type:3,description:'Will not start',branchName:'Delta Fuels Ikeja',date:'2024-03-02'}]",
                MaintenanceRequest.class)).getView(0, null, parent);
        assertEquals("Generator (3)", text(request, R.id.txtTypeName));
        assertEquals("Will not start", text(request, R.id.txtDescription));
        assertEquals("Delta Fuels Ikeja", text(request, R.id.txtBranchName));
        assertEquals("2024-03-02", text(request, R.id.txtRequestDate));

        // Three rows: a voucher sale with a pipe-separated voucherCardNumber, a "remis" sale
        // carrying uniqueId, and a bare row with no salesType, voucher or date.
        PumpTransAdapter trans = new PumpTransAdapter(activity, rows("[{salesType:'Voucher',voucherCardNumber:'VCH|4417|0803',totalSale:1250.5,priceSoldCash:771558.5,date:'2024-03-04T10:15:00'},"
                + "{salesType:'remis',voucherCardNumber:'A|B',uniqueId:'RM-9',totalSale:20,priceSoldCash:12340,date:'2024-03-04T11:00:00'},{totalSale:5,priceSoldCash:3085}]", PumpTransaction.class));
        View sale = trans.getView(0, null, parent);
        assertEquals("1,250.5 ltr(s)", text(sale, R.id.txtVolume));
        // Both numbers get comma grouping with no trailing zeros; volume adds " ltr(s)", and
        // amount is prefixed with the naira sign and a space.
        assertEquals("₦ 771,558.5", text(sale, R.id.txtAmount));
        assertEquals("Voucher", text(sale, R.id.txtStaff));
        assertEquals("04/03/2024 10:15 AM", text(sale, R.id.txtDate));
        // For a voucher sale the field shows the second pipe-separated part of voucherCardNumber.
        assertEquals("4417", text(sale, R.id.txtVoucher));
        // For a remis sale the field shows uniqueId instead.
        assertEquals("RM-9", text(trans.getView(1, null, parent), R.id.txtVoucher));
        // the same row view shows the next row, without the voucher it no longer has
        assertSame(sale, trans.getView(2, sale, parent));
        assertEquals(View.GONE, sale.findViewById(R.id.txtVoucher).getVisibility());
        // Row 2 has no salesType, so the field that showed "Voucher" is emptied.
        assertEquals("", text(sale, R.id.txtStaff));
    }

    @Test
    public void onboardingPagesShowTitleDetailAndPicture() {
        OnboardingAdapter pages = new OnboardingAdapter(activity);
        String[] titles = activity.getResources().getStringArray(R.array.onboarding_title);
        // The page count follows the onboarding_title array, so adding a title adds a page.
        assertEquals(titles.length, pages.getCount());
        ViewPager pager = new ViewPager(activity);
        // instantiateItem both adds the inflated page to the pager and returns it.
        View page = (View) pages.instantiateItem((ViewGroup) pager, titles.length - 1);
        assertSame(pager, page.getParent());
        assertEquals(titles[titles.length - 1], text(page, R.id.txtTitle));
        assertEquals(activity.getResources().getStringArray(R.array.onboarding_details)[titles.length - 1], text(page, R.id.txtDetail));
        assertNotNull(((android.widget.ImageView) page.findViewById(R.id.imgContent)).getDrawable());
        // Position 0 is passed here although the page came from the last position, so the page is
        // removed by its view object, not by its position.
        pages.destroyItem((ViewGroup) pager, 0, page);
        assertEquals(0, pager.getChildCount());
    }

    /** The message of the dialog on top once it is the one with the given title's reply (waits for the server). */
    static String dialogMessage(String... skip) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about ten seconds), idling the main looper each time
        // so the posted server reply can show its dialog. Messages listed in skip are passed over,
        // which lets a caller get past the confirm and progress dialogs that come before the
        // reply.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null && message.length() > 0 && !java.util.Arrays.asList(skip).contains(message.getText().toString())) return message.getText().toString();
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void assignmentsShowReadingsAndLongPressClosesTheShift() throws Exception {
        // BASE_URL is set before the adapter is built and any row is long-pressed, so the close
        // calls go to this server.
        BackendServer server = BackendServer.start();
        try {
            Constants.BASE_URL = server.url();
            // The token is issued for the manager account in the server's users table; commit()
            // writes synchronously, so the token is stored before the first call.
            activity.getSharedPreferences(Constants.CREDENTIALS, Context.MODE_PRIVATE).edit()
                    .putString("ACCESS_TOKEN", server.issueToken(server.find("users", "email", "manager@station.test"))).putBoolean("AUTHORIZED", true).commit();
            // The first row is open, with no closingReading; its shiftId is the shift that must
            // have an endTime at the end of the test.
            RecyclerView list = list(new ShiftAssignmentAdapter(activity, rows("[{shiftId:'b5c6d7e8-2222-4b3c-9d4e-5f6a7b8c0002',pumpName:'P2',firstName:'Funke',lastName:'Bello',openingReading:10250.5},"
                    + "{shiftId:'b5c6d7e8-2222-4b3c-9d4e-5f6a7b8c0001',pumpName:'P1',firstName:'Emeka',lastName:'Nwosu',openingReading:10000,closingReading:10250.5}]", ShiftAssignment.class)));
            View open = list.getChildAt(0), closed = list.getChildAt(1);
            assertEquals("Funke Bello", text(open, R.id.txtStaffName));
            assertEquals("P2", text(open, R.id.txtPumpName));
            // Readings get a label, two spaces and comma grouping; an assignment with no
            // closingReading hides the closing field.
            assertEquals("Opening:  10,250.5", text(open, R.id.txtOpening));
            assertEquals(View.GONE, open.findViewById(R.id.txtClosing).getVisibility());
            assertEquals("Closing:  10,250.5", text(closed, R.id.txtClosing));

            // A closed assignment shows the already-closed notice straight away; the open one
            // below first asks for confirmation.
            closed.performLongClick();
            assertEquals("Shift Assignment has already been closed", dialogMessage());
            // The first close succeeds; the second close on the same shift gets the server's
            // already-closed reply, so the two replies are checked in this order.
            for (String reply : new String[]{"Shift Closed", "The shift is already closed"}) {
                open.performLongClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                assertEquals(reply, dialogMessage("Are you sure you want to close this shift Assignment?", "Closing shift Assignment..."));
            }
            // The close is checked on the server's side too: the shift record now has an endTime.
            assertNotNull(server.find("shifts", "id", "b5c6d7e8-2222-4b3c-9d4e-5f6a7b8c0002").get("endTime"));
        } finally {
            // Stopping in finally releases the server even when an assertion fails.
            server.stop();
        }
    }
}
