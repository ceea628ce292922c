/*
 * onCreate reads the signed-in user's role and branch id from the credentials file, and the
 * connection preference from default preferences, for subclasses to use. A subclass calls
 * onCreateDrawer after its own setContentView to wire the toolbar, drawer toggle and menu. Each
 * known menu item closes the drawer, opens its screen and finishes this one; any other item
 * returns false and leaves this screen open.
 */
package ng.com.epump.truck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Base of the station's list screens: the signed-in user's settings, and the navigation drawer of
 * the screen's layout (drawer_layout, toolbar, nav_view), wired by onCreateDrawer right after
 * setContentView. The drawer leads home, to the sale-mode choice and to the pump monitor.
 */
public class SideBarActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    String role;
    /**
     * Read from the default preferences under "connection_preference"; "GPRS" when the key is
     * unset.
     */
    String conn_pref;
    String branchId;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        settings = getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        // One editor shared with subclasses; its changes take effect only once committed or
        // applied.
        editor = settings.edit();
        role = settings.getString("ROLE", "");
        branchId = settings.getString("BRANCH_ID", "");
        conn_pref = PreferenceManager.getDefaultSharedPreferences(this).getString("connection_preference", "GPRS");
    }

    /**
     * Must run after setContentView, since it finds toolbar, drawer_layout and nav_view in the
     * inflated layout, and it sets drawer, which onNavigationItemSelected uses.
     */
    protected void onCreateDrawer(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is open.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.inflateMenu(R.menu.side_bar_drawer);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // CLEAR_TOP returns to a HomeActivity already in the task, closing the screens above
            // it, rather than stacking another copy.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.nav_sale_mode) {
            startActivity(new Intent(this, TransactionModeActivity.class));
        } else if (id == R.id.nav_pumps) {
            startActivity(new Intent(this, PumpActivity.class).putExtra("action", "trans"));
        } else {
            return false;
        }
        // Finishing keeps this list screen from staying under the one just opened.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // drawer is null when onCreateDrawer was never called; back then behaves as usual.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
