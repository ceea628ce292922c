package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ng.com.epump.truck.Service.TCPConnectionService;
import ng.com.epump.truck.model.Util;
import standin.pump.PumpController;

/** A pump's details from the backend stand-in, and a new price sent to the pump stand-in over TCP. */
@RunWith(RobolectricTestRunner.class)
public class PumpDetailsActivityTest extends AdminRun {

    @Test
    public void detailsAreFetchedAndThePriceChangedOnThePump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("connection_preference", "wifi").commit();
        JsonObject pump = server.where("pumps", "ipAddress", "127.0.0.1").get(0).getAsJsonObject();
        String name = pump.get("name").getAsString();
        PumpController controller = PumpController.start();
        ServiceController<TCPConnectionService> service = Robolectric.buildService(TCPConnectionService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TCPConnectionService.class), service.get().onBind(null));
        try {
            Intent intent = new Intent(app, PumpDetailsActivity.class).putExtra("PUMP_ID", pump.get("id").getAsString())
                    .putExtra("PUMP_NAME", name).putExtra("IP_ADDRESS", "127.0.0.1");
            PumpDetailsActivity a = Robolectric.buildActivity(PumpDetailsActivity.class, intent).setup().get();
            TextView volume = a.findViewById(R.id.txtTotalVolume);
            await(() -> !volume.getText().toString().equals("0"));
            assertEquals(Util.decThousand(pump.get("currentReading").getAsDouble() - pump.get("openingReading").getAsDouble()), volume.getText().toString());
            assertEquals(Util.decThousand(20), // the seed's last sale at P1
                    ((TextView) a.findViewById(R.id.txtLastTransVolume)).getText().toString());

            a.findViewById(R.id.priceBtn).performClick();
            assertEquals(TCPConnectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            service.startCommand(0, 1);
            await(() -> shownDialog() instanceof AlertDialog && !fields(shownDialog().getWindow().getDecorView()).isEmpty());
            fields(shownDialog().getWindow().getDecorView()).get(0).setText("212.5");
            ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> controller.pump(name).price == 212.5 && shownDialog() != null && shownDialog().findViewById(android.R.id.message) != null
                    && "Price change successful.".equals(((TextView) shownDialog().findViewById(android.R.id.message)).getText().toString()));
        } finally {
            service.destroy();
            controller.stop();
        }
    }
}
