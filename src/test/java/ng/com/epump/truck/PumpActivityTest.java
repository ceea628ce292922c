package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ng.com.epump.truck.model.Constants;

/** The pump monitor fills from the backend stand-in and leads to a pump's details. */
@RunWith(RobolectricTestRunner.class)
public class PumpActivityTest extends AdminRun {

    @Test
    public void pumpsAreFetchedAndOneOpensItsDetails() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PumpActivity.class).putExtra("action", "trans");
        PumpActivity a = Robolectric.buildActivity(PumpActivity.class, intent).setup().get();
        int pumps = server.where("pumps", "branchId", BRANCH).size();
        RecyclerView list = a.findViewById(R.id.lvPump);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == pumps + 1 && !credentials.getString("PUMPS", "").isEmpty());

        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlDetail).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(PumpDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(server.where("pumps", "branchId", BRANCH).get(0).getAsJsonObject().get("id").getAsString(),
                details.getStringExtra("PUMP_ID"));
    }
}
