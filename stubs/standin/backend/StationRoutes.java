/*
 * Route group of the backend stand-in (see BackendServer): what a station's home screen and pump
 * screens ask of the backend REST server, which can't be had here. The day's code of the user's
 * branch, the company's POS cash-back charge, a branch's pumps, and the POS payment notifications
 * that terminals send with Basic serial:terminal credentials. Computed from seed.json's state.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Base64;

final class StationRoutes {

    private StationRoutes() {
    }

    static void register(BackendServer s) {
        // a 32-character code per branch (a driver's: per company) and day
        s.route("GET", "/Branch/GetDailyCode", false, r -> {
            String owner = r.user.has("branchIds") && r.user.getAsJsonArray("branchIds").size() > 0
                    ? r.user.getAsJsonArray("branchIds").get(0).getAsString() : r.user.get("companyId").getAsString();
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((owner + ":" + LocalDate.now()).getBytes(StandardCharsets.UTF_8));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 16; i++) code.append(String.format("%02X", hash[i]));
            return BackendServer.GSON.toJson(code.toString());
        });

        // the charge as a JSON text inside a JSON string, as the app unwraps it
        s.route("GET", "/POS/getCharge", false, r -> {
            JsonObject charge = s.find("posCharges", "companyId", r.user.get("companyId").getAsString());
            if (charge == null) throw new BackendServer.Failure(404, "No POS charge is set for this company.");
            JsonObject out = charge.deepCopy();
            out.remove("companyId");
            return BackendServer.GSON.toJson(out.toString());
        });

        s.route("GET", "/branch/Pumps/([^/]+)", false, r -> {
            if (s.find("branches", "id", r.group(1)) == null) throw new BackendServer.Failure(404, "Branch not found.");
            boolean own = false;
            for (JsonElement b : r.user.has("branchIds") ? r.user.getAsJsonArray("branchIds") : new JsonArray())
                own |= b.getAsString().equalsIgnoreCase(r.group(1));
            if (!own) throw new BackendServer.Failure(403, "You have no access to this branch.");
            return s.where("pumps", "branchId", r.group(1));
        });

        // a terminal's card payment; sending the same one again (same RRN) changes nothing
        s.route("POST", "/Pos/PaymentNotification", true, r -> {
            String auth = r.header("Authorization");
            String pair = auth != null && auth.startsWith("Basic ")
                    ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : "";
            JsonObject terminal = s.find("posTerminals", "terminalId", r.header("TerminalID"));
            if (terminal == null || !pair.equals(terminal.get("serialNumber").getAsString() + ":" + terminal.get("terminalId").getAsString())
                    || !terminal.get("serialNumber").getAsString().equals(r.header("SerialNumber")))
                throw new BackendServer.Failure(401, "Invalid terminal credentials.");
            JsonObject n = r.json();
            String rrn = n.has("retrievalReferenceNumber") ? n.get("retrievalReferenceNumber").getAsString() : "";
            if (rrn.isEmpty()) throw new BackendServer.Failure(400, "The retrieval reference number is required.");
            JsonObject known = s.find("paymentNotifications", "retrievalReferenceNumber", rrn);
            if (known != null) return known;
            n.addProperty("branchId", terminal.get("branchId").getAsString());
            s.table("paymentNotifications").add(n);
            return n;
        });
    }
}
