package ng.com.epump.truck.TCP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import ng.com.epump.truck.model.Constants;

/**
 * Client class to communicate with the server
 */
public class MTCPClient implements Runnable {

    /**
     * Static, so every new client's constructor overwrites the address for all instances.
     */
    private static String SERVER_IP = "192.168.4.1"; //server IP address
    private static int SERVER_PORT = 5555;
    // message to send to the server
    private String mMessage;
    /**
     * Static, so one socket is shared by every instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static AsyncSocket mSocket;
    // Run flag
    boolean mRun = true;
    // used to send messages
    private OutputStream mBufferOut = null;
    // used to read messages from the server
    private InputStream ins = null;
    Socket socket = null;
    // Saves the current message
    private String mServerMessage = "";
    @SuppressLint("StaticFieldLeak")
    // The Activity
    private Activity mContext;
    // Temp message holder
    String msg = "";
    // Holds connection status
    public boolean socketClosed = true;
    // Holds the time out timer
    private Timer _timer;

    /**
     * Listener that receives the messages read from the server.
     */
    private static OnMessageReceived mMessageListener;
    // Declare the Interface for OnConnected which will call the activity override method.
    private OnConnected mConnectedListener;
    // Declare the Interface for OnDisconnected which will call the activity override method.
    private OnDisconnected mDisconnectedListener;
    // Declare the Interface for OnConnectError which will call the activity override method.
    private OnConnectError mConnectErrorListener;

    /**
     * Public
     * Constructor to set the passed variables for the message and activity, so the MTCPClient can use
     */
    public MTCPClient(Activity context, String ip, int port, OnMessageReceived messageListener, OnConnected connectedListener, OnConnectError connectErrorListener, OnDisconnected disconnectedListener) {
        // mMessageListener is static, so a newer client replaces the listener an older one
        // delivers to.
        mMessageListener = messageListener; // Set the message call back listener
        mConnectedListener = connectedListener; // Set the connected call back listener
        mDisconnectedListener = disconnectedListener;
        mConnectErrorListener = connectErrorListener;
        mContext = context; // Set the context to the passed context.
        SERVER_IP = ip;
        SERVER_PORT = port;
        // run() schedules on this timer and stopClient() drops it. Calling run() after
        // stopClient() fails on the null timer, and that failure is reported through
        // connectionError.
        _timer = new Timer();
        // Sets a library-wide AndroidAsync flag, which affects every socket in the process.
        Util.SUPRESS_DEBUG_EXCEPTIONS = true;
    }

