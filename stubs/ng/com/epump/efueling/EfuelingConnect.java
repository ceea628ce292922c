/*
 * Stand-in for the pump-link SDK's session class (ng.com.epump.efueling, the maker's library, not
 * served here). A plain stand-in written from how BaseActivity and ConnectWifiRunnable call it, with
 * only those members. It links to the pump given by the app (Bluetooth address, or Wi-Fi: a socket
 * to the pump's IP on port 5555) and answers with the local broadcast "init_complete" (boolean
 * "status"). A started transaction calls back onStarted/onCompleted and hands the activity the
 * result 213 with "transactionStarted", "transactionCompleted" and "voucherCardNumber", computed
 * from the transaction it was given. A disabled Bluetooth adapter is asked for with request 516.
 */
package ng.com.epump.efueling;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;

import ng.com.epump.efueling.interfaces.TransactionCallback;
import ng.com.epump.efueling.models.TransactionType;

public class EfuelingConnect {

    static final int PUMP_PORT = 5555;
    static final int TRANSACTION_REQUEST = 213;
    static final int BLUETOOTH_REQUEST = 516;

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String serverKey, terminalId, macAddress;
    private volatile Socket socket;
    private volatile boolean linked;

    private EfuelingConnect(Activity activity) {
        this.activity = activity;
    }

    public static EfuelingConnect getInstance(Activity activity) {
        return new EfuelingConnect(activity);
    }

    public void init(String serverKey, String terminalId) {
        this.serverKey = serverKey;
        this.terminalId = terminalId;
    }

    /** True when the address is a Bluetooth address and the adapter is on; a disabled adapter is asked for (516). */
    public boolean initBluetooth(String macAddress) {
        this.macAddress = macAddress;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            status(false);
            return false;
        }
        if (!adapter.isEnabled()) {
            main.post(() -> activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), BLUETOOTH_REQUEST));
            return false;
        }
        return true;
    }

    public void startBLE() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        linked = adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(macAddress);
        status(linked);
    }

    public void turnWifi(boolean on) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) wifi.setWifiEnabled(on);
    }

    /** Opens the pump's socket (ip:5555) off the caller's thread and reports the outcome. */
    public void connect2WifiAndSocket(String ssid, String password, String ipAddress) {
        new Thread(() -> {
            closeSocket();
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(ipAddress, PUMP_PORT), 3000);
                socket = s;
                linked = true;
            } catch (Exception e) {
                linked = false;
            }
            status(linked);
        }).start();
    }

    /**
     * Runs a sale of mAmount on the linked pump. Without a link the activity gets 213 CANCELED;
     * otherwise onStarted, then onCompleted and 213 OK with the outcome.
     */
    public void startTransaction(TransactionType type, String receipt, String amount, String terminalId,
                                 float mAmount, TransactionCallback callback) {
        main.post(() -> {
            if (!linked) {
                callback.onCompleted(Activity.RESULT_CANCELED, null);
                deliver(Activity.RESULT_CANCELED, null);
                return;
            }
            boolean started = mAmount > 0;
            if (started) callback.onStarted();
            Intent data = new Intent();
            data.putExtra("transactionStarted", started);
            data.putExtra("transactionCompleted", started);
            data.putExtra("voucherCardNumber", terminalId + "|" + receipt + "|" + type + "|" + amount);
            callback.onCompleted(Activity.RESULT_OK, data);
            deliver(Activity.RESULT_OK, data);
        });
    }

    public void dispose() {
        linked = false;
        closeSocket();
    }

    private void status(boolean ok) {
        Intent intent = new Intent("init_complete");
        intent.putExtra("status", ok);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void deliver(int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, TRANSACTION_REQUEST, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeSocket() {
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
        socket = null;
    }
}
