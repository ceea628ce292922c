package ng.com.epump.truck.Service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ng.com.epump.truck.TCP.MTCPClient;
import ng.com.epump.truck.model.Constants;

/**
 * Holds the TCP link to the pump controller. Started with the address given to the constructor
 * (kept in static fields, since Android builds the running instance itself) and bound through a
 * Messenger: what 1 sends the text in obj to the pump, what 2 detaches the screen and drops the
 * link. The link is reported as local broadcasts: tcp_message ("message"), tcp_connection
 * ("connected" true), tcp_connection_error ("err_message") and tcp_disconnection ("connected" false).
 */
public class TCPConnectionService extends Service {

    public static boolean connected = false;
    @SuppressLint("StaticFieldLeak")
    private static Activity activity;
    private static String ipAddress = "";
    private static int port = 5555;
    private static String pumpName = "";
    /** true: the service connects again by itself when the link drops. */
    private static Boolean autoConnection;

    private MTCPClient client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && client != null) {
                client.sendMessage((String) msg.obj);
            } else if (msg.what == 2) {
                activity = null;
                stopLink();
            }
        }
    });

    public TCPConnectionService() {
    }

    public TCPConnectionService(Activity activity, String ip, int port, String pumpName, Boolean autoConnection) {
        TCPConnectionService.activity = activity;
        TCPConnectionService.ipAddress = ip == null ? "" : ip;
        TCPConnectionService.port = port;
        TCPConnectionService.pumpName = pumpName;
        TCPConnectionService.autoConnection = autoConnection;
    }

    public static void setActivity(Activity activity) {
        TCPConnectionService.activity = activity;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLink();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        stopLink();
        super.onDestroy();
    }

    private void startLink() {
        stopLink();
        final MTCPClient[] self = new MTCPClient[1];
        self[0] = client = new MTCPClient(activity, ipAddress, port, new MTCPClient.OnMessageReceived() {
            @Override
            public void messageReceived(String message, int code) {
                broadcast(new Intent("tcp_message").putExtra("message", message));
            }
        }, new MTCPClient.OnConnected() {
            @Override
            public void connected() {
                if (client != self[0]) return;
                connected = true;
                broadcast(new Intent("tcp_connection").putExtra("connected", true));
                // the handshake names the pump and the sale's tag; the pump answers with its state
                Constants.CONN_MSG = "{\"cm\":\"cn\",\"pn\":\"" + pumpName + "\",\"tg\":\"" + Constants.CONN_TAG + "\"}";
                self[0].sendMessage(Constants.CONN_MSG);
            }
        }, new MTCPClient.OnConnectError() {
            @Override
            public void connectionError(String message) {
                if (client != self[0]) return;
                connected = false;
                broadcast(new Intent("tcp_connection_error").putExtra("err_message",
                        message == null || message.isEmpty() ? "Unable to connect to pump" : message));
            }
        }, new MTCPClient.OnDisconnected() {
            @Override
            public void disconnected() {
                if (client != self[0]) return;
                connected = false;
                broadcast(new Intent("tcp_disconnection").putExtra("connected", false));
                if (Boolean.TRUE.equals(autoConnection)) startLink();
            }
        });
        client.run();
    }

    /** Closes the link without reporting it: whoever stops it knows. */
    private void stopLink() {
        if (client != null) {
            MTCPClient old = client;
            client = null;
            old.stopClient();
        }
        connected = false;
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
