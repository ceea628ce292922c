/*
 * Declares the account operations of login, branch list and company list, each reporting its
 * outcome through a callback instead of a return value.
 */
package ng.com.epump.truck.Account;

import ng.com.epump.truck.data.Callbacks;

public interface AccountContract {
    interface accountActionListener {
        void login(String email, String password, Callbacks.OnLoginComplete onLoginComplete);

        void getBranch(Callbacks.OnBranchesComplete onBranchesComplete);

        void getCompany(Callbacks.OnCompaniesComplete onCompaniesComplete);
    }
}
