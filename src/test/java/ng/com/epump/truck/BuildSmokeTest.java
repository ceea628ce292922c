package ng.com.epump.truck;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ng.com.epump.truck.model.TokenResponse;

/** The build runs under Robolectric with the app's resources, and the login reply is read as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void loginReplyIsReadUnderItsWireNames() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Epump Truck", app.getString(R.string.app_name));
        TokenResponse t = new Gson().fromJson("{\"token\":\"abc\",\"role\":\"AxCTruckDriver\",\"email\":\"d@x\",\"driverId\":7}", TokenResponse.class);
        assertEquals("abc", t.getAccessToken());
        assertEquals("AxCTruckDriver", t.getRole());
        assertEquals(7, t.getDriverId());
    }
}
