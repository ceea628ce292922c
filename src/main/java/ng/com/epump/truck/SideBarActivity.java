package ng.com.epump.truck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Base of the station's list screens: the signed-in user's settings, and a navigation drawer put
 * around the screen's own layout by onCreateDrawer (call it right after setContentView). The drawer
 * leads home, to the sale-mode choice and to the pump monitor.
 */
public class SideBarActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    String role;
    String conn_pref;
    String branchId;
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        settings = getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        role = settings.getString("ROLE", "");
        branchId = settings.getString("BRANCH_ID", "");
        conn_pref = PreferenceManager.getDefaultSharedPreferences(this).getString("connection_preference", "GPRS");
    }

    protected void onCreateDrawer(Bundle savedInstanceState) {
        ViewGroup content = findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        content.removeView(page);
        setContentView(R.layout.activity_side_bar);
        ((ViewGroup) findViewById(R.id.sideBarContent)).addView(page);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (toggle != null && toggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.nav_sale_mode) {
            startActivity(new Intent(this, TransactionModeActivity.class));
        } else if (id == R.id.nav_pumps) {
            startActivity(new Intent(this, PumpActivity.class).putExtra("action", "trans"));
        } else {
            return false;
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
