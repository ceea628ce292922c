/*
 * Stand-in for the backend's sale paths (part of the backend REST server, which can't be had here;
 * see BackendServer). Rules computed from the state: a voucher sells once, up to its amount; a fuel
 * card and a phone wallet check PIN and balance and are debited; a reversal refunds the wallet.
 * Collections: "vouchers", "fuelCards", "wallets" (seed.json), "walletSales", "cardSales", "deviceSales".
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * register adds five routes to the BackendServer. The voucher, card and device routes refuse bad
 * input by throwing BackendServer.Failure with status 400. The two QuickFuel routes never throw
 * for a bad sale; they answer with an Er field, empty on success, and on success with the balance
 * Bl. Card and QuickFuel sales share debit, and body fields are read through str and num, which
 * ignore the case of names, so a missing amount reads as 0, which debit and the device route
 * refuse.
 */
public final class SaleRoutes {

    private SaleRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/sale/VerifyVoucher", false, r -> {
            JsonObject v = s.find("vouchers", "code", r.query("voucher"));
            if (v == null) throw new BackendServer.Failure(400, "Invalid voucher");
            if (v.get("used").getAsBoolean()) throw new BackendServer.Failure(400, "Voucher has already been used");
            v.addProperty("used", true);
            v.addProperty("token", r.query("token"));
            v.addProperty("branchId", r.query("branchId"));
            JsonObject out = new JsonObject();
            out.addProperty("voucherCode", v.get("code").getAsString());
            out.addProperty("amount", v.get("amount").getAsDouble());
            out.addProperty("token", r.query("token"));
            return out;
        });

        s.route("POST", "/sale/authorizeCard", false, r -> {
            JsonObject b = r.json();
            String[] tag = str(b, "tag").split("\\|");
            JsonObject card = s.find("fuelCards", "cardNumber", tag[0]);
            if (card == null) throw new BackendServer.Failure(400, "Card not found");
            // a card not activated has no PIN yet: refused as a wrong PIN
            if (!str(card, "activated").equals("true")) throw new BackendServer.Failure(400, "Incorrect PIN");
            double amount = num(b, "amount");
            debit(card, tag.length > 1 ? tag[1] : "", amount);
            JsonObject sale = new JsonObject();
            sale.addProperty("transactionId", str(b, "transactionId"));
            sale.addProperty("cardNumber", tag[0]);
            sale.addProperty("amount", amount);
            sale.addProperty("branchId", str(b, "branchId"));
            s.table("cardSales").add(sale);
            return new JsonPrimitive("Approved");
        });

        s.route("POST", "/api/sales/QuickFuel", false, r -> {
            JsonObject b = r.json();
            JsonObject wallet = s.find("wallets", "phone", str(b, "Nm"));
            JsonObject out = new JsonObject();
            if (wallet == null) {
                out.addProperty("Er", "Wallet not found");
                return out;
            }
            double amount = num(b, "Am");
            try {
                debit(wallet, str(b, "Pin"), amount);
            } catch (BackendServer.Failure f) {
                out.addProperty("Er", f.getMessage());
                return out;
            }
            JsonObject sale = new JsonObject();
            sale.addProperty("phone", wallet.get("phone").getAsString());
            sale.addProperty("amount", amount);
            sale.addProperty("reversed", false);
            s.table("walletSales").add(sale);
            out.addProperty("Er", "");
            out.addProperty("Bl", wallet.get("balance").getAsDouble());
            return out;
        });

        s.route("POST", "/api/sales/ReverseQuickFuel", false, r -> {
            JsonObject b = r.json();
            JsonObject out = new JsonObject();
            JsonObject sale = null;
            for (JsonElement e : s.where("walletSales", "phone", str(b, "Nm")))
                if (!e.getAsJsonObject().get("reversed").getAsBoolean()
                        && e.getAsJsonObject().get("amount").getAsDouble() == num(b, "Am")) sale = e.getAsJsonObject();
            if (sale == null) {
                out.addProperty("Er", "No QuickFuel sale to reverse");
                return out;
            }
            sale.addProperty("reversed", true);
            JsonObject wallet = s.find("wallets", "phone", sale.get("phone").getAsString());
            wallet.addProperty("balance", wallet.get("balance").getAsDouble() + sale.get("amount").getAsDouble());
            out.addProperty("Er", "");
            out.addProperty("Bl", wallet.get("balance").getAsDouble());
            return out;
        });

        s.route("POST", "/sale/DeviceSales", false, r -> {
            JsonObject b = r.json();
            String id = str(b, "transactionId");
            if (id.isEmpty() || s.find("deviceSales", "transactionId", id) != null)
                throw new BackendServer.Failure(400, "Invalid transaction id");
            if (num(b, "totalAmount") <= 0) throw new BackendServer.Failure(400, "Invalid amount");
            JsonObject sale = b.deepCopy();
            sale.addProperty("transactionId", id);
            s.table("deviceSales").add(sale);
            return new JsonPrimitive("Sale recorded");
        });
    }

    /** Checks the PIN and the balance of a card or wallet row, then takes the amount off it. */
    private static void debit(JsonObject account, String pin, double amount) {
        if (str(account, "pin").isEmpty() || !str(account, "pin").equals(pin)) throw new BackendServer.Failure(400, "Incorrect PIN");
        if (amount <= 0) throw new BackendServer.Failure(400, "Invalid amount");
        double balance = num(account, "balance");
        if (balance < amount) throw new BackendServer.Failure(400, "Insufficient balance");
        account.addProperty("balance", balance - amount);
    }

    /** A body field by name, any case ("" when missing or null). */
    private static String str(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) return e.getValue().getAsString();
        return "";
    }

    private static double num(JsonObject o, String name) {
        String v = str(o, name);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }
}
