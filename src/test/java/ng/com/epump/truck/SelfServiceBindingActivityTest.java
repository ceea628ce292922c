/*
 * Checks how the self-service binding screen groups pumps that share a controller address and
 * binds or clears them. The test stores the branch's pumps, opens the screen, and reads the first
 * row's name before a tap, after it, and after the clear action. The bound pumps are checked in
 * the SELF_SERVICE_PUMPS preference, which the screen writes.
 */
package ng.com.epump.truck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Pumps sharing a controller are shown as one group; a tap binds them as self-service pumps, clear unbinds. */
@RunWith(RobolectricTestRunner.class)
public class SelfServiceBindingActivityTest extends AdminRun {

    /**
     * Returns the name shown in the first row. The layout step is needed so that the holder at
     * position 0 exists.
     */
    static String firstRow(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtPumpName)).getText().toString();
    }

    @Test
    public void groupIsSplitIntoSelfServicePumpsAndCleared() {
        // the seed's P1 and P2 share 127.0.0.1; P3 (cash-back) and P4 have no controller
        credentials.edit().putString("PUMPS", server.where("pumps", "branchId", BRANCH).toString()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfServiceBindingActivity.class).putExtra("action", "binding");
        SelfServiceBindingActivity a = Robolectric.buildActivity(SelfServiceBindingActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.lvPump);
        // A group lists its member names joined by "|".
        assertEquals("Pump 1|Pump 2", firstRow(list));
        assertEquals(2, list.getAdapter().getItemCount()); // the group and "Manual"

        // After the tap binds the group, the list shows the pumps one by one, so the first row
        // reads "Pump 1" alone.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Pump 1", firstRow(list));
        String bound = credentials.getString("SELF_SERVICE_PUMPS", "");
        assertTrue(bound.contains("\"name\":\"P1\"") && bound.contains("\"name\":\"P2\"") && !bound.contains("P3"));

        // Clearing empties the stored list to "[]" and regroups the pumps.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear));
        assertEquals("[]", credentials.getString("SELF_SERVICE_PUMPS", ""));
        assertEquals("Pump 1|Pump 2", firstRow(list));
    }
}
