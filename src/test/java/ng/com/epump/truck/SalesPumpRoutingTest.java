package ng.com.epump.truck;

import static ng.com.epump.truck.Station.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/** The pump list: which pumps it shows for a method, and where a picked row leads. */
@RunWith(RobolectricTestRunner.class)
public class SalesPumpRoutingTest {
    /**
     * Set up fresh for each test and stopped in tearDown, so no test sees another's backend state.
     */
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = signInWithPumps();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the list for a method chosen on the sale-mode screen and clicks row i. */
    Intent pick(int mode, int row, int rows) {
        TransactionModeActivity choose = Robolectric.buildActivity(TransactionModeActivity.class).setup().get();
        choose.findViewById(mode).performClick();
        // Robolectric only records the intent that the mode button starts, so the list activity
        // below is built from that recorded intent.
        Intent list = shadowOf(choose).getNextStartedActivity();
        SalesPumpActivity pumps = Robolectric.buildActivity(SalesPumpActivity.class, list).setup().get();
        RecyclerView rv = pumps.findViewById(R.id.lvPump);
        // Without an explicit measure and layout, the RecyclerView binds no view holders, and both
        // visibleRows and the row click would dereference null. The 1600 px height leaves room for
        // every row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        // P1, P2 (with an IP), P3 (cash-back) and the Manual row; P4 has neither and is left out
        assertEquals(rows, visibleRows(rv));
        // The row is an adapter position that also counts hidden rows. For example, Manual stays
        // at position 3 on the voucher list even though only three rows are visible there.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(pumps).getNextStartedActivity();
    }

    /**
     * Counts the adapter items whose view holder is VISIBLE. It must run after a layout, because
     * holders that are not laid out come back null.
     */
    static int visibleRows(RecyclerView rv) {
        int n = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (rv.findViewHolderForAdapterPosition(i).itemView.getVisibility() == View.VISIBLE) n++;
        return n;
    }

    @Test
    public void cashBackPumpsOnlyForBankCardsAndEachMethodToItsSaleScreen() {
        // For a POS sale, all four rows show, and position 2 is the cash-back pump P3.
        Intent pos = pick(R.id.btnPos, 2, 4);
        assertEquals(PosPayActivity.class.getName(), pos.getComponent().getClassName());
        assertEquals(4, pos.getIntExtra("action", 0));
        // The picked pump's name is left in credentialFile under PUMP_NAME for the screens that
        // follow.
        assertEquals("P3", app().getSharedPreferences("credentialFile", 0).getString("PUMP_NAME", ""));

        // On the card list the cash-back pump is hidden, which leaves three visible rows, and
        // position 1 leads to the card screen.
        assertEquals(CardActivity.class.getName(), pick(R.id.btnCard, 1, 3).getComponent().getClassName());
        assertEquals(QuickFuelActivity.class.getName(), pick(R.id.btnPhone, 0, 3).getComponent().getClassName());
        Intent manual = pick(R.id.btnVoucher, 3, 3);
        assertEquals(FeedbackActivity.class.getName(), manual.getComponent().getClassName());
        // station staff have no driver's company: the screen opens all the same
        assertFalse(Robolectric.buildActivity(FeedbackActivity.class, manual).setup().get().isFinishing());
    }

    @Test
    public void drawerLeadsToTheSaleModeChoiceAndThePumpMonitor() {
        // Opening the list with the extras the mode screen would pass skips that screen, because
        // only the drawer is under test here.
        Intent sales = new Intent(app(), SalesPumpActivity.class).putExtra("action", "sales").putExtra("method", "voucher");
        SalesPumpActivity pumps = Robolectric.buildActivity(SalesPumpActivity.class, sales).setup().get();
        NavigationView nav = pumps.findViewById(R.id.nav_view);
        // Runs the menu item's handler as a tap in the drawer would.
        nav.getMenu().performIdentifierAction(R.id.nav_sale_mode, 0);
        assertEquals(TransactionModeActivity.class.getName(), shadowOf(pumps).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_pumps, 0);
        Intent monitor = shadowOf(pumps).getNextStartedActivity();
        assertEquals(PumpActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals("trans", monitor.getStringExtra("action"));
    }
}
