package ng.com.epump.truck.model;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ng.com.epump.truck.Service.TCPConnectionService;

/**
 * Static helpers shared by the screens: dialogs, number and date formatting, and a few device
 * checks. Numbers always use ',' for thousands and '.' for decimals, whatever the locale, so the
 * text can be parsed back after removing the commas.
 */
public class Util {

    /**
     * The two fields of the last dateSearchBox; null until it has run. Dates read "yyyy-MM-dd",
     * empty until picked.
     */
    public static EditText startDate, endDate;

    private static final String[] CS_DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private static AlertDialog show(Context ctx, String title, String msg, View content, String pos,
                                    View.OnClickListener ok, String neg, View.OnClickListener cancel, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle(title);
        if (msg != null && !msg.isEmpty()) builder.setMessage(msg);
        if (content != null) builder.setView(content);
        if (icon != 0) builder.setIcon(icon);
        // Buttons get View listeners after show, so a tap runs the caller's listener and the
        // dialog stays open until that listener dismisses it. With no listener, a tap closes it.
        builder.setPositiveButton(pos, null);
        if (neg != null) builder.setNegativeButton(neg, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        if (ok != null) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ok);
        if (cancel != null) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancel);
        return dialog;
    }

    /** A notice with an OK button that closes it. */
    public static AlertDialog alert(String title, String msg, Context ctx) {
        return show(ctx, title, msg, null, "OK", null, null, null, 0);
    }

    /** A notice whose OK runs ok; success picks the info icon, else the warning icon. */
    public static AlertDialog alert(String title, String msg, Context ctx, View.OnClickListener ok, boolean success) {
        return show(ctx, title, msg, null, "OK", ok, null, null,
                success ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
    }

    /** A question with OK and Cancel. */
    public static AlertDialog alert(String title, String msg, Context ctx, View.OnClickListener ok, View.OnClickListener cancel) {
        return show(ctx, title, msg, null, "OK", ok, "Cancel", cancel, 0);
    }

    /** Shows content (e.g. an input) above an OK button. */
    public static AlertDialog alert(String title, String msg, Context ctx, View content, View.OnClickListener ok) {
        return show(ctx, title, msg, content, "OK", ok, null, null, 0);
    }

    /** Shows content above OK and Cancel. */
    public static AlertDialog alert(String title, String msg, Context ctx, View content, View.OnClickListener ok, View.OnClickListener cancel) {
        return show(ctx, title, msg, content, "OK", ok, "Cancel", cancel, 0);
    }

    /** One button with the given text; content may be null. */
    public static AlertDialog alert(String title, String msg, Context ctx, View content, String button, View.OnClickListener ok) {
        return show(ctx, title, msg, content, button, ok, null, null, 0);
    }

    /** Two buttons with the given texts. */
    public static AlertDialog alert(String title, String msg, Context ctx, String pos, View.OnClickListener ok,
                                    String neg, View.OnClickListener cancel) {
        return show(ctx, title, msg, null, pos, ok, neg, cancel, 0);
    }

    /** Two buttons with the given texts below content, which may be null. */
    public static AlertDialog alert(String title, String msg, Context ctx, View content, String pos, String neg,
                                    View.OnClickListener ok, View.OnClickListener cancel) {
        return show(ctx, title, msg, content, pos, ok, neg, cancel, 0);
    }

    /**
     * A spinner with message that the back key cannot close. Not shown: the caller shows and
     * dismisses it, as often as it likes.
     */
    public static AlertDialog loader(String message, Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
        dialog.setCancelable(false);
        return dialog;
    }

    private static String format(double value, String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** Grouped with up to two decimals: 1250.5 gives "1,250.5", 1000 gives "1,000". */
    public static String decThousand(double value) {
        return format(value, "#,##0.##");
    }

    /** Grouped whole number: 1250.5 gives "1,250" (half to even), 1000 gives "1,000". */
    public static String thousand(double value) {
        return format(value, "#,##0");
    }

    /** Formats date with a SimpleDateFormat pattern in English; null gives "". */
    public static String parseDate(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Reads a server date: ISO text such as "2023-05-10T14:30:00.1234567" (local time unless a
     * zone is given) or "/Date(1683729000000)/". Null when empty or unreadable.
     */
    public static Date csDateToJava(String date) {
        if (date == null || date.trim().isEmpty()) return null;
        Matcher ms = Pattern.compile("/Date\\((-?\\d+)").matcher(date);
        if (ms.find()) return new Date(Long.parseLong(ms.group(1)));
        // Keep at most milliseconds of a longer fraction.
        Matcher fraction = Pattern.compile("\\.(\\d+)").matcher(date);
        String text = date.trim();
        if (fraction.find()) {
            String digits = (fraction.group(1) + "00").substring(0, 3);
            text = text.substring(0, fraction.start()) + "." + digits + text.substring(fraction.end());
        }
        for (String pattern : CS_DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Date part of a server date as "dd/MM/yyyy"; the text itself ("" for null) when unreadable. */
    public static String csDateToJString(String date) {
        Date d = csDateToJava(date);
        if (d == null) return date == null ? "" : date;
        return parseDate(d, "dd/MM/yyyy");
    }

    /** Time part of a server date as "hh:mm a"; "" when unreadable. */
    public static String csDateToTimeString(String date) {
        return parseDate(csDateToJava(date), "hh:mm a");
    }

    /** The Wi-Fi hotspot state (12 enabling, 13 enabled); 11 (disabled) when it cannot be read. */
    public static int checkApWifiState(Context ctx) {
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return (Integer) wifi.getClass().getMethod("getWifiApState").invoke(wifi);
        } catch (Exception e) {
            return 11;
        }
    }

    /** Turns Wi-Fi on or off. */
    public static void wifiManager(boolean enable, Activity activity) {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null && wifi.isWifiEnabled() != enable) wifi.setWifiEnabled(enable);
    }

    /** Joins the access point; true when the device was told to use it. */
    public static boolean switchAP(String ssid, String password, Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) return false;
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + ssid + "\"";
        conf.preSharedKey = "\"" + password + "\"";
        int id = wifi.addNetwork(conf);
        if (id == -1) return false;
        wifi.disconnect();
        boolean joined = wifi.enableNetwork(id, true);
        wifi.reconnect();
        return joined;
    }

    /**
     * Joins the pump's access point when its SSID and password are known, then (re)starts the pump
     * link to ipAddress:5555.
     */
    public static void connectAP(String ssid, String password, boolean autoConnection, Activity activity, String ipAddress, String pumpName) {
        if (ssid != null && !ssid.isEmpty() && password != null && !password.isEmpty()) {
            switchAP(ssid, password, activity);
        }
        TCPConnectionService service = new TCPConnectionService(activity, ipAddress, 5555, pumpName, autoConnection);
        Intent intent = new Intent(activity, service.getClass());
        if (isMyServiceRunning(service.getClass(), activity)) activity.stopService(intent);
        activity.startService(intent);
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    /** Empties the app's cache directory. */
    public static void deleteCache(Context ctx) {
        deleteDir(ctx.getCacheDir());
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) return false;
        File[] children = dir.listFiles();
        if (children != null) for (File child : children) deleteDir(child);
        return dir.delete();
    }

    /** File path of a media store image; the Uri's own path when the store has none. */
    public static String getRealPathFromURI(Uri uri, Context ctx) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) return path;
            }
        } catch (RuntimeException ignored) {
        }
        return uri.getPath();
    }

    /**
     * A start and an end date field, each opening a date picker when tapped. They become
     * startDate and endDate.
     */
    public static LinearLayout dateSearchBox(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, 0, pad, 0);
        startDate = dateField(activity, "Start date");
        endDate = dateField(activity, "End date");
        layout.addView(startDate);
        layout.addView(endDate);
        return layout;
    }

    private static EditText dateField(Activity activity, String hint) {
        final EditText field = new EditText(activity);
        field.setHint(hint);
        field.setFocusable(false);
        field.setOnClickListener(v -> {
            Calendar cal = Calendar.getInstance();
            new DatePickerDialog(activity, (picker, year, month, day) -> {
                cal.set(year, month, day);
                field.setText(parseDate(cal.getTime(), "yyyy-MM-dd"));
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        });
        return field;
    }

    /** The characters of text in a random order. */
    public static String scrambleString(String text) {
        List<Character> chars = new ArrayList<>();
        for (char c : text.toCharArray()) chars.add(c);
        Collections.shuffle(chars);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : chars) sb.append(c);
        return sb.toString();
    }

    /** Title and message for a pump status code of an error reply. */
    public static ErrorResponse parseError(int st) {
        switch (st) {
            case -1:
            case -2:
                return new ErrorResponse("Network Error", "Unable to reach the pump. Check the connection and try again.");
            case -3:
            case -4:
                return new ErrorResponse("Pump In Use", "Pump currently in use.");
            case -99:
                return new ErrorResponse("Pump Not Available", "Pump is not available at the moment. Try again later.");
            case 254:
                return new ErrorResponse("Pump Error", "Pump offline. Contact the admin.");
            case 255:
                return new ErrorResponse("Pump Status Unknown", "Pump status is unknown. Contact the admin.");
            default:
                return new ErrorResponse("Error", "An error occurred (code " + st + ").");
        }
    }
}
