/*
 * Shared setup for the admin screens' Robolectric tests. Before each test it starts a
 * BackendServer, points the static Constants.BASE_URL at it and fills the credentials preferences
 * as for a signed-in branch manager of BRANCH. After each test it stops the server. Subclasses
 * build their activities only after this setup, so those screens read the token, role and branch
 * written here. The static helpers find the dialog on top and collect a view tree's input fields.
 */
package ng.com.epump.truck;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.model.Constants;
import standin.backend.BackendServer;

/** The admin screens' runs: the backend stand-in, a signed-in station manager, waits and dialogs. */
public abstract class AdminRun {
    static final String BRANCH = "0b8f3c1e-58a4-4c3e-8a0e-1d2b3c4d0001";
    BackendServer server;
    SharedPreferences credentials;

    @Before
    public void signIn() {
        server = BackendServer.start();
        // Constants.BASE_URL is static, so every request the app makes during the test goes to
        // this server; it is set again before each test.
        Constants.BASE_URL = server.url();
        JsonObject user = server.find("users", "email", "manager@station.test");
        credentials = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.CREDENTIALS, Context.MODE_PRIVATE);
        // commit writes synchronously, so the token, role and branch are stored before a subclass
        // builds an activity that reads them. The token is issued by the server itself, so its
        // checks accept it.
        credentials.edit().putString("ACCESS_TOKEN", server.issueToken(user)).putBoolean("AUTHORIZED", true)
                .putString("ROLE", "branch manager").putString("BRANCH_ID", BRANCH).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The latest dialog still showing. */
    static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the most recently shown dialog backwards and skips dismissed ones; returns
        // null when none is showing.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The input fields of a view tree, in order. */
    static List<EditText> fields(View v) {
        List<EditText> out = new ArrayList<>();
        if (v instanceof EditText) out.add((EditText) v);
        // Depth-first with the parent before its children, so fields come back in layout order; a
        // view that is neither an EditText nor a ViewGroup yields an empty list.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(fields(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
