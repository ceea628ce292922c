package ng.com.epump.truck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ng.com.epump.truck.model.Constants;
import standin.backend.BackendServer;
import standin.pump.PumpController;

/**
 * Starts the app as a user would here (see README): the stand-ins (backend, pumps), then the launcher under
 * Robolectric, and prints the texts its screen shows. With -Demail=... -Dpassword=... it also logs
 * in and prints the next screen. Not part of the test run (its name is no test's name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        PumpController pumps = PumpController.start();
        Constants.BASE_URL = server.url();
        DirectionsClient.BASE_URL = server.url();
        Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String email = System.getProperty("email");
        // Without an email, only the login screen is printed, at the end.
        if (email != null) {
            print(screen);
            ((EditText) screen.findViewById(R.id.txtEmail)).setText(email);
            ((EditText) screen.findViewById(R.id.txtPassword)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btnLogin).performClick();
            // Waits up to 1000 rounds of 10 ms, about 10 s. The wait ends once the screen finishes
            // or the login button is enabled again, which means an answer has arrived.
            for (int i = 0; i < 1000 && !screen.isFinishing() && !screen.findViewById(R.id.btnLogin).isEnabled(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // This is null when the login was refused, in which case the login screen with its
            // message is printed below.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                System.out.println("-> " + next.getComponent().getClassName());
                // The next activity is known only by its class name, so it is loaded reflectively
                // in order to be built under Robolectric.
                Class<? extends Activity> nextScreen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(nextScreen, next).setup().get();
                // This fixed wait of about 1 s has no end condition and just lets the new screen
                // load its data.
                for (int i = 0; i < 100; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(10);
                }
            }
        }
        print(screen);
        pumps.stop();
        server.stop();
    }

    static void print(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first, printing each visible text. A view that is not VISIBLE is
     * skipped together with all its children. Password fields print their transformed (masked)
     * text, and empty fields print their hint in brackets.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getTransformationMethod() == null ? t.getText() : t.getTransformationMethod().getTransformation(t.getText(), t);
            if (text.length() > 0) System.out.println(text);
            else if (t.getHint() != null) System.out.println("[" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
