/*
 * Stand-in for the backend's admin paths (part of the backend REST server stand-in, see
 * BackendServer): POS terminal registration, fuel-card activation and PIN setup, pump details.
 * State: "posTerminals" and "fuelCards" in seed.json; pumps are read from "pumps" and their sales
 * from "pumpTransactions".
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

final class AdminRoutes {

    private AdminRoutes() {
    }

    static void register(BackendServer s) {
        // Basic b64(serial:terminal) names the terminal; the body must name the same one.
        s.route("POST", "/Pos/GetInformation", true, r -> {
            String auth = r.header("Authorization");
            String[] pair = auth == null || !auth.startsWith("Basic ") ? new String[0]
                    : new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JsonObject terminal = pair.length < 2 ? null : s.find("posTerminals", "serialNumber", pair[0]);
            if (terminal == null || !terminal.get("terminalId").getAsString().equalsIgnoreCase(pair[1]))
                throw new BackendServer.Failure(401, "Invalid terminal credentials.");
            JsonObject body = r.json();
            if (body.has("terminalId") && !body.get("terminalId").getAsString().equalsIgnoreCase(pair[1]))
                throw new BackendServer.Failure(400, "Terminal ID does not match the credentials.");
            return terminal;
        });

        // Activation binds the holder to an unused card and hands out a reference for the PIN step.
        s.route("POST", "/Card/WebActivate", false, r -> {
            JsonObject body = r.json();
            String number = text(body, "cardNumber");
            JsonObject card = s.find("fuelCards", "cardNumber", number);
            if (card == null) throw new BackendServer.Failure(404, "Card " + number + " does not exist.");
            if (card.get("activated").getAsBoolean()) throw new BackendServer.Failure(400, "Card is already activated.");
            if (text(body, "firstName").isEmpty() || text(body, "lastName").isEmpty())
                throw new BackendServer.Failure(400, "Card holder name is required.");
            for (String field : new String[]{"firstName", "lastName", "email", "phone"})
                card.addProperty(field, text(body, field));
            card.addProperty("activated", true);
            card.addProperty("pinReference", UUID.randomUUID().toString());
            JsonObject out = new JsonObject();
            out.add("pinReference", card.get("pinReference"));
            out.add("cardNumber", card.get("cardNumber"));
            return out;
        });

        s.route("POST", "/Card/SetupPin/([^/]+)", false, r -> {
            JsonObject card = s.find("fuelCards", "cardNumber", r.group(1));
            JsonObject body = r.json();
            if (card == null) throw new BackendServer.Failure(404, "Card " + r.group(1) + " does not exist.");
            if (!card.has("pinReference") || !card.get("pinReference").getAsString().equals(text(body, "pinReference")))
                throw new BackendServer.Failure(400, "Invalid PIN reference.");
            if (text(body, "pin").isEmpty()) throw new BackendServer.Failure(400, "PIN is required.");
            card.addProperty("pin", text(body, "pin"));
            card.remove("pinReference");
            return null;
        });

        // A pump of one of the signed-in user's branches.
        s.route("GET", "/branch/Pumps/Detail/([^/]+)", false, r -> {
            JsonObject pump = s.find("pumps", "id", r.group(1));
            if (pump == null || !r.user.has("branchIds") || !r.user.getAsJsonArray("branchIds").toString()
                    .toLowerCase().contains(pump.get("branchId").getAsString().toLowerCase()))
                throw new BackendServer.Failure(404, "Pump not found.");
            // the day's figures follow from the readings: volume since opening, at the pump's price
            JsonObject out = pump.deepCopy();
            double opening = number(pump, "openingReading"), current = number(pump, "currentReading");
            out.addProperty("closingReading", current);
            out.addProperty("totalVolume", current - opening);
            out.addProperty("totalSale", (current - opening) * number(pump, "currentSellingPrice"));
            // and its last sale among the recorded pump transactions (litres in totalSale)
            for (JsonElement e : s.where("pumpTransactions", "pumpId", r.group(1))) {
                JsonObject t = e.getAsJsonObject();
                if (text(t, "date").compareTo(text(out, "lastTransactionTime")) <= 0) continue;
                out.addProperty("lastTransactionTime", text(t, "date"));
                out.addProperty("lastTransactionVolume", number(t, "totalSale"));
            }
            return out;
        });
    }

    private static double number(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : 0;
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }
}
