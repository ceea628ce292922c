/*
 * Stand-in for the pump-link SDK's session class (ng.com.epump.efueling, the maker's library, not
 * served here). A plain stand-in written from how BaseActivity and ConnectWifiRunnable call it, with
 * only those members. It links to the pump given by the app (Wi-Fi: a socket to the pump's IP on
 * port 5555, the pump named by its access point's SSID) and answers with the local broadcast
 * "init_complete" (boolean "status"). A Bluetooth link has no device here: it reaches the pump
 * controller at the address of this stand-in's own setting, the system property
 * "efueling.bluetooth.pump" (none: no link), the pump named by its Bluetooth address. A started
 * transaction is sent to the pump as the pump controller's JSON command "ap" (a preset amount);
 * the pump's reply and its events for the sale call back onStarted and onCompleted and hand the
 * activity the result 213 with "transactionStarted", "transactionCompleted" and
 * "voucherCardNumber" (ending in the amount sold), so a refused or unfinished sale comes back as
 * such. A disabled Bluetooth adapter is asked for with request 516.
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ng.com.epump.efueling.interfaces.TransactionCallback;
import ng.com.epump.efueling.models.TransactionType;

public class EfuelingConnect {

    static final int PUMP_PORT = 5555;
    static final int TRANSACTION_REQUEST = 213;
    static final int BLUETOOTH_REQUEST = 516;
    /** How long a started sale may go without a word from the pump before it ends unfinished. */
    static final int SALE_TIMEOUT = 60000;
    static final String BLUETOOTH_PUMP = "efueling.bluetooth.pump";

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String serverKey, terminalId, macAddress, pump;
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
        if (adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            open(System.getProperty(BLUETOOTH_PUMP, ""), macAddress);
        } else {
            linked = false;
            status(false);
        }
    }

    public void turnWifi(boolean on) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) wifi.setWifiEnabled(on);
    }

    public void connect2WifiAndSocket(String ssid, String password, String ipAddress) {
        open(ipAddress, ssid);
    }

    /** Opens the pump's socket (host:5555) off the caller's thread and reports the outcome. */
    private void open(String host, String pumpName) {
        new Thread(() -> {
            closeSocket();
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host, PUMP_PORT), 3000);
                socket = s;
                pump = pumpName;
                linked = true;
            } catch (Exception e) {
                linked = false;
            }
            status(linked);
        }).start();
    }

    /**
     * Runs a sale of mAmount on the linked pump. Without a link the activity gets 213 CANCELED;
     * otherwise onStarted once the pump starts, then onCompleted and 213 OK with the outcome.
     */
    public void startTransaction(TransactionType type, String receipt, String amount, String terminalId,
                                 float mAmount, TransactionCallback callback) {
        Socket s = socket;
        if (!linked || s == null) {
            main.post(() -> {
                callback.onCompleted(Activity.RESULT_CANCELED, null);
                deliver(Activity.RESULT_CANCELED, null);
            });
            return;
        }
        new Thread(() -> {
            String tag = terminalId + "|" + receipt;
            boolean started = false, completed = false;
            double sold = 0;
            try {
                JsonObject sale = new JsonObject();
                sale.addProperty("cm", "ap");
                sale.addProperty("id", pump);
                sale.addProperty("am", mAmount);
                sale.addProperty("ch", type.name().replace("Offline_", "").substring(0, 1).toLowerCase());
                sale.addProperty("tg", tag);
                s.setSoTimeout(SALE_TIMEOUT);
                OutputStream out = s.getOutputStream();
                out.write((sale + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                // the pump's messages follow each other with no separator
                JsonReader in = new JsonReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                while (!completed) {
                    JsonObject m = JsonParser.parseReader(in).getAsJsonObject();
                    if ("ap".equals(text(m, "cm"))) {
                        if (!"0".equals(text(m, "st"))) break; // refused: busy, unknown pump or invalid amount
                    } else if (text(m, "tg").endsWith("|" + tag)) {
                        if ("A".equals(text(m, "ty")) && !started) {
                            started = true;
                            main.post(callback::onStarted);
                        } else if ("2".equals(text(m, "ep"))) {
                            completed = true;
                            sold = m.get("ta").getAsDouble();
                        }
                    }
                }
            } catch (Exception e) {
                // the link dropped or the pump went quiet: the sale ends as far as it got
            }
            Intent data = new Intent();
            data.putExtra("transactionStarted", started);
            data.putExtra("transactionCompleted", completed);
            data.putExtra("voucherCardNumber", terminalId + "|" + receipt + "|" + type + "|" + sold);
            main.post(() -> {
                callback.onCompleted(Activity.RESULT_OK, data);
                deliver(Activity.RESULT_OK, data);
            });
        }).start();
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

    private static String text(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : "";
    }

    private void closeSocket() {
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
        socket = null;
    }
}
