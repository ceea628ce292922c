/*
 * Carries out the account contract by creating a new NetworkReqImpl for the stored Activity on
 * every call and passing its success or error on to the caller's callback unchanged. The only
 * state held between calls is the Activity, so login, getBranch and getCompany can be called in
 * any order.
 */
package ng.com.epump.truck.Account;

import android.app.Activity;

import java.util.List;

import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.data.NetworkReqImpl;
import ng.com.epump.truck.model.Branch;
import ng.com.epump.truck.model.Company;
import ng.com.epump.truck.model.TokenResponse;

public class AccountPresenter implements AccountContract.accountActionListener{
    /**
     * Handed to every NetworkReqImpl this presenter creates; it is set only in the constructor.
     */
    private Activity activity;
    public AccountPresenter(Activity activity){
        this.activity=activity;
    }

    @Override
    public void login(String email, String password, Callbacks.OnLoginComplete callback) {
        // The wrapper passes the token payload and message on as received. A null callback from
        // the caller would fail with a NullPointerException only when a result is delivered.
        new NetworkReqImpl(activity).login(email, password, new Callbacks.OnLoginComplete() {
            @Override
            public void onSuccess(TokenResponse payload, String message) {
                callback.onSuccess(payload,message);
            }

            @Override
            public void onError(String title, String message) {
                callback.onError(title,message);
            }
        });
    }

    @Override
    public void getBranch(Callbacks.OnBranchesComplete callback) {
        // Same relay shape as login: the branch list and message go to the caller untouched, with
        // no filtering or copying here.
        new NetworkReqImpl(activity).getBranch(new Callbacks.OnBranchesComplete() {
            @Override
            public void onSuccess(List<Branch> data, String message) {
                callback.onSuccess(data,message);
            }

            @Override
            public void onError(String title, String message) {
                callback.onError(title,message);
            }
        });
    }

    @Override
    public void getCompany(Callbacks.OnCompaniesComplete callback) {
        // Company results follow the same path, so error titles and messages reach the caller
        // exactly as the request layer produced them.
        new NetworkReqImpl(activity).getCompany(new Callbacks.OnCompaniesComplete() {
            @Override
            public void onSuccess(List<Company> data, String message) {
                callback.onSuccess(data,message);
            }

            @Override
            public void onError(String title, String message) {
                callback.onError(title,message);
            }
        });
    }
}