    /**
     * Public
     * Sends the message entered by client to the server
     *
     * @param message text entered by client
     */
    public void sendMessage(String message) {
        // Before a connection succeeds, messages are dropped without notice.
        if (mSocket != null) {
            // Messages are terminated by a carriage return, e.g. "PING" goes out as "PING\r".
            mMessage = message + "\r";
            Util.writeAll(mSocket, mMessage.getBytes(), new CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {
                    // The result is handled on the main thread. On failure it reports the error
                    // and stops the client. The "sent" line prints either way.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ex != null){
                                mConnectErrorListener.connectionError(ex.getMessage());
                                stopClient();
                            }
                            System.out.println("[Client] Successfully sent: " + mMessage);
                        }
                    }, 0);
                }
            });
        }
    }

    /**
     * Public
     * Schedules repeated connection attempts to the server until one of them completes.
     */
    public void run() {
        try {

            // An empty IP reports "Invalid connection parameters" and schedules nothing.
            if (!SERVER_IP.isEmpty()) {
                /**
                 *                  Timer task to retry connections every 3 seconds
                 */
                TimerTask timerTask = new TimerTask() {

                    int count = 0;

                    @Override
                    public void run() {
                        // Each tick connects on its own thread, so attempts overlap when one takes
                        // longer than the 3 second period.
                        Thread socketThread = new Thread(() -> {
                            AsyncServer.getDefault().connectSocket(new InetSocketAddress(SERVER_IP, SERVER_PORT), new ConnectCallback() {

                                @Override
                                public void onConnectCompleted(Exception ex, AsyncSocket socket) {
                                    /* Ensure that the timer is still there so that this callback is not called after stopClient has been called */
                                    if (_timer != null) {
                                            /* Report back to enable to carry out other operations as soon as the connection is successful */
                                        if (!Constants.asyncConnectionSuccess) {
                                            // Constants.asyncConnectionSuccess is global. Only the
                                            // first completion after it was cleared reaches
                                            // handleConnectCompleted, and that includes a failed
                                            // one.
                                            Constants.asyncConnectionSuccess = true;
                                            handleConnectCompleted(ex, socket);
                                        } else if (socket != null) {
                                            // An overlapping attempt's socket is not used.
                                            socket.close();
                                        }


                                        // Any completed attempt stops the retries, even a failed
                                        // one. After a failure a new run() is needed, on a new
                                        // client, since the timer is gone. A local copy, since
                                        // stopClient may clear the field meanwhile.
                                        Timer timer = _timer;
                                        if (timer != null) {
                                            timer.cancel();
                                            timer.purge();
                                            _timer = null;
                                        }
                                    } else if (socket != null) {
                                        // Completed after stopClient: the socket is not used.
                                        socket.close();
                                    }
                                }
                            });
                        });
                        socketThread.start();
                    }
                };
                /**
                 *         Set timer task to run every 3 seconds with an initial 1 second wait period
                 */
                _timer.schedule(timerTask, 1000, 3000);
            } else {
                mConnectErrorListener.connectionError("Invalid connection parameters");
            }
        } catch (Exception e) {
            // Also catches the null-timer case after stopClient().
            mConnectErrorListener.connectionError(e.getMessage());
        }
    }

    /**
     * Public (Method)
     * This method stops the running thread
     */
    public void stopClient() {
        try {
            // The global connected flag is cleared here only when an open socket is closed.
            if (mSocket != null && mSocket.isOpen()) {
                Constants.asyncConnectionSuccess = false;
                mSocket.close();
                mSocket.end();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // end() runs whenever a socket exists, even if close() threw. mSocket itself is not
            // cleared here.
            if (mSocket != null)
                mSocket.end();
        }
        // Clearing the static listener stops delivery for every instance. Data already posted is
        // dropped by the null check.
        mMessageListener = null;
        ins = null;
        mBufferOut = null;
        mServerMessage = null;
        socketClosed = true;

        // Stops pending retries. An attempt already in flight sees the null timer, skips its
        // callback and closes its socket. A local copy, since that callback may clear the field.
        Timer timer = _timer;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            _timer = null;
        }
    }

    /**
     * Called once per connect cycle from the connect callback. On error it reports the error and
     * clears the flag. On success it publishes the socket as the shared mSocket before notifying.
     */
    private void handleConnectCompleted(Exception ex, AsyncSocket socket) {
        if (ex != null) {
            ex.printStackTrace();
            mConnectErrorListener.connectionError(ex.getMessage());
            Constants.asyncConnectionSuccess = false;
        } else {
            mSocket = socket;

            mConnectedListener.connected(); // Notify the listener that the connection was made.
        }

        // Callbacks are attached to any returned socket, even one that arrived with an error.
        if (socket != null) {
            socket.setDataCallback(new DataCallback() {
                @Override
                public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                    // Bytes use the platform default charset. A chunk may hold part of a message
                    // or several messages, and it is passed on as-is with code 200.
                    final String received = new String(bb.getAllByteArray());

                    // Posting to the main looper makes listeners run on the UI thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMessageListener != null) {
                                mMessageListener.messageReceived(received, 200);
                            }
                        }
                    }, 0);
                }
            });

            socket.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ex != null) {
                                ex.printStackTrace();
                            }

                            // Close and end both report a disconnect. mSocket is closed and
                            // cleared only when the callback carries an error.
                            Constants.asyncConnectionSuccess = false;
                            mDisconnectedListener.disconnected();
                            System.out.println("[Client] Successfully closed connection");

                            if (mSocket != null && ex != null) {
                                try {
                                    mSocket.close();
                                    socket.end();
                                } catch (Exception e) {
                                    Log.i("Epump", "Connection Close Exception: " + e.getMessage());
                                }
                                mSocket = null;
                            }
                        }
                    }, 0);
                }
            });

            socket.setEndCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ex != null) {
                                ex.printStackTrace();
                            }
                            Constants.asyncConnectionSuccess = false;
                            mDisconnectedListener.disconnected();
                            System.out.println("[Client] Successfully closed connection");

                            if (mSocket != null && ex != null) {
                                try {
                                    mSocket.close();
                                } catch (Exception e) {
                                    Log.i("Epump", "Connection Close Exception: " + e.getMessage());
                                }
                                mSocket = null;
                            }
                        }
                    }, 0);
                }
            });
        }
    }

    /**
     * This interface indicates that the MTCPClient was connected successfully.
     */
    public interface OnConnected {
        void connected();
    }

    /**
     * This interface indicates that the MTCPClient was disconnected.
     */
    public interface OnDisconnected {
        void disconnected();
    }

    /**
     * This interface indicates that the MTCPClient was returned an error from an attempt at connection.
     */
    public interface OnConnectError {
        void connectionError(String message);
    }

    /**
     * This interface must be implemented by activities that contain this
     * thread to be able to receive messages from the server.
     */
    public interface OnMessageReceived {
        /**
         * This client always passes 200 as the code.
         */
        void messageReceived(String message, int code);
    }

}
