package ng.com.epump.truck.data;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ng.com.epump.truck.TransactionCoreActivity;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Util;

/**
 * Runs the connection steps in doInBackground, off the main thread, always in this order:
 * wifiManager, bind(), then connectAP with the fixed Constants values.
 */
public class ConnectionAsync extends AsyncTask<Void, Void, Void> {

    private final WeakReference<TransactionCoreActivity> activityReference;

    // only retain a weak reference to the activity
    public ConnectionAsync(TransactionCoreActivity context) {
        this.activityReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // get a reference to the activity if it is still there
        TransactionCoreActivity activity = activityReference.get();
        // The activity is gone, so none of the steps run.
        if (activity == null) {
            return null;
        }
        Util.wifiManager(true, activity);
        activity.bind();
        Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
        return  null;
    }

}
