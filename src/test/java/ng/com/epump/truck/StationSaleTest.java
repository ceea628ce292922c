package ng.com.epump.truck;

import static ng.com.epump.truck.Station.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ng.com.epump.truck.model.Constants;
import standin.backend.BackendServer;
import standin.pump.PumpController;

/** The override sale, from the pump list through the pump controller to the completed sale, and a lost pump link. */
@RunWith(RobolectricTestRunner.class)
public class StationSaleTest {
    BackendServer backend;
    PumpController pump;

    @Before
    public void setUp() throws Exception {
        backend = signInWithPumps();
        pump = PumpController.start();
        installLink();
    }

    @After
    public void tearDown() {
        removeLink();
        pump.stop();
        backend.stop();
    }

    /** Picks pump P1 for an override (as the home screen's POS tile opens the list) and opens the sale screen, connected. */
    DriverOverrideActivity overrideAtP1() throws Exception {
        // The method is set both in Constants and in the intent's extra, as the home screen's POS
        // tile leaves them.
        Constants.METHOD = "terminal_override";
        Intent list = new Intent(app(), SalesPumpActivity.class).putExtra("action", "sales").putExtra("method", "override");
        SalesPumpActivity pumps = Robolectric.buildActivity(SalesPumpActivity.class, list).setup().get();
        RecyclerView rv = pumps.findViewById(R.id.lvPump);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        // Position 0 is P1. The layout above is what makes this holder exist.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(pumps).getNextStartedActivity();
        assertEquals(DriverOverrideActivity.class.getName(), next.getComponent().getClassName());

        DriverOverrideActivity sale = Robolectric.buildActivity(DriverOverrideActivity.class, next).setup().get();
        TextView status = sale.findViewById(R.id.txtConnectionStatus);
        // Both the status text and the service binding must be in place before a volume is
        // entered, or the sale would start unconnected.
        assertTrue(runUntil(() -> text(status).equals("Successfully connected to pump") && sale.mBound, 10000));
        return sale;
    }

    @Test
    public void overrideSaleDispensesTheVolumeAtThePumpPrice() throws Exception {
        DriverOverrideActivity sale = overrideAtP1();
        ((EditText) sale.findViewById(R.id.txtVoucher)).setText("10");
        sale.findViewById(R.id.btnVerify).performClick();

        // The sale is over when the progress fragment's button reads Done. The fragment and button
        // are created late, hence the null checks.
        assertTrue(runUntil(() -> sale.progressFragment != null && sale.progressFragment.btnPrint != null
                && sale.progressFragment.btnPrint.getText().toString().trim().equals("Done"), 15000));
        assertTrue(text(sale.progressFragment.txtTransStatus).startsWith("Transaction Completed"));
        // Ten litres at the pump price of 617.5 gives 10 × 617.5 = 6175, which is shown with a
        // thousands separator as 6,175.
        assertEquals("6,175", text(sale.progressFragment.txtAmtSold));
        assertEquals("10", text(sale.progressFragment.txtLitreSold));
        assertTrue(runUntil(() -> pump.transactions().size() == 1, 5000));
        assertEquals(10.0, pump.transactions().get(0).get("tv").getAsDouble(), 0.001);
        assertEquals(6175.0, pump.transactions().get(0).get("ta").getAsDouble(), 0.001);

        // an override prints no receipt: Done leads straight home
        sale.progressFragment.btnPrint.performClick();
        // HomeActivity is the next activity started, rather than a receipt screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overrideOfALoneDecimalPointIsRefused() throws Exception {
        DriverOverrideActivity sale = overrideAtP1();
        ((EditText) sale.findViewById(R.id.txtVoucher)).setText(".");
        sale.findViewById(R.id.btnVerify).performClick();
        // A lone "." counts as no volume, so the screen asks for one and sends nothing to the
        // controller.
        assertEquals("Input volume to continue.", dialogMessage());
        assertTrue(pump.transactions().isEmpty());
    }

    @Test
    public void aLostPumpLinkEndsTheSaleAfterThreeReconnects() throws Exception {
        pump.tickMillis = 2000;
        DriverOverrideActivity sale = overrideAtP1();
        ((EditText) sale.findViewById(R.id.txtVoucher)).setText("10");
        sale.findViewById(R.id.btnVerify).performClick();
        // Waiting for validation means the sale is under way before the controller is stopped,
        // which cuts the link.
        assertTrue(runUntil(() -> sale.validated, 10000));

        pump.stop();
        TextView status = sale.findViewById(R.id.txtConnectionStatus);
        assertTrue(runUntil(() -> text(status).equals("reconnecting to pump..."), 10000));
        // After the reconnect attempts fail, the screen falls back to a dialog offering a manual
        // sale. The counter shows it tried exactly three times.
        assertTrue(runUntil(() -> dialogMessage().equals("You can sell to the customer manually"), 20000));
        assertEquals(3, sale.connectionTries);
    }
}
