/*
 * Exercises Util's number and date formatting, dialog and date-filter helpers, plus the stripe
 * parser and the saved fulfilment, under Robolectric, because the dialogs and views need an
 * Android context. Number formatting is checked with the default locale switched to Germany and
 * restored in finally, so later tests keep their locale. Dialog tests idle the main looper after
 * each click, so posted click handling runs before the checks.
 */
package ng.com.epump.truck.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Number and date text as receipts and lists show it, the dialogs, the date filter, the saved fulfilment and a swiped stripe. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void numbersUseCommaGroupingInAnyLocaleAndParseBack() {
        Locale saved = Locale.getDefault();
        // The German locale groups with "." and uses "," for decimals, so these checks show the
        // helpers always use comma grouping and a decimal point.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1,250.5", Util.decThousand(1250.5));
            assertEquals("250.5", Util.decThousand(1250.5 - 1000));
            // 1234567.891 is rounded to two decimals: 1,234,567.89.
            assertEquals("1,234,567.89", Util.decThousand(1234567.891));
            assertEquals("5,000", Util.thousand(5000));
            // PosPayActivity reads the shown amount back after dropping the commas.
            assertEquals(98765.43, Double.parseDouble(Util.decThousand(98765.43).replaceAll(",", "")), 0);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void serverDatesReadInEveryFormAndNeverThrow() {
        // Seven fractional digits are accepted; 14:07:09 shows as 02:07 PM, and the seconds are
        // dropped.
        assertEquals("05/03/2024 02:07 PM", Util.csDateToJString("2024-03-05T14:07:09.1234567")
                + " " + Util.csDateToTimeString("2024-03-05T14:07:09.1234567"));
        assertEquals("05/03/2024", Util.csDateToJString("2024-03-05T14:07:09"));
        // The /Date(ms)/ form gives the milliseconds directly. 1709647629000 is
        // 2024-03-05T14:07:09Z (1704067200 for 1 Jan plus 64 days plus 50829 s), so both lines
        // give the same instant.
        assertEquals(1709647629000L, Util.csDateToJava("/Date(1709647629000)/").getTime());
        assertEquals(1709647629000L, Util.csDateToJava("2024-03-05T14:07:09Z").getTime());
        // Empty and null input give empty strings instead of throwing.
        assertEquals("", Util.csDateToJString("") + Util.csDateToTimeString(""));
        assertEquals("", Util.csDateToJString(null) + Util.csDateToTimeString(null));
        // 5 March 2024 was a Tuesday.
        assertEquals("Tue 05 Mar, 2024", Util.parseDate(Util.csDateToJava("2024-03-05T14:07:09"), "EEE dd MMM, yyyy"));
    }

    @Test
    public void alertsShowAndLeaveClosingToTheCallersListener() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] clicked = {false};
        // With a listener and true, the button runs the listener and leaves the dialog open; the
        // three-argument form below closes itself.
        AlertDialog alert = Util.alert("Success", "Journey Started", activity, v -> clicked[0] = true, true);
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        assertTrue(alert.isShowing());

        AlertDialog notice = Util.alert("Not Allowed!!!", "Input amount to continue.", activity);
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());

        // loader returns its dialog without showing it, so the caller must call show().
        assertFalse(Util.loader("Fetching Schedules...", activity).isShowing());
    }

    @Test
    public void dateFilterFillsStartAndEndDates() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // dateSearchBox puts the static Util.startDate and Util.endDate fields into the box as its
        // first two children, so every box shares those two views.
        LinearLayout box = Util.dateSearchBox(activity);
        assertEquals(Util.startDate, box.getChildAt(0));
        assertEquals(Util.endDate, box.getChildAt(1));
        assertEquals("", Util.endDate.getText().toString());
        Util.startDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MARCH is 2 because months count from zero, yet the field shows 03.
        picker.updateDate(2024, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", Util.startDate.getText().toString());
    }

    @Test
    public void aStripeWithAShortExpiryFieldIsNotRead() {
        MagneticStripeCard card = new MagneticStripeCard();
        // An expiry field of only two characters after the second "^" is rejected; the longer
        // field below is accepted.
        assertFalse(card.split("%B5061000003^BAKARE/TUNDE^27?"));
        assertTrue(card.split("%B5061000003^BAKARE/TUNDE^2712201X?"));
    }

    @Test
    public void savedFulfilmentSurvivesJavaSerialization() throws Exception {
        SaveFulfilmentObject saved = new SaveFulfilmentObject();
        UUID schedule = UUID.randomUUID();
        saved.setScheduleId(schedule);
        saved.setVolume(33000);
        saved.setWayBillNo("WB-1");
        // Bitmap is Parcelable but not Serializable, so the width of 4 survives only if the class
        // writes the bitmap itself.
        saved.setDriver(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The round trip goes through a byte array, the same stream a file write would produce.
        out.writeObject(saved);
        out.flush();
        SaveFulfilmentObject read = (SaveFulfilmentObject) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(schedule, read.getScheduleId());
        assertEquals(33000, read.getVolume(), 0);
        assertEquals("WB-1", read.getWayBillNo());
        assertNotNull(read.getDriver());
        assertEquals(4, read.getDriver().getWidth());
        // A manager left unset comes back as null.
        assertEquals(null, read.getManager());
    }
}
