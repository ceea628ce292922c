/*
 * Turns Wi-Fi on through the activity's EfuelingConnect, then connects to the network and socket
 * with mPump's SSID, password and IP.
 */
package ng.com.epump.truck;

class ConnectWifiRunnable implements Runnable {
    final BaseActivity baseActivity;

    ConnectWifiRunnable(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void run() {
        baseActivity.efuelingConnect.turnWifi(true);
        baseActivity.efuelingConnect.connect2WifiAndSocket(baseActivity.mPump.getSSID(),
                baseActivity.mPump.getPassword(), baseActivity.mPump.getIpAddress());
    }
}
