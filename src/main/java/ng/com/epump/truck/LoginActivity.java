package ng.com.epump.truck;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import ng.com.epump.truck.Account.AccountPresenter;
import ng.com.epump.truck.EpumpUtil.Hash;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Branch;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.TokenResponse;

/**
 * The launcher, and where every sign-out leads. Logs in through AccountPresenter, stores what the
 * other screens read from the credentials file, and opens the screen for the user's role: drivers
 * their schedules, supervisors their trucks, station staff the home screen of their branch.
 */
public class LoginActivity extends AppCompatActivity {

    Activity activity;
    EditText txtEmail, txtPassword;
    Button btnLogin;
    TextView txtMessage;
    SharedPreferences settings;
    AccountPresenter accountPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;
        settings = getSharedPreferences(Constants.CREDENTIALS, MODE_PRIVATE);
        accountPresenter = new AccountPresenter(activity);

        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        txtMessage = findViewById(R.id.txtMessage);

        // Set by NetworkInterceptor when the server signed the user out.
        if (getIntent().hasExtra("ACCESS")) txtMessage.setText(getIntent().getStringExtra("ACCESS"));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(txtEmail.getText().toString().trim(), txtPassword.getText().toString());
            }
        });
    }

    private void login(String email, String password) {
        btnLogin.setEnabled(false);
        txtMessage.setText(R.string.login_progress);
        accountPresenter.login(email, password, new Callbacks.OnLoginComplete() {
            @Override
            public void onSuccess(TokenResponse tokenResponse, String message) {
                SharedPreferences.Editor editor = settings.edit();
                // The last user's branch and its pumps go; loadBranch stores the new user's.
                editor.remove("BRANCH_ID").remove("BRANCH_NAME").remove("BRANCH_ADDRESS").remove("COMPANY_ID").remove("PUMPS");
                editor.putString("ACCESS_TOKEN", tokenResponse.getAccessToken());
                editor.putBoolean("AUTHORIZED", true);
                editor.putString("ROLE", tokenResponse.getRole());
                // TruckScheduleActivity finds the supervisor's trucks by this id.
                editor.putString("USER_ID", String.valueOf(tokenResponse.getDriverId()));
                try {
                    // HomeActivity reads it back as the text of the byte array, "[1, -2, ...]".
                    editor.putString("PASSWORD_HASH", Arrays.toString(Hash.getHashMD5(password)));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                editor.commit();

                String role = tokenResponse.getRole() == null ? "" : tokenResponse.getRole();
                if (role.equalsIgnoreCase(Constants.AxCTruckDriver)) {
                    open(ScheduleActivity.class);
                } else if (role.equalsIgnoreCase(Constants.SUPERVISOR)) {
                    open(TruckScheduleActivity.class);
                } else {
                    loadBranch();
                }
            }

            @Override
            public void onError(String error, String reason) {
                showError(error);
            }
        });
    }

    /** Station roles work at a branch: the first of the user's branches is stored for the other screens. */
    private void loadBranch() {
        accountPresenter.getBranch(new Callbacks.OnBranchesComplete() {
            @Override
            public void onSuccess(List<Branch> branches, String message) {
                if (branches != null && !branches.isEmpty()) {
                    Branch branch = branches.get(0);
                    settings.edit()
                            .putString("BRANCH_ID", String.valueOf(branch.getId()))
                            .putString("BRANCH_NAME", branch.getName())
                            .putString("BRANCH_ADDRESS", branch.getAddress())
                            .putString("COMPANY_ID", String.valueOf(branch.getCompanyId()))
                            .commit();
                }
                open(HomeActivity.class);
            }

            @Override
            public void onError(String error, String reason) {
                showError(error);
            }
        });
    }

    private void showError(String error) {
        btnLogin.setEnabled(true);
        txtMessage.setText(error == null ? getString(R.string.login_failed) : error);
    }

    /** Opens the role's first screen in place of the login screen. */
    private void open(Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
