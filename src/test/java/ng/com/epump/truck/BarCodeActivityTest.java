/*
 * Drives two paths of HomeActivity, with the admin sign-in from AdminRun. First, a long click on
 * the voucher tile starts BarCodeActivity for a result. Under camera and barcode-detector shadows
 * set to read a given code, the scanner finishes with that code and sets the pump's address and
 * name, and the code handed back to the home screen opens VoucherActivity. Second, a terminal id
 * and serial number in the default preferences make the home screen start key exchange. Once that
 * answer marks the keys loaded, it goes on to the utility request.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import ng.com.epump.truck.model.Constants;
import standin.pos.PosTerminal;
import standin.vision.BarcodeDetectorStandIn;
import standin.vision.CameraStandIn;

/** From the home screen: a pump's code scanned with the camera leads to the sale, and the terminal's keys are loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.class, BarcodeDetectorStandIn.class})
public class BarCodeActivityTest extends AdminRun {

    @Test
    public void scannedPumpCodeLeadsToTheSale() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layVoucher).performLongClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test expects AP_NETWORK followed by the 7 from the scanned code to become
        // Constants.IP_ADDRESS, 127.0.0.7.
        BarCodeActivity.AP_NETWORK = "127.0.0.";
        CameraStandIn.show("EPUMP-7|Pump 1");
        BarCodeActivity a = Robolectric.buildActivity(BarCodeActivity.class, scan.intent).setup().get();
        SurfaceView preview = a.findViewById(R.id.cameraPreview);
        // Robolectric never creates the preview surface, so every callback registered on its
        // holder is told by hand that the surface exists.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        await(a::isFinishing);
        assertEquals("EPUMP-7|Pump 1", shadowOf(a).getResultIntent().getStringExtra("barCode"));
        await(() -> "127.0.0.7".equals(Constants.IP_ADDRESS) && "Pump 1".equals(Constants.PUMPNAME));

        // Even with RESULT_CANCELED, the returned intent carrying barCode is enough for the home
        // screen to open the voucher sale.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_CANCELED, shadowOf(a).getResultIntent());
        assertEquals(VoucherActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void terminalKeysAndParametersAreLoadedOnceItIsSet() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("terminal_id", PosTerminal.terminalId).putString("serial_number", PosTerminal.serialNumber).commit();
        // KeyLoaded is static and could be left true by an earlier test, so it is reset before the
        // home screen is built.
        Constants.KeyLoaded = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent keys = shadowOf(home).getNextStartedActivity();
        assertEquals("com.globalaccelerex.keyexchange", keys.getAction());
        // PosTerminal supplies the result code and data for the key-exchange request. Once they
        // are applied KeyLoaded is set, and the home screen moves on to the utility action.
        shadowOf(home).receiveResult(keys, PosTerminal.resultCode(keys), PosTerminal.answer(keys));
        assertTrue(Constants.KeyLoaded);
        assertEquals("com.globalaccelerex.utility", shadowOf(home).getNextStartedActivity().getAction());
    }
}
