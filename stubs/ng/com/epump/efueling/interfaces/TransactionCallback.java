/*
 * Stand-in for the pump-link SDK's transaction callback (ng.com.epump.efueling, the maker's library,
 * not served). Only the members the app implements (BaseActivity.continueTransaction).
 */
package ng.com.epump.efueling.interfaces;

import android.content.Intent;

public interface TransactionCallback {
    void onStarted();

    void onCompleted(int resultCode, Intent data);
}
