/*
 * App-wide fixed strings, the backend address and mutable static state shared by the whole
 * process. The role and order-status strings are plain values matched elsewhere by text. The
 * static fields below OrderStatus are not final and have no locking, so any thread can change
 * them, and they return to their defaults only when the process restarts.
 */
package ng.com.epump.truck.model;

import java.util.UUID;

public class Constants
{
    public static final String appName = "Fuel Hub";

    /**
     * The backend's address, read by NetworkReqImpl.createService. Runs and tests point it at the
     * backend stand-in on this machine.
     */
    public static String BASE_URL = "https://api.fuelfleet.example";

    /**
     * Role names are exact strings; "truck driver", "AxCTruckDriver" and "driver" are three
     * different values.
     */
    public static final String COMPANY_ADMIN ="companyadmin";
    public static final String RESIDENTIAL ="residential";
    public static final String CUSTOMER ="customer";
    public static final String SUPERVISOR ="supervisor";
    public static final String TRUCK_DRIVER="truck driver";
    public static final String AxCTruckDriver="AxCTruckDriver";
    public static final String BRANCH_MANAGER="branch manager";
    public static final String SUB_BRANCH_MANAGER="sub branch manager";

    public static final String DRIVER="driver";


    /**
     * Name of the SharedPreferences file that NetworkInterceptor reads ACCESS_TOKEN and AUTHORIZED
     * from and clears on a 401.
     */
    public static final String CREDENTIALS = "credentialFile";

    //Bluetooth
    public static final UUID UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Tag string for the Bluetooth connection code, used with the UUID above.
     */
    public static final String TAG = "BluetoothConnectionService";

    //Payments
    public static final String PAYSTACK_PUBLIC_KEY= "PAYSTACK_PUBLIC_KEY";
    public static final String RAVE_PUBLIC_KEY= "RAVE_PUBLIC_KEY";
    public static final String RAVE_SECRET_KEY= "RAVE_SECRET_KEY";

    /**
     * An inner, non-static class that holds only compile-time constants, so callers read values
     * such as Constants.OrderStatus.Processing without any instance.
     */
    public class OrderStatus
    {
        public static final String Processing="Processing";
        public static final String Arrived="Arrived";
        public static final String OwnerAccepted="Owner Accepted";
        public static final String OrderAccepted="Order Accepted";
        public static final String OrderCompleted="Order Completed";
        public static final String PaymentConfirmed="Payment Confirmed";
        public static final String PaymentCompleted="Payment Completed";
        public static final String PaymentPending="Payment Pending";
        public static final String OrderRejected="Order Rejected";
        public static final String ReviewSubmitted="Review Submitted";
        public static final String FillStarted="Fill Started";
        public static final String FillEnded="Fill Ended";
        public static final String InTransit="In Transit";
        /**
         * The field is named Assigned, but its text is "Driver Assigned".
         */
        public static final String Assigned="Driver Assigned";


    }
    /**
     * Null until some other code assigns it.
     */
    public static Schedule SCHEDULE;

    /**
     * Mutable process-wide state: strings start empty, booleans false and CONNECTION_ID 0, and any
     * later write is seen by every reader in the process.
     */
    public static boolean KeyLoaded=false;
    public static String SSID="";
    public static String PASSWORD="";
    public static String IP_ADDRESS="";
    public static String PUMPNAME="";
    public static boolean PROCESS_OFFLINE=false;
    public static String ACTION="";
    public static String METHOD="";
    public static int CONNECTION_ID=0;
    public static String TRANS_HASH="";
    public static String CONN_TAG="";
    public static String TERMINAL_ID="";
    public static boolean PUMP_STATE=false;
    public static boolean VALUE_CONFIRMED=false;
    public static String SERVER_KEY="";
    public static String CONN_MSG="";
    public static String POS_CASHBACK_CHARGE="";
    public static boolean asyncConnectionSuccess = false;


}
