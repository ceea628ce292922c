/*
 * Robolectric tests of PumpDetailsActivity: it loads a pump's readings from the server and sends a
 * new price through TCPConnectionService to a PumpController on the local address. The service is
 * created by hand and its binder registered with the shadow application, so the screen's
 * bindService reaches it. Link events reach the screen as local broadcasts, "tcp_connection" and
 * "tcp_message". dialogsOf keeps only the dialogs that belong to one screen, because
 * ShadowDialog's list can still hold dialogs from other screens.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.Service.TCPConnectionService;
import ng.com.epump.truck.model.Util;
import standin.pump.PumpController;

/** A pump's details from the backend stand-in, and a new price sent to the pump stand-in over TCP. */
@RunWith(RobolectricTestRunner.class)
public class PumpDetailsActivityTest extends AdminRun {

    @Test
    public void detailsAreFetchedAndThePriceChangedOnThePump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The connection preference is set to wifi before the screen is built and reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("connection_preference", "wifi").commit();
        JsonObject pump = server.where("pumps", "ipAddress", "127.0.0.1").get(0).getAsJsonObject();
        String name = pump.get("name").getAsString();
        PumpController controller = PumpController.start();
        // Only created here; the start command is delivered by hand later, so the test decides
        // when the link opens.
        ServiceController<TCPConnectionService> service = Robolectric.buildService(TCPConnectionService.class).create();
        // Any bindService to this component receives this binder, which joins the screen to the
        // service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPConnectionService.class), service.get().onBind(null));
        try {
            Intent intent = new Intent(app, PumpDetailsActivity.class).putExtra("PUMP_ID", pump.get("id").getAsString())
                    .putExtra("PUMP_NAME", name).putExtra("IP_ADDRESS", "127.0.0.1");
            PumpDetailsActivity a = Robolectric.buildActivity(PumpDetailsActivity.class, intent).setup().get();
            TextView volume = a.findViewById(R.id.txtTotalVolume);
            // The volume text leaves its initial "0" once the details have loaded.
            await(() -> !volume.getText().toString().equals("0"));
            // Total volume is the current reading minus the opening reading, formatted with
            // Util.decThousand.
            assertEquals(Util.decThousand(pump.get("currentReading").getAsDouble() - pump.get("openingReading").getAsDouble()), volume.getText().toString());
            assertEquals(Util.decThousand(20), // the seed's last sale at P1
                    ((TextView) a.findViewById(R.id.txtLastTransVolume)).getText().toString());

            // Clears earlier starts so that the next started service is the one the price button
            // asked for.
            shadowOf(app).clearStartedServices();
            long clicked = System.currentTimeMillis();
            a.findViewById(R.id.priceBtn).performClick();
            // The click has to return in under a second, so the one-second Wi-Fi wait must run off
            // the main thread.
            assertTrue(System.currentTimeMillis() - clicked < 1000); // the 1 s Wi-Fi wait is off the main thread
            await(() -> shadowOf(app).peekNextStartedService() != null);
            assertEquals(TCPConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // Delivers the start to the service created above, which then opens the link to the
            // controller.
            service.startCommand(0, 1);
            // Waits for the price prompt: an AlertDialog whose view holds at least one EditText.
            await(() -> shownDialog() instanceof AlertDialog && !fields(shownDialog().getWindow().getDecorView()).isEmpty());
            fields(shownDialog().getWindow().getDecorView()).get(0).setText("212.5");
            ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Both must hold: the controller has stored 212.5 as this pump's price, and the shown
            // dialog has the success text.
            await(() -> controller.pump(name).price == 212.5 && shownDialog() != null && shownDialog().findViewById(android.R.id.message) != null
                    && "Price change successful.".equals(((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString()));
        } finally {
            // Done in finally so the service and controller are shut down even when an assertion
            // fails.
            service.destroy();
            controller.stop();
        }
    }

    @Test
    public void withoutExtrasItGoesBackToThePumpList() {
        // Built with no extras and only created.
        PumpDetailsActivity a = Robolectric.buildActivity(PumpDetailsActivity.class).create().get();
        // With no pump to show, the screen finishes and starts PumpActivity instead.
        assertTrue(a.isFinishing());
        assertEquals(PumpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onePromptPerConnectionAfterResumesAndALoneDotIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject pump = server.where("pumps", "ipAddress", "127.0.0.1").get(0).getAsJsonObject();
        Intent intent = new Intent(app, PumpDetailsActivity.class).putExtra("PUMP_ID", pump.get("id").getAsString())
                .putExtra("PUMP_NAME", pump.get("name").getAsString()).putExtra("IP_ADDRESS", "127.0.0.1");
        // A second service instance, never started, used only to give the screen a binder to
        // connect to.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPConnectionService.class),
                Robolectric.buildService(TCPConnectionService.class).create().get().onBind(null));
        ActivityController<PumpDetailsActivity> screen = Robolectric.buildActivity(PumpDetailsActivity.class, intent).setup();
        // Two pause and resume cycles before the link connects; the price prompt must still appear
        // once per connection and not once per resume.
        screen.pause().resume().pause().resume(); // e.g. twice to another app and back
        // The same broadcast the service sends when it connects.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("tcp_connection").putExtra("connected", true));
        // Idling the main looper runs the receivers and shows any dialogs they open.
        shadowOf(Looper.getMainLooper()).idle();
        List<EditText> prompts = new ArrayList<>();
        // Counts the EditTexts across this screen's open dialogs; exactly one means there is
        // exactly one prompt.
        for (Dialog d : dialogsOf(screen.get())) prompts.addAll(fields(d.getWindow().getDecorView()));
        assertEquals(1, prompts.size());

        // A lone "." is text but not a number, and it must be refused with the zero-price message.
        prompts.get(0).setText(".");
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Price must be greater that zero(0).", ((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString());

        screen.pause().stop().destroy(); // a late reply reaches no closed screen
        // A success reply broadcast after the screen was destroyed.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("tcp_message").putExtra("message", "{\"cm\":\"pp\",\"st\":0}"));
        shadowOf(Looper.getMainLooper()).idle();
        // Passes only if none of this screen's dialogs shows the success text; a dialog with no
        // TextView message fails the instanceof test and is skipped.
        for (Dialog d : dialogsOf(screen.get()))
            assertFalse(d.findViewById(android.R.id.message) instanceof TextView
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals("Price change successful."));
    }

    /** The dialogs showing on a screen (others' screens may still be listening to the pump link). */
    static List<Dialog> dialogsOf(Activity screen) {
        // Each dialog's context is unwrapped through ContextWrapper base contexts until it reaches
        // the screen or a non-wrapper. A dialog is kept only if its chain leads to this screen and
        // it is still showing. For example, a dialog whose context is a theme wrapper around the
        // activity is matched after one unwrap.
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != screen) c = ((ContextWrapper) c).getBaseContext();
            if (c == screen && d.isShowing()) out.add(d);
        }
        return out;
    }
}
