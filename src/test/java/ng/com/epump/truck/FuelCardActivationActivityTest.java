/*
 * Drives the fuel card activation screen end to end against the backend server that AdminRun
 * provides. A nine-digit card number is rejected on the screen, and a ten-digit one is activated.
 * The PIN dialog then checks that both entries match before the hashed PIN is stored and the
 * screen hands over to home. The card record fetched at the start is read again after each step,
 * so the assertions rely on it showing the server's later changes.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ng.com.epump.truck.EpumpUtil.Hash;

/** Activation of a fuel card, then its PIN, against the backend stand-in; the card number and PIN checks. */
@RunWith(RobolectricTestRunner.class)
public class FuelCardActivationActivityTest extends AdminRun {

    @Test
    public void cardIsActivatedThenItsPinIsSet() throws Exception {
        FuelCardActivationActivity a = Robolectric.buildActivity(FuelCardActivationActivity.class).setup().get();
        JsonObject card = server.find("fuelCards", "cardNumber", "5061000001");
        // 506100000 has nine digits, so the first submit must fail the ten-digit check; input and
        // ids are paired by index.
        String[] input = {"Ngozi", "Okafor", "ngozi@mail.test", "08030000020", "506100000"};
        int[] ids = {R.id.txtFirstName, R.id.txtLastName, R.id.txtEmail, R.id.txtPhone, R.id.txtCardNumber};
        for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(input[i]);
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Card Number must be ten (10) digits", ((TextView) a.findViewById(R.id.txtCardNumber)).getError().toString());

        ((TextView) a.findViewById(R.id.txtCardNumber)).setText("5061000001");
        a.findViewById(R.id.btnSubmit).performClick();
        // The PIN dialog is a framework AlertDialog with edit fields, which tells it apart from
        // the androidx dialog that later confirms success.
        await(() -> shownDialog() instanceof AlertDialog && !fields(shownDialog().getWindow().getDecorView()).isEmpty());
        assertTrue(card.get("activated").getAsBoolean());
        assertEquals("Ngozi", card.get("firstName").getAsString());

        AlertDialog pinDialog = (AlertDialog) shownDialog();
        List<EditText> pins = fields(pinDialog.getWindow().getDecorView());
        pins.get(0).setText("1234");
        pins.get(1).setText("1243");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1234 and 1243 differ, so the error lands on the confirmation field and the dialog stays
        // open.
        assertEquals("Pin mismatch", pins.get(1).getError().toString());
        assertTrue(pinDialog.isShowing());

        pins.get(1).setText("1234");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> card.has("pin"));
        // The card keeps Hash.padPassword of the PIN, not the typed digits.
        assertEquals(Hash.padPassword("1234"), card.get("pin").getAsString());
        await(() -> shownDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog opens HomeActivity and finishes the activation screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
