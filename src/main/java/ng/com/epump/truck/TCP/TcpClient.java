package ng.com.epump.truck.TCP;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Client class to communicate with the server
 */
public class TcpClient {

    private static final String TAG = "TcpClient";
    /**
     * The pump controller's address, a setting: 192.168.4.1 on the pump's access point unless set.
     */
    public static String SERVER_IP = "192.168.4.1"; //server IP address
    private static final int SERVER_PORT = 5555;
    // sends message received notifications
    private OnMessageReceived mMessageListener;
    // sends connection notifications
    private OnConnected mConnectedListener;
    // while this is true, the client will continue reading
    private boolean mRun = false;
    // used to send messages
    private PrintWriter mBufferOut;
    // used to read messages from the server
    private BufferedReader mBufferIn;
    // Saves the current message
    private String mServerMessage;

    /**
     * Public
     * Constructor to set the passed variables for the message and activity, so the TcpClient can use
     *
     * @param listener callback listener
     */
    public TcpClient(OnMessageReceived listener, OnConnected connectedListener) {
        mMessageListener = listener;
        mConnectedListener = connectedListener;
    }

    /**
     * Public
     * Sends the message entered by client to the server
     *
     * @param message text entered by client
     */
    public void sendMessage(final String message) {
        // Each send uses a new thread, since Android forbids network writes on the main thread.
        // Sends made before run() creates the writer are dropped. println appends the line
        // separator.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A local copy, since stopClient may clear the field meanwhile.
                PrintWriter out = mBufferOut;
                if (out != null) {
                    Log.d(TAG, "Sending: " + message);
                    out.println(message);
                    out.flush();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Public (Method)
     * This method stops the running thread
     */
    public void stopClient() {
        // mRun is only checked between reads, so a blocked read keeps run() waiting until a byte
        // arrives or the socket fails.
        mRun = false;

        if (mBufferOut != null) {
            mBufferOut.flush();
            // Closing the writer closes the socket's output stream and with it the socket. The
            // pending read then throws and run() exits through its catch.
            mBufferOut.close();
        }

        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;

    }

    /**
     * Public
     * Connects to the server and reads its messages until stopClient is called or the server closes
     * the connection.
     */
    public void run() {
        // Set the run boolean to true
        mRun = true; // Helps to stopCllent the thread
        // Blocks for the life of the connection, so it must run off the main thread. The Socket
        // constructor already connects, so the wait loop below ends on its first pass.
        try {
            // resolve the server address
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            Log.d("TCP Client", "C: Connecting...");
            // create a socket to make the connection with the server
            Socket socket = new Socket(serverAddr, SERVER_PORT);
            try {
                boolean connectEvent = false;
                // Wait until it gets connected before sending message
                while (!connectEvent) {
                    if (socket.isConnected()) {
                        connectEvent = true;
                            /* Report back to enable to carry out other operations as soon as the connection is successful */
                        if (mConnectedListener != null) {
                            mConnectedListener.connected();
                        }
                    }
                }
                // Sends the message to the server

                mBufferOut = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(socket.getOutputStream())),
                        true);
                // receives the message which the server sends back
                InputStream ins = socket.getInputStream();

                //create buffer to store the data
                byte[] buffer = new byte[1024];

                // Bytes gather until a "}" byte. Everything since the previous "}" is then
                // delivered as one message, e.g. {"a":1} arrives whole. More than 1024 bytes
                // without a "}" overrun the buffer and end the loop through the catch.
                int offset = 0;

                // Read one byte at a time
                // Continuosly listen to the server even after getting the intented reply
                while (mRun) {
                    byte[] lineBuffer = new byte[1];
                    int bytesRead = ins.read(lineBuffer);
                    // -1: the server closed the connection, so the socket is closed below.
                    if (bytesRead == -1) {
                        break;
                    }
                    if (bytesRead == 1) {
                        buffer[offset] = lineBuffer[0];
                        offset = offset + 1;
                        String strLine = new String(lineBuffer, 0, 1);
                        // Framing ends at the first "}" byte, so a nested object arrives split at
                        // its inner closing brace.
                        if (strLine.equals("}")) {
                            // Copy the buffer to a string
                            mServerMessage = new String(buffer, 0, offset);
                            // notify the activity class of the received message
                            // Uses the callbacks set at the creation of the class
                            if (mMessageListener != null) {
                                mMessageListener.messageReceived(mServerMessage);
                            }
                            // reset the buffer loader var
                            offset = 0;
                        }
                    }
                }
                Log.d("RESPONSE FROM SERVER", "S: Received Message: '" + mServerMessage + "'");

            } catch (Exception e) {
                Log.e("TCP", "S: Error", e);
            } finally {
                // End the socket connection
                socket.close();
            }
        } catch (Exception e) {
            Log.e("TCP", "C: Error", e);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * thread to be able to receive messages from the server.
     */
    public interface OnMessageReceived {
        void messageReceived(String message);
    }

    /**
     * This interface indicates that the TcpClient was connected successfully.
     */
    public interface OnConnected {
        void connected();
    }
}
