/*
 * Stand-in for the backend's back-office paths (part of the backend REST server stand-in, see
 * BackendServer and README "Stand-ins"): branch reports, tanks and dips, pump records and prices,
 * staff and shifts, money (deposits, banks, wallet, expenses), maintenance requests, states,
 * registration. Every reply is computed from the state in BackendServer.db and what earlier calls
 * stored there; JSON keys are the app's model field names.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.BackendServer.Failure;
import standin.backend.BackendServer.Request;

final class OfficeRoutes {
    private final BackendServer s;

    private OfficeRoutes(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        new OfficeRoutes(s).routes();
    }

    private void routes() {
        // reports
        s.route("GET", "/branch/DaySale/([^/]+)", false, r -> bySale(sales(r.group(1), r.query("startDate"), r.query("endDate")), "productName"));
        s.route("GET", "/Company/CompanyBranchSales/([^/]+)/([^/]+)/([^/]+)", false, r -> companySales(r));
        s.route("POST", "/api/sales/ProductSalesDaily", false, r -> byPeriod(r.json(), 10, "date"));
        s.route("POST", "/api/sales/ProductSalesMonthly", false, r -> byPeriod(r.json(), 7, "month"));
        s.route("POST", "/api/sales/EOD", false, r -> eod(r.json()));
        s.route("POST", "/api/reports/AccountSummary", false, r -> accountSummary(r.json()));
        s.route("GET", "/branch/TankSales/([^/]+)", false, r -> tankSales(r.group(1), r.query("startDate")));
        s.route("GET", "/branch/POSandVoucherSales/([^/]+)", false, r -> posVoucherSales(r.group(1), r.query("startDate")));
        // tanks
        s.route("GET", "/branch/Tanks/([^/]+)", false, r -> s.where("tanks", "branchId", r.group(1)));
        s.route("POST", "/api/branch/TankTransactions", false, r -> tankSalesOut(r.json()));
        s.route("POST", "/api/branch/TankDischarge", false, r -> filter(rows("tankDischarges", required(r.json(), "branchId"), str(r.json(), "start"), str(r.json(), "end")), "TankId", str(r.json(), "tankId")));
        s.route("POST", "/api/branch/FillTank", false, r -> fillTank(r.json()));
        s.route("POST", "/tank/StartFill", false, r -> startFill(r.json()));
        s.route("POST", "/tank/EndFill", false, r -> endFill(r.json()));
        s.route("POST", "/tank/TankDip", false, r -> tankDip(r.json()));
        s.route("GET", "/tank/TankDip/([^/]+)/([^/]+)", false,
                r -> filter(rows("dippings", r.group(1), r.query("startDate"), r.query("endDate")), "tankId", r.group(2)));
        // pump records and prices
        s.route("GET", "/branch/PumpTransactions", false, r -> pumpTrans(r));
        s.route("POST", "/branch/Pumps/rtt", false, r -> rtt(r.json()));
        s.route("POST", "/Branch/Pumps/RecordTransaction", false, r -> recordTrans(r.json()));
        s.route("POST", "/api/sales/Update", false, r -> updateSale(r.json()));
        s.route("GET", "/Company/ProductPrices/([^/]+)", false, r -> s.where("productPrices", "branchId", r.group(1)));
        s.route("POST", "/Company/UpdatePrice", false, r -> updatePrice(r));
        // staff and shifts
        s.route("GET", "/Staff/BranchStaff/([^/]+)", false, r -> s.where("staff", "branchId", r.group(1)));
        s.route("POST", "/staff/CreateStaff/([^/]+)", false, r -> createStaff(r.group(1), r.json()));
        s.route("GET", "/branch/StaffShifts/([^/]+)", false, r -> s.where("shifts", "branchId", r.group(1)));
        s.route("GET", "/branch/ShiftAssignments/([^/]+)", false, r -> s.where("shiftAssignments", "shiftId", r.group(1)));
        s.route("POST", "/branch/CreateStaffShift", false, r -> createShift(r.json()));
        s.route("POST", "/branch/AssignShift", false, r -> assignShift(r.json()));
        s.route("POST", "/branch/CloseShift", false, r -> closeShift(r.json()));
        s.route("POST", "/branch/ShiftDeposit", false, r -> shiftDeposit(r.json()));
        s.route("POST", "/sale/VoucherShifts", false, r -> voucherShifts(r.json()));
        s.route("POST", "/sale/CloseVoucherShift", false, r -> closeVoucherShift(r.json()));
        // money
        s.route("POST", "/branch/bankDeposit/([^/]+)", false, r -> deposit(r.group(1), r.json()));
        s.route("GET", "/branch/bankDeposits/([^/]+)", false, r -> rows("deposits", r.group(1), r.query("startDate"), r.query("endDate")));
        s.route("GET", "/branch/Banks", false, r -> s.table("banks"));
        s.route("GET", "/branch/BankAccounts/([^/]+)", false, r -> s.where("bankAccounts", "branchId", r.group(1)));
        s.route("POST", "/branch/AddBankAccount", false, r -> addBankAccount(r.json()));
        s.route("POST", "/branch/AddBranchAccount", false, r -> addBranchAccount(r.json()));
        s.route("GET", "/branch/BranchWallet/([^/]+)", false, r -> wallet(r.group(1)));
        s.route("POST", "/branch/Settlement/([^/]+)", false, r -> settle(r.group(1), r.json()));
        s.route("GET", "/branch/BankTransaction/([^/]+)", false, r -> rows("bankTransactions", r.group(1), r.query("startDate"), null));
        s.route("GET", "/branch/Expenses/([^/]+)", false, r -> rows("expenses", r.group(1), r.query("startDate"), r.query("endDate")));
        s.route("POST", "/branch/RecordExpense", false, r -> recordExpense(r.json()));
        // maintenance
        s.route("GET", "/branch/MaintenanceRequests/([^/]+)", false, r -> s.where("maintenanceRequests", "branchId", r.group(1)));
        s.route("POST", "/branch/RecordRequest", false, r -> recordRequest(r.json()));
        s.route("POST", "/branch/RequestImage", false, r -> requestImage(r));
        s.route("POST", "/branch/ResolveRequest", false, r -> resolveRequest(r.json()));
        // other
        s.route("POST", "/api/account/register", true, r -> registerUser(r.json()));
        s.route("GET", "/branch/States", false, r -> s.table("states"));
        s.route("GET", "/branch/MProperties", false, r -> names("maintenanceTypes"));
        s.route("PUT", "/order/Product", false, r -> updateOrder(r.json()));
        s.route("POST", "/OrderFulfilment/UpdateDriverLocation", false, r -> driverLocation(r));
        s.route("POST", "/FleetManagement/truck/SubmitOdometer", false, r -> odometer(r.json()));
    }

    // ---- shared helpers ----

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** The value of a key looked up case-insensitively (the app's models mix camel and Pascal case). */
    static JsonElement get(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) return e.getValue();
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    static String required(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty()) throw new Failure(400, key + " is required");
        return v;
    }

    /** A date the app sends: yyyy-MM-dd / yyyy/MM/dd (time allowed after it) or dd/MM/yyyy / dd-MM-yyyy. */
    static LocalDate day(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try {
            return parse(text.trim());
        } catch (java.time.DateTimeException e) {
            throw new Failure(400, "The date '" + text + "' is not valid");
        }
    }

    private static LocalDate parse(String text) {
        Matcher m = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2}).*").matcher(text);
        if (m.matches()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        m = Pattern.compile("(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4}).*").matcher(text);
        if (m.matches()) return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        throw new java.time.DateTimeException(text);
    }

    /** Rows of a table with the branch id (if given) and a date from start to end (a start alone means that day). */
    JsonArray rows(String table, String branchId, String start, String end) {
        return rows(s.table(table), branchId, start, end);
    }

    JsonArray rows(JsonArray all, String branchId, String start, String end) {
        LocalDate from = day(start), to = end == null || end.isEmpty() ? from : day(end);
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (branchId != null && !branchId.equalsIgnoreCase(str(o, "branchId"))) continue;
            LocalDate d = str(o, "date") == null ? null : day(str(o, "date"));
            if (from != null && (d == null || d.isBefore(from))) continue;
            if (to != null && (d == null || d.isAfter(to))) continue;
            out.add(o);
        }
        return out;
    }

    static JsonArray filter(JsonArray rows, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows)
            if (value == null || value.isEmpty() || value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) out.add(e);
        return out;
    }

    /** Stores a row in a table, giving it an id and the branch's name when it has a branch. */
    JsonObject store(String table, JsonObject row) {
        if (str(row, "id") == null) row.addProperty("id", UUID.randomUUID().toString());
        String branchId = str(row, "branchId");
        if (branchId != null) {
            JsonObject b = s.find("branches", "id", branchId);
            if (b == null) throw new Failure(404, "Branch not found");
            if (!row.has("branchName")) row.addProperty("branchName", str(b, "name"));
        }
        s.table(table).add(row);
        return row;
    }

    JsonObject need(String table, String id, String what) {
        JsonObject o = id == null ? null : s.find(table, "id", id);
        if (o == null) throw new Failure(404, what + " not found");
        return o;
    }

    /** A reply the app reads as a String: sent as a JSON string. */
    static JsonPrimitive text(String message) {
        return new JsonPrimitive(message);
    }

    JsonArray names(String table) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table(table)) out.add(str(e.getAsJsonObject(), "name"));
        return out;
    }

    /** Sums rows into groups keyed by key(row): volume and amount per group, in first-seen order. */
    static JsonArray group(JsonArray rows, Function<JsonObject, JsonObject> key) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            JsonObject k = key.apply(o);
            JsonObject g = groups.computeIfAbsent(k.toString(), x -> k.deepCopy());
            g.addProperty("volume", num(g, "volume") + num(o, "totalSale"));
            g.addProperty("amount", num(g, "amount") + num(o, "priceSoldCash"));
        }
        JsonArray out = new JsonArray();
        groups.values().forEach(out::add);
        return out;
    }

    // ---- reports ----

    /**
     * Every sale as a PumpTransaction row: the readings recorded here, and the device sales
     * (voucher, card, wallet) that SaleRoutes keeps in "deviceSales" as the app posted them.
     */
    JsonArray allSales() {
        JsonArray out = s.table("pumpTransactions").deepCopy();
        for (JsonElement e : s.table("deviceSales")) {
            JsonObject d = e.getAsJsonObject(), o = new JsonObject();
            double amount = num(d, "totalAmount"), price = num(d, "price");
            JsonObject pump = null;
            for (JsonElement p : s.where("pumps", "branchId", String.valueOf(str(d, "branchId"))))
                if (String.valueOf(str(d, "pumpName")).equalsIgnoreCase(str(p.getAsJsonObject(), "name"))
                        || String.valueOf(str(d, "pumpName")).equalsIgnoreCase(str(p.getAsJsonObject(), "displayName"))) pump = p.getAsJsonObject();
            o.addProperty("id", str(d, "transactionId"));
            o.addProperty("branchId", str(d, "branchId"));
            JsonObject branch = s.find("branches", "id", String.valueOf(str(d, "branchId")));
            o.addProperty("branchName", branch == null ? null : str(branch, "name"));
            o.addProperty("pumpId", pump == null ? null : str(pump, "id"));
            o.addProperty("pumpName", str(d, "pumpName"));
            o.addProperty("productName", pump != null ? str(pump, "productName") : String.valueOf(str(d, "product")).toUpperCase());
            o.addProperty("salesType", str(d, "transactionType"));
            o.addProperty("voucherCardNumber", str(d, "tag"));
            o.addProperty("plateNumber", str(d, "plateNumber"));
            o.addProperty("totalSale", price > 0 ? amount / price : 0);
            o.addProperty("priceSoldCash", amount);
            o.addProperty("date", stamp(str(d, "date")));
            out.add(o);
        }
        return out;
    }

    /** A date as Gson writes java.util.Date ("Mar 4, 2024, 10:15:00 AM") made a server date; others kept. */
    static String stamp(String date) {
        Matcher m = Pattern.compile("([A-Z][a-z]{2}) (\\d{1,2}), (\\d{4})\\D+(\\d{1,2}):(\\d{2}):(\\d{2})\\W*([AP]M)").matcher(String.valueOf(date));
        if (!m.find()) {
            try {
                return day(date) == null ? now() : date;
            } catch (Failure unreadable) {
                return now();
            }
        }
        LocalDate d = LocalDate.parse(m.group(1) + " " + m.group(2) + " " + m.group(3), DateTimeFormatter.ofPattern("MMM d yyyy", java.util.Locale.US));
        int hour = Integer.parseInt(m.group(4)) % 12 + (m.group(7).equals("PM") ? 12 : 0);
        return d.atTime(hour, Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6))).format(STAMP);
    }

    /** The branch's tank that pumps of a product draw from. */
    JsonObject tankFor(String branchId, String productName) {
        if (productName == null) return null;
        JsonArray tanks = filter(s.where("tanks", "branchId", String.valueOf(branchId)), "productName", productName);
        return tanks.size() == 0 ? null : tanks.get(0).getAsJsonObject();
    }

    /** The branch's sales (RTT excluded) in a date range. */
    JsonArray sales(String branchId, String start, String end) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows(allSales(), branchId, start, end))
            if (!"RTT".equalsIgnoreCase(str(e.getAsJsonObject(), "salesType"))) out.add(e);
        return out;
    }

    static JsonArray bySale(JsonArray sales, String... keys) {
        return group(sales, o -> {
            JsonObject k = new JsonObject();
            for (String key : keys) k.addProperty(key, str(o, key));
            return k;
        });
    }

    JsonArray companySales(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement b : s.where("branches", "companyId", r.group(1)))
            bySale(sales(str(b.getAsJsonObject(), "id"), r.group(2), r.group(3)), "branchName", "productName").forEach(out::add);
        return out;
    }

    /** Daily (first 10 chars of the date) or monthly (first 7) sums per product. */
    JsonArray byPeriod(JsonObject q, int chars, String field) {
        return group(sales(required(q, "branchId"), str(q, "start"), str(q, "end")), o -> {
            JsonObject k = new JsonObject();
            k.addProperty(field, str(o, "date").substring(0, chars));
            k.addProperty("productName", str(o, "productName"));
            return k;
        });
    }

    JsonArray eod(JsonObject q) {
        return bySale(sales(required(q, "branchId"), str(q, "start"), str(q, "end")), "pumpName", "productName", "salesType");
    }

    JsonObject accountSummary(JsonObject q) {
        String branchId = required(q, "branchId"), start = str(q, "start"), end = str(q, "end");
        double cash = 0, pos = 0, voucher = 0, credit = 0, volume = 0, rtt = 0;
        for (JsonElement e : rows(allSales(), branchId, start, end)) {
            JsonObject o = e.getAsJsonObject();
            String type = String.valueOf(str(o, "salesType")).toLowerCase();
            double amount = num(o, "priceSoldCash");
            if (type.equals("rtt")) { rtt += num(o, "totalSale"); continue; }
            volume += num(o, "totalSale");
            if (type.equals("pos")) pos += amount;
            else if (type.equals("voucher") || type.equals("card")) voucher += amount;
            else if (type.equals("credit") || type.equals("remis")) credit += amount;
            else cash += amount;
        }
        double expenses = sum(rows("expenses", branchId, start, end), "amount");
        double delivered = 0;
        for (JsonElement e : rows("shiftDeposits", branchId, start, end)) delivered += num(e.getAsJsonObject(), "amount");
        JsonObject eod = new JsonObject();
        eod.addProperty("CashSold", cash);
        eod.addProperty("POSSale", pos);
        eod.addProperty("VouchSale", voucher);
        eod.addProperty("CreditSold", credit);
        eod.addProperty("vSold", volume);
        eod.addProperty("RTT", rtt);
        eod.addProperty("TotalAmount", cash + pos + voucher + credit);
        eod.addProperty("Expenditure", expenses);
        eod.addProperty("CashDelivered", delivered);
        eod.addProperty("Difference", delivered - cash);
        eod.addProperty("NetIncome", cash + pos + voucher + credit - expenses);
        eod.addProperty("BankDeposit", sum(rows("deposits", branchId, start, end), "amount"));
        eod.addProperty("BankWithDrawal", sum(rows("bankTransactions", branchId, start, end), "amount"));
        return eod;
    }

    static double sum(JsonArray rows, String key) {
        double t = 0;
        for (JsonElement e : rows) t += num(e.getAsJsonObject(), key);
        return t;
    }

    /** Per tank on one day: the dip before the day, what its pumps sold and what was filled. */
    JsonArray tankSales(String branchId, String date) {
        LocalDate d = day(date);
        if (d == null) throw new Failure(400, "startDate is required");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.where("tanks", "branchId", branchId)) {
            JsonObject t = e.getAsJsonObject();
            String tankId = str(t, "id");
            double sold = 0, filled = 0, opening = 0;
            String lastDip = "";
            for (JsonElement x : filter(sales(branchId, date, null), "productName", str(t, "productName")))
                sold += num(x.getAsJsonObject(), "totalSale");
            for (JsonElement x : s.where("tankDischarges", "TankId", tankId))
                if (d.equals(day(str(x.getAsJsonObject(), "Date")))) filled += num(x.getAsJsonObject(), "VolumeIn");
            for (JsonElement x : s.where("dippings", "tankId", tankId)) {
                String when = str(x.getAsJsonObject(), "date");
                if (day(when).isBefore(d) && when.compareTo(lastDip) > 0) { lastDip = when; opening = num(x.getAsJsonObject(), "volume"); }
            }
            JsonObject row = new JsonObject();
            row.addProperty("tankName", str(t, "name"));
            row.addProperty("productName", str(t, "productName"));
            row.addProperty("openingDip", opening);
            row.addProperty("volumeSold", sold);
            row.addProperty("volumeFilled", filled);
            out.add(row);
        }
        return out;
    }

    JsonArray posVoucherSales(String branchId, String date) {
        JsonArray out = new JsonArray();
        for (JsonElement e : bySale(sales(branchId, date, null), "pumpName", "productName", "salesType")) {
            String type = String.valueOf(str(e.getAsJsonObject(), "salesType"));
            if (type.equalsIgnoreCase("pos") || type.equalsIgnoreCase("voucher") || type.equalsIgnoreCase("card")) out.add(e);
        }
        return out;
    }

    // ---- tanks ----

    /** The sales drawn from a tank (through its pumps) in the range, as tank transactions. */
    JsonArray tankSalesOut(JsonObject q) {
        JsonArray out = new JsonArray();
        JsonObject tank = need("tanks", str(q, "tankId"), "Tank");
        for (JsonElement e : filter(sales(required(q, "branchId"), str(q, "start"), str(q, "end")), "productName", str(tank, "productName"))) {
            JsonObject o = e.getAsJsonObject(), t = new JsonObject();
            t.addProperty("Id", str(o, "id"));
            t.addProperty("PumpId", str(o, "pumpId"));
            t.addProperty("TankId", str(tank, "id"));
            t.addProperty("BranchId", str(o, "branchId"));
            t.addProperty("PumpName", str(o, "pumpName"));
            t.addProperty("TankName", str(tank, "name"));
            t.addProperty("ProductName", str(o, "productName"));
            t.addProperty("Date", str(o, "date"));
            t.addProperty("VolumeOut", num(o, "totalSale"));
            t.addProperty("VolumeIn", 0);
            t.addProperty("status", str(o, "salesType"));
            out.add(t);
        }
        return out;
    }

    /** Adds volume to a tank (within its capacity) and records the discharge as a tank transaction. */
    JsonObject discharge(JsonObject tank, double volume, double costPrice) {
        if (volume <= 0) throw new Failure(400, "The volume must be more than zero");
        double after = num(tank, "currentVolume") + volume;
        if (after > num(tank, "maxCapacity")) throw new Failure(400, "The tank cannot take " + volume + " litres");
        tank.addProperty("currentVolume", after);
        if (costPrice > 0) tank.addProperty("currentCostPrice", costPrice);
        tank.addProperty("lastFillDate", now());
        tank.addProperty("lastFillVolume", volume);
        JsonObject t = new JsonObject();
        t.addProperty("Id", UUID.randomUUID().toString());
        t.addProperty("TankId", str(tank, "id"));
        t.addProperty("BranchId", str(tank, "branchId"));
        t.addProperty("TankName", str(tank, "name"));
        t.addProperty("ProductName", str(tank, "productName"));
        t.addProperty("BranchName", str(s.find("branches", "id", str(tank, "branchId")), "name"));
        t.addProperty("Date", now());
        t.addProperty("Volume", after);
        t.addProperty("VolumeIn", volume);
        t.addProperty("VolumeOut", 0);
        t.addProperty("CostPrice", num(tank, "currentCostPrice"));
        t.addProperty("status", "Discharge");
        s.table("tankDischarges").add(t);
        return t;
    }

    JsonPrimitive fillTank(JsonObject q) {
        JsonObject tank = need("tanks", str(q, "id"), "Tank");
        discharge(tank, num(q, "currentVolume"), num(q, "currentCostPrice"));
        return text(str(tank, "name") + " now holds " + num(tank, "currentVolume") + " litres");
    }

    JsonObject startFill(JsonObject q) {
        JsonObject tank = need("tanks", str(q, "tankId"), "Tank");
        for (JsonElement e : s.where("tankFills", "tankId", str(tank, "id")))
            if (str(e.getAsJsonObject(), "endTime") == null) throw new Failure(400, "A fill is already going on for this tank");
        JsonObject fill = new JsonObject();
        fill.addProperty("id", UUID.randomUUID().toString());
        fill.addProperty("tankId", str(tank, "id"));
        fill.addProperty("plateNumber", required(q, "plateNumber"));
        fill.addProperty("startTime", now());
        fill.addProperty("startVolume", num(q, "dipVolume"));
        fill.addProperty("message", "Fill started");
        s.table("tankFills").add(fill);
        return fill;
    }

    JsonObject endFill(JsonObject q) {
        JsonObject fill = need("tankFills", str(q, "fillId"), "Fill");
        if (str(fill, "endTime") != null) throw new Failure(400, "This fill has already ended");
        JsonObject tank = need("tanks", str(fill, "tankId"), "Tank");
        double end = num(q, "dipVolume"), filled = end - num(fill, "startVolume");
        if (filled <= 0) throw new Failure(400, "The end dip must be above the start dip");
        tank.addProperty("currentVolume", num(fill, "startVolume"));
        discharge(tank, filled, 0);
        fill.addProperty("endTime", now());
        fill.addProperty("endVolume", end);
        fill.addProperty("filledVolume", filled);
        fill.addProperty("message", "Fill ended: " + filled + " litres");
        return fill;
    }

    JsonPrimitive tankDip(JsonObject q) {
        JsonObject tank = need("tanks", str(q, "tankId"), "Tank");
        double volume = num(q, "currentVolume");
        if (volume < 0 || volume > num(tank, "maxCapacity")) throw new Failure(400, "The dip is outside the tank's capacity");
        JsonObject dip = new JsonObject();
        dip.addProperty("tankId", str(tank, "id"));
        dip.addProperty("branchId", required(q, "branchId"));
        dip.addProperty("tankName", str(tank, "name"));
        dip.addProperty("volume", volume);
        dip.addProperty("date", str(q, "start") != null ? day(str(q, "start")) + now().substring(10) : now());
        store("dippings", dip);
        tank.addProperty("currentVolume", volume);
        tank.addProperty("lastDipping", str(dip, "date"));
        tank.addProperty("lastDippingId", str(dip, "id"));
        tank.addProperty("dipDate", str(dip, "date"));
        return text("Dip of " + volume + " litres recorded for " + str(tank, "name"));
    }

    // ---- pump records and prices ----

    JsonArray pumpTrans(Request r) {
        JsonArray out = new JsonArray();
        boolean esales = Boolean.parseBoolean(r.query("esales"));
        for (JsonElement e : filter(rows(allSales(), r.query("branchId"), r.query("strtDate"), r.query("endDate")), "pumpId", r.query("pumpId"))) {
            String type = String.valueOf(str(e.getAsJsonObject(), "salesType"));
            if (!esales || !(type.equalsIgnoreCase("cash") || type.equalsIgnoreCase("manual"))) out.add(e);
        }
        return out;
    }

    /** Marks a sale as returned to tank: its volume goes back into the tank; the branch's RTT rows come back. */
    JsonArray rtt(JsonObject q) {
        JsonObject sale = need("pumpTransactions", str(q, "id"), "Transaction");
        if ("RTT".equalsIgnoreCase(str(sale, "salesType"))) throw new Failure(400, "This transaction is already an RTT");
        sale.addProperty("salesType", "RTT");
        sale.addProperty("description", str(q, "description"));
        JsonObject tank = tankFor(str(sale, "branchId"), str(sale, "productName"));
        if (tank != null) tank.addProperty("currentVolume", num(tank, "currentVolume") + num(sale, "totalSale"));
        return filter(rows("pumpTransactions", required(q, "branchId"), null, null), "salesType", "RTT");
    }

    /** A manual reading: what the pump sold since its last reading, less RTT, at its price. */
    JsonPrimitive recordTrans(JsonObject q) {
        JsonObject pump = need("pumps", str(q, "pumpId"), "Pump");
        double closing = num(q, "closingRead"), last = num(pump, "currentReading"), rtt = num(q, "RTT");
        if (closing < last) throw new Failure(400, "The closing reading is below the pump's last reading (" + last + ")");
        double volume = closing - last - rtt, price = num(pump, "currentSellingPrice");
        if (volume < 0) throw new Failure(400, "The RTT is more than the volume sold");
        JsonObject sale = new JsonObject();
        sale.addProperty("branchId", required(q, "branchId"));
        sale.addProperty("pumpId", str(pump, "id"));
        sale.addProperty("pumpName", str(pump, "name"));
        sale.addProperty("productName", str(pump, "productName"));
        sale.addProperty("salesType", "Manual");
        sale.addProperty("totalSale", volume);
        sale.addProperty("priceSoldCash", volume * price);
        sale.addProperty("date", now());
        store("pumpTransactions", sale);
        pump.addProperty("currentReading", closing);
        JsonObject tank = tankFor(str(pump, "branchId"), str(pump, "productName"));
        if (tank != null) tank.addProperty("currentVolume", num(tank, "currentVolume") - volume);
        return text(volume + " litres recorded on " + str(pump, "name"));
    }

    JsonPrimitive updateSale(JsonObject q) {
        JsonObject sale = need("pumpTransactions", str(q, "pumpTransactionId"), "Transaction");
        sale.addProperty("plateNumber", required(q, "plateNumber"));
        sale.addProperty("odometer", str(q, "odometer"));
        return text("Sale updated");
    }

    JsonPrimitive updatePrice(Request r) {
        JsonObject q = r.json();
        if (!String.valueOf(str(r.user, "password")).equals(str(q, "password"))) throw new Failure(400, "Invalid password");
        double price = num(q, "price");
        if (price <= 0) throw new Failure(400, "The price must be more than zero");
        JsonObject product = need("productPrices", str(q, "id"), "Product price");
        product.addProperty("price", price);
        product.addProperty("dateModified", now());
        for (String table : new String[]{"tanks", "pumps"})
            for (JsonElement e : filter(s.where(table, "branchId", str(product, "branchId")), "productName", str(product, "productName")))
                e.getAsJsonObject().addProperty("currentSellingPrice", price);
        return text(str(product, "productName") + " now sells at " + price);
    }

    // ---- staff and shifts ----

    JsonPrimitive createStaff(String branchId, JsonObject q) {
        String email = required(q, "email");
        if (s.find("staff", "email", email) != null) throw new Failure(400, "A staff member with this email already exists");
        JsonObject staff = new JsonObject();
        staff.addProperty("branchId", branchId);
        for (String k : new String[]{"firstName", "lastName", "cardName", "gender", "phone", "email", "street", "state"})
            staff.addProperty(k, str(q, k));
        required(q, "firstName");
        store("staff", staff);
        return text(str(staff, "id"));
    }

    JsonPrimitive createShift(JsonObject q) {
        JsonObject shift = new JsonObject();
        shift.addProperty("branchId", required(q, "branchId"));
        shift.addProperty("name", required(q, "shiftName"));
        shift.addProperty("startTime", now());
        store("shifts", shift);
        return text(str(shift, "id"));
    }

    JsonPrimitive assignShift(JsonObject q) {
        JsonObject shift = need("shifts", str(q, "shiftId"), "Shift");
        if (str(shift, "endTime") != null) throw new Failure(400, "The shift is closed");
        JsonObject staff = need("staff", str(q, "staffId"), "Staff");
        JsonObject pump = need("pumps", str(q, "pumpId"), "Pump");
        for (JsonElement e : s.where("shiftAssignments", "shiftId", str(shift, "id")))
            if (str(pump, "id").equalsIgnoreCase(str(e.getAsJsonObject(), "pumpId")))
                throw new Failure(400, str(pump, "name") + " is already assigned in this shift");
        JsonObject a = new JsonObject();
        a.addProperty("id", UUID.randomUUID().toString());
        a.addProperty("shiftId", str(shift, "id"));
        a.addProperty("staffId", str(staff, "id"));
        a.addProperty("pumpId", str(pump, "id"));
        a.addProperty("pumpName", str(pump, "name"));
        a.addProperty("firstName", str(staff, "firstName"));
        a.addProperty("lastName", str(staff, "lastName"));
        a.addProperty("openingReading", get(q, "openingRead") != null ? num(q, "openingRead") : num(pump, "currentReading"));
        s.table("shiftAssignments").add(a);
        return text(str(staff, "firstName") + " assigned to " + str(pump, "name"));
    }

    /** Ends the shift; each open assignment closes at its pump's current reading. */
    JsonPrimitive closeShift(JsonObject q) {
        JsonObject shift = need("shifts", str(q, "shiftId"), "Shift");
        if (str(shift, "endTime") != null) throw new Failure(400, "The shift is already closed");
        shift.addProperty("endTime", now());
        shift.addProperty("description", str(q, "description"));
        for (JsonElement e : s.where("shiftAssignments", "shiftId", str(shift, "id"))) {
            JsonObject a = e.getAsJsonObject();
            JsonObject pump = s.find("pumps", "id", str(a, "pumpId"));
            if (str(a, "closingReading") == null)
                a.addProperty("closingReading", pump == null ? num(a, "openingReading") : num(pump, "currentReading"));
        }
        return text(str(shift, "name") + " closed");
    }

    JsonPrimitive shiftDeposit(JsonObject q) {
        JsonObject shift = need("shifts", str(q, "shiftId"), "Shift");
        if (num(q, "amount") <= 0) throw new Failure(400, "The amount must be more than zero");
        JsonObject d = new JsonObject();
        d.addProperty("shiftId", str(shift, "id"));
        d.addProperty("branchId", str(shift, "branchId"));
        d.addProperty("amount", num(q, "amount"));
        d.addProperty("bankName", str(q, "bankName"));
        d.addProperty("teller_Number", str(q, "teller_Number"));
        d.addProperty("date", now());
        store("shiftDeposits", d);
        return text(num(q, "amount") + " deposited for " + str(shift, "name"));
    }

    /** The pump's voucher shifts in the range, each with the voucher sales made while it was open. */
    JsonArray voucherShifts(JsonObject q) {
        JsonArray out = filter(rows("voucherShifts", required(q, "branchId"), str(q, "start"), str(q, "end")), "pumpId", str(q, "pumpId"));
        for (JsonElement e : out) tally(e.getAsJsonObject());
        return out;
    }

    void tally(JsonObject shift) {
        String from = str(shift, "startTime"), to = str(shift, "endTime");
        double volume = 0, amount = 0;
        int count = 0;
        for (JsonElement x : filter(allSales(), "pumpId", str(shift, "pumpId"))) {
            JsonObject o = x.getAsJsonObject();
            String when = str(o, "date");
            if (!"voucher".equalsIgnoreCase(str(o, "salesType")) || when.compareTo(from) < 0 || (to != null && when.compareTo(to) > 0)) continue;
            volume += num(o, "totalSale");
            amount += num(o, "priceSoldCash");
            count++;
        }
        shift.addProperty("volume", volume);
        shift.addProperty("amount", amount);
        shift.addProperty("count", count);
    }

    /** Closes the pump's open voucher shift with its totals and opens the next. */
    JsonObject closeVoucherShift(JsonObject q) {
        String pumpId = required(q, "pumpId");
        JsonObject open = null;
        for (JsonElement e : s.where("voucherShifts", "pumpId", pumpId))
            if (str(e.getAsJsonObject(), "endTime") == null) open = e.getAsJsonObject();
        if (open == null) throw new Failure(400, "The pump has no open voucher shift");
        open.addProperty("endTime", now());
        tally(open);
        JsonObject next = new JsonObject();
        next.addProperty("branchId", str(open, "branchId"));
        next.addProperty("pumpId", pumpId);
        next.addProperty("pumpName", str(open, "pumpName"));
        next.addProperty("startTime", str(open, "endTime"));
        next.addProperty("date", str(open, "endTime"));
        store("voucherShifts", next);
        return open;
    }

    // ---- money ----

    JsonPrimitive deposit(String branchId, JsonObject d) {
        if (num(d, "amount") <= 0) throw new Failure(400, "The amount must be more than zero");
        d.addProperty("branchId", branchId);
        if (str(d, "date") == null) d.addProperty("date", now());
        store("deposits", d);
        return text(num(d, "amount") + " deposited");
    }

    JsonPrimitive addBankAccount(JsonObject q) {
        String number = required(q, "accountNumber");
        if (!number.matches("\\d{10}")) throw new Failure(400, "The account number must have 10 digits");
        JsonObject bank = s.find("banks", "code", required(q, "bankCode"));
        if (bank == null) throw new Failure(400, "Unknown bank");
        if (s.find("bankAccounts", "accountNumber", number) != null) throw new Failure(400, "This account is already added");
        JsonObject a = new JsonObject();
        a.addProperty("branchId", required(q, "branchId"));
        a.addProperty("bankName", str(bank, "name"));
        a.addProperty("bankCode", str(bank, "code"));
        a.addProperty("accountNumber", number);
        a.addProperty("accountName", required(q, "accountName"));
        store("bankAccounts", a);
        return text(str(a, "id"));
    }

    Object addBranchAccount(JsonObject w) {
        String branchId = required(w, "branchId");
        JsonObject old = s.find("branchWallets", "branchId", branchId);
        if (old != null) w.addProperty("balance", num(old, "balance"));
        if (old != null) s.table("branchWallets").remove(old);
        store("branchWallets", w);
        return null;
    }

    JsonObject wallet(String branchId) {
        JsonObject w = s.find("branchWallets", "branchId", branchId);
        if (w == null) throw new Failure(404, "The branch has no wallet");
        return w;
    }

    Object settle(String branchId, JsonObject q) {
        JsonObject w = wallet(branchId);
        double amount = num(q, "amount");
        if (amount <= 0) throw new Failure(400, "The amount must be more than zero");
        if (amount > num(w, "balance")) throw new Failure(400, "Insufficient balance");
        w.addProperty("balance", num(w, "balance") - amount);
        JsonObject t = new JsonObject();
        t.addProperty("branchId", branchId);
        t.addProperty("amount", amount);
        t.addProperty("date", now());
        store("bankTransactions", t);
        return null;
    }

    JsonPrimitive recordExpense(JsonObject q) {
        if (num(q, "amount") <= 0) throw new Failure(400, "The amount must be more than zero");
        JsonObject e = new JsonObject();
        e.addProperty("branchId", required(q, "branchId"));
        e.addProperty("amount", num(q, "amount"));
        e.addProperty("paymentMode", str(q, "paymentMode"));
        e.addProperty("accountNumber", str(q, "accountNumber"));
        e.addProperty("description", required(q, "description"));
        e.addProperty("date", now());
        store("expenses", e);
        return text(str(e, "id"));
    }

    // ---- maintenance ----

    JsonPrimitive recordRequest(JsonObject q) {
        JsonObject m = new JsonObject();
        m.addProperty("branchId", required(q, "branchId"));
        m.addProperty("type", (int) num(q, "type"));
        m.addProperty("typeName", required(q, "typeName"));
        m.addProperty("description", required(q, "description"));
        m.addProperty("imageString", str(q, "imageString"));
        m.addProperty("date", now());
        m.addProperty("resolved", false);
        store("maintenanceRequests", m);
        return text(str(m, "id"));
    }

    /** Keeps an uploaded image (multipart) and answers its name, which a request can then carry. */
    JsonPrimitive requestImage(Request r) {
        String body = new String(r.bytes, StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(body);
        if (!m.find()) throw new Failure(400, "No image in the request");
        int start = body.indexOf("\r\n\r\n", m.end()) + 4, end = body.indexOf("\r\n--", start);
        if (end - start <= 0) throw new Failure(400, "The image is empty");
        JsonObject img = new JsonObject();
        img.addProperty("name", UUID.randomUUID() + "-" + m.group(1));
        img.addProperty("size", end - start);
        s.table("requestImages").add(img);
        return text(str(img, "name"));
    }

    JsonPrimitive resolveRequest(JsonObject q) {
        JsonObject m = need("maintenanceRequests", str(q, "id"), "Request");
        if (get(m, "resolved").getAsBoolean()) throw new Failure(400, "The request is already resolved");
        m.addProperty("resolved", true);
        m.addProperty("amount", num(q, "amount"));
        m.addProperty("dateResolved", now());
        return text("Request resolved");
    }

    // ---- other ----

    JsonPrimitive registerUser(JsonObject q) {
        String email = required(q, "email");
        if (s.find("users", "email", email) != null) throw new Failure(400, "The email is already registered");
        if (required(q, "password").length() < 6) throw new Failure(400, "The password must have at least 6 characters");
        JsonObject u = new JsonObject();
        for (String k : new String[]{"email", "password", "firstName", "lastName", "phone"}) u.addProperty(k, str(q, k));
        u.addProperty("role", "customer");
        s.table("users").add(u);
        return text("Registration successful");
    }

    /** The schedule sent replaces the stored one's fields; the stored schedule comes back. */
    JsonObject updateOrder(JsonObject q) {
        JsonObject stored = need("schedules", str(q, "id"), "Schedule");
        for (Map.Entry<String, JsonElement> e : q.entrySet())
            if (!(e.getValue() instanceof JsonNull)) stored.add(e.getKey(), e.getValue());
        return stored;
    }

    Object driverLocation(Request r) {
        JsonObject q = r.json();
        if (get(q, "latitude") == null || get(q, "longitude") == null) throw new Failure(400, "latitude and longitude are required");
        q.addProperty("email", str(r.user, "email"));
        q.addProperty("date", now());
        s.table("driverLocations").add(q);
        return null;
    }

    /** A truck's odometer reading: it may not go back. */
    Object odometer(JsonObject q) {
        JsonObject truck = need("trucks", str(q, "truckId"), "Truck");
        double reading = num(q, "odometer");
        if (reading < num(truck, "odometer")) throw new Failure(400, "The odometer reading is below the last one (" + num(truck, "odometer") + ")");
        truck.addProperty("odometer", reading);
        q.addProperty("date", now());
        s.table("odometerReadings").add(q);
        return null;
    }
}
