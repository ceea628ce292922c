/*
 * Robolectric tests of PumpActivity opened with the "trans" action, using the server, the BRANCH
 * id and the credentials preferences inherited from AdminRun. The first test waits for the list to
 * load, then opens a pump's details twice: once by clicking a row and its dialog, and once through
 * the screen's view and details methods, checking the PUMP_ID passed each time. The second test
 * binds rows by hand to check that a recycled holder is shown again, and that destroying the
 * screen removes its refresh callback.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Pump;

/** The pump monitor fills from the backend stand-in and leads to a pump's details. */
@RunWith(RobolectricTestRunner.class)
public class PumpActivityTest extends AdminRun {

    @Test
    public void pumpsAreFetchedAndOneOpensItsDetails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PumpActivity.class).putExtra("action", "trans");
        PumpActivity a = Robolectric.buildActivity(PumpActivity.class, intent).setup().get();
        // The expected count is read from the server's own table, so the test follows the data
        // rather than a fixed number.
        int pumps = server.where("pumps", "branchId", BRANCH).size();
        RecyclerView list = a.findViewById(R.id.lvPump);
        // Waits for one row more than the branch has pumps, and for the list to be saved under
        // PUMPS, which together mark the fetch as finished.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == pumps + 1 && !credentials.getString("PUMPS", "").isEmpty());

        // Robolectric does not lay views out on its own; without measure and layout,
        // findViewHolderForAdapterPosition finds no holder and returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click opens a dialog, and its rlDetail entry starts the details screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDetail).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(PumpDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Row 0 must carry the id of the branch's first pump in the server's order.
        assertEquals(server.where("pumps", "branchId", BRANCH).get(0).getAsJsonObject().get("id").getAsString(),
                details.getStringExtra("PUMP_ID"));

        // For the second pump, view(1) followed by details() reaches the same start without any
        // clicks.
        a.view(1); // the screen's own route to the details
        a.details();
        assertEquals(server.where("pumps", "branchId", BRANCH).get(1).getAsJsonObject().get("id").getAsString(),
                shadowOf(a).getNextStartedActivity().getStringExtra("PUMP_ID"));
    }

    @Test
    public void rowsAfterAHiddenCashBackPumpShowAndTheRefreshEndsWithTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PumpActivity.class).putExtra("action", "trans");
        ActivityController<PumpActivity> screen = Robolectric.buildActivity(PumpActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.lvPump);
        await(() -> !credentials.getString("PUMPS", "").isEmpty() && list.getAdapter().getItemCount() > 1);
        List<Pump> pumps = screen.get().pumps;
        int cashBack = 0;
        while (!pumps.get(cashBack).getCashBack()) cashBack++;
        // One holder is bound to two positions in turn, as recycling would do.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, cashBack); // hidden outside POS sales
        list.getAdapter().bindViewHolder(row, cashBack + 1); // the holder recycled for the next pump
        // Binding the next pump must undo the hidden state: the row is visible again and its
        // height is not zero.
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        assertNotEquals(0, row.itemView.getLayoutParams().height);

        // Drives the lifecycle to destroy in order.
        screen.pause().stop().destroy(); // the five-minute refresh ends with the screen
        // The refresh runnable must no longer be queued on the handler once the screen is gone.
        assertFalse(screen.get().timerHandler.hasCallbacks(screen.get().timerRunnable));
    }
}
