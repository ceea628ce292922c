/*
 * Stand-in for the POS terminal's own apps (the com.globalaccelerex.* intents: transaction,
 * printer, read_nfc, keyexchange, utility, reprint, settings), which are other programs on the
 * terminal (see README, "Stand-ins"). A plain stand-in: answer() turns a request intent into the
 * result intent the app reads ("status", "data"), computed from the request's extras; runs and
 * tests hand it back to the screen with resultCode(), e.g. through Robolectric's
 * shadowOf(activity).receiveResult(request, PosTerminal.resultCode(request), PosTerminal.answer(request)).
 * The printer keeps what it printed in printed; the card on the reader is set in cardUid.
 */
package standin.pos;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.pump.PumpController;

public final class PosTerminal {

    public static String terminalId = "2058LAGOS01";
    public static String serialNumber = "91230001";
    public static String merchantName = "DELTA FUELS IKEJA";
    /** The bank card used for purchases (masked on the reply). */
    public static String cardPan = "5399830000001234";
    /** The fuel card held to the NFC reader; empty: none. */
    public static String cardUid = "";
    /** The jsonData of every receipt printed, oldest first. */
    public static final List<String> printed = new ArrayList<>();
    private static int stan = 0;

    private PosTerminal() {
    }

    /** RESULT_OK for the actions the terminal has, RESULT_CANCELED for any other. */
    public static int resultCode(Intent request) {
        return answer(request, false) != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The result intent the terminal's app gives back for the request, or null for an unknown action. */
    public static Intent answer(Intent request) {
        return answer(request, true);
    }

    private static synchronized Intent answer(Intent request, boolean act) {
        String action = request.getAction() == null ? "" : request.getAction();
        Intent result = new Intent();
        switch (action) {
            case "com.globalaccelerex.transaction": {
                JsonObject req = json(request.getStringExtra("requestData"));
                double amount = req == null ? 0 : PumpController.number(req, "amount");
                if (req == null) return result.putExtra("status", "04");
                if (amount <= 0) return result.putExtra("status", "05");
                if (!act) return result;
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                JsonObject data = new JsonObject();
                data.addProperty("amount", String.format(Locale.US, "%.2f", amount));
                data.addProperty("statuscode", "00");
                data.addProperty("message", "Approved");
                data.addProperty("stan", String.format("%06d", ++stan));
                data.addProperty("rrn", new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()) + String.format("%06d", stan));
                data.addProperty("authcode", String.format("%06d", (stan * 7919) % 1000000));
                data.addProperty("maskedPan", cardPan.substring(0, 6) + "******" + cardPan.substring(cardPan.length() - 4));
                data.addProperty("terminalID", terminalId);
                data.addProperty("merchantName", merchantName);
                data.addProperty("datetime", now);
                data.addProperty("transactionTime", now);
                return result.putExtra("status", "00").putExtra("data", data.toString());
            }
            case "com.globalaccelerex.printer":
                if (json(request.getStringExtra("jsonData")) == null) return result.putExtra("status", "04");
                if (act) printed.add(request.getStringExtra("jsonData"));
                return result.putExtra("status", "00");
            case "com.globalaccelerex.reprint":
                if (printed.isEmpty()) return result.putExtra("status", "02");
                if (act) printed.add(printed.get(printed.size() - 1));
                return result.putExtra("status", "00");
            case "com.globalaccelerex.read_nfc": {
                if (cardUid.isEmpty()) return result.putExtra("status", "06");
                JsonObject data = new JsonObject();
                data.addProperty("rfCardType", "M1");
                data.addProperty("uid", cardUid);
                return result.putExtra("status", "00").putExtra("data", data.toString());
            }
            case "com.globalaccelerex.utility": {
                JsonObject req = json(request.getStringExtra("requestData"));
                if (req == null || !"PARAMETER".equalsIgnoreCase(PumpController.field(req, "action"))) return result.putExtra("status", "05");
                JsonObject data = new JsonObject();
                data.addProperty("terminalId", terminalId);
                data.addProperty("serialNumber", serialNumber);
                data.addProperty("merchantName", merchantName);
                return result.putExtra("status", "00").putExtra("data", data.toString());
            }
            case "com.globalaccelerex.keyexchange":
            case "com.globalaccelerex.settings":
                return result.putExtra("status", "00");
            default:
                return null;
        }
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = text == null ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
