/*
 * Stand-in for the pump controller, a device on the pump's access point that the app drives over
 * TCP port 5555 (see README, "Stand-ins"). A plain stand-in: it listens on 127.0.0.1:5555 (the
 * pumps and truck pumps of the backend stand-in's seed.json carry IP 127.0.0.1 and their prices),
 * reads the app's JSON commands ("cm": cn, at, ap, av, sv, st, pp, pa, tr; each ended by \r or \n) and answers
 * what TransactionCoreActivity and PumpDetailsActivity read. An authorised sale is dispensed over
 * a few ticks at the pump's price: "at" on channel 'v' and "av" ask for litres, the others for
 * money. Events go to every connected client: ep 4 nozzle up (N), started (A), running totals (S,
 * v1 litres / v2 amount / v3 price), completing (s), nozzle down (n); ep 2 end of transaction;
 * ep 1 pump state.
 */
package standin.pump;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class PumpController {

    public static final int PORT = 5555;
    // pump states as the app reads them
    static final int NOZZLE_DOWN = 2, AUTHORIZED = 4, AUTHORIZED_NOZZLE_UP = 6, FILLING = 7, COMPLETED_NOZZLE_UP = 9, UNKNOWN = 255;
    static final int IN_USE = -3, IN_USE_BY_ME = -4, INVALID_VALUE = -5;

    /** One pump on this controller. */
    public static final class Pump {
        public final String name, deviceId;
        public volatile double price;
        public volatile int state = NOZZLE_DOWN;
        String tag, channel, odometer, plate, phase = "idle";
        double limitVolume, limitMoney, volume;
        boolean stop;

        Pump(String name, String deviceId, double price) {
            this.name = name;
            this.deviceId = deviceId;
            this.price = price;
        }
    }

    /** Time between two dispense events. */
    public long tickMillis = 150;
    private final Map<String, Pump> pumps = new HashMap<>();
    private final List<JsonObject> transactions = new ArrayList<>();
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private ServerSocket server;
    private int txCount = 0;
    private long lastWrite;

    /** Starts the controller with the pumps at 127.0.0.1 in the backend stand-in's seed.json. */
    public static PumpController start() {
        PumpController c = new PumpController();
        try (InputStream in = PumpController.class.getResourceAsStream("/standin/backend/seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String table : new String[]{"pumps", "truckPumps"})
                for (JsonElement e : seed.has(table) ? seed.getAsJsonArray(table) : new JsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    if (!"127.0.0.1".equals(field(p, "ipAddress"))) continue;
                    Pump pump = new Pump(field(p, "name"), field(p, "deviceId"), Double.parseDouble(field(p, "currentSellingPrice")));
                    // the pump-link SDK's stand-in names the pump by its access point or Bluetooth address
                    for (String key : new String[]{"name", "ssid", "macAddress"})
                        if (!field(p, key).isEmpty()) c.pumps.put(field(p, key).toUpperCase(), pump);
                }
            c.server = new ServerSocket();
            c.server.setReuseAddress(true);
            c.server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
        Thread accept = new Thread(c::accept, "pump-controller");
        accept.setDaemon(true);
        accept.start();
        return c;
    }

    /** The pump of that name, SSID or Bluetooth address, or null. */
    public synchronized Pump pump(String name) {
        return pumps.get(name == null ? "" : name.toUpperCase());
    }

    /** The completed transactions, oldest first. */
    public synchronized List<JsonObject> transactions() {
        return new ArrayList<>(transactions);
    }

    /** Switches the controller off: the port closes and every link drops. */
    public void stop() {
        ticker.shutdownNow();
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : links) close(s);
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                links.add(s);
                Thread t = new Thread(() -> read(s), "pump-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Socket s) {
        StringBuilder line = new StringBuilder();
        try (InputStream in = s.getInputStream()) {
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\r' || b == '\n') {
                    if (line.length() > 0) command(s, line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        } catch (IOException ignored) {
        } finally {
            close(s);
        }
    }

    private synchronized void command(Socket s, String text) {
        JsonObject c;
        try {
            JsonReader r = new JsonReader(new StringReader(text));
            r.setLenient(true); // the app quotes the channel with ' '
            c = JsonParser.parseReader(r).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String cm = field(c, "cm");
        Pump p = pump(c.has("pn") ? field(c, "pn") : field(c, "id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("cm", cm);
        switch (cm) {
            case "cn":
            case "pa":
                reply.addProperty("st", p == null ? UNKNOWN : p.state);
                reply.addProperty("di", p == null ? "" : p.deviceId);
                reply.addProperty("pn", p == null ? "" : p.name);
                break;
            case "at":
            case "ap":
            case "av":
                double am = number(c, "am");
                String tag = field(c, "tg");
                boolean litres = cm.equals("av") || (cm.equals("at") && field(c, "ch").equalsIgnoreCase("v"));
                if (p == null) {
                    reply.addProperty("st", UNKNOWN);
                } else if (!p.phase.equals("idle")) {
                    reply.addProperty("st", tag.equals(p.tag) ? IN_USE_BY_ME : IN_USE);
                } else if (am <= 0 || p.price <= 0) {
                    reply.addProperty("st", INVALID_VALUE);
                } else {
                    p.tag = tag;
                    p.channel = field(c, "ch");
                    p.odometer = field(c, "od");
                    p.plate = field(c, "pr");
                    p.limitVolume = litres ? am : round(am / p.price);
                    p.limitMoney = litres ? round(am * p.price) : am;
                    p.volume = 0;
                    p.stop = false;
                    p.phase = "authorized";
                    p.state = AUTHORIZED;
                    reply.addProperty("st", 0);
                    reply.addProperty("am", p.limitMoney);
                    reply.addProperty("pn", p.name);
                    ticker.schedule(() -> tick(p), tickMillis, TimeUnit.MILLISECONDS);
                }
                break;
            case "sv":
                reply.addProperty("st", p == null ? UNKNOWN : 0);
                reply.addProperty("pn", p == null ? "" : p.name);
                break;
            case "st":
                // no reply of its own: the end-of-sale events answer it
                if (p != null && !p.phase.equals("idle")) p.stop = true;
                return;
            case "pp":
                double price = number(c, "pp");
                if (p != null && price > 0) p.price = price;
                reply.addProperty("st", p == null ? UNKNOWN : price > 0 ? 0 : INVALID_VALUE);
                reply.addProperty("id", p == null ? "" : p.name);
                reply.addProperty("pp", p == null ? 0 : p.price);
                break;
            case "tr":
                int from = (int) number(c, "tn");
                JsonArray list = new JsonArray();
                for (int i = Math.max(from, 0); i < transactions.size(); i++) list.add(transactions.get(i));
                if (number(c, "cn") == 1) transactions.clear();
                reply.add("tr", list);
                break;
            default:
                return;
        }
        send(s, reply);
    }

    /** One step of a sale: each tick sends one event and moves the pump on. */
    private synchronized void tick(Pump p) {
        JsonObject e = new JsonObject();
        String tg = p.name + "|" + p.tag;
        switch (p.phase) {
            case "authorized": // the attendant lifts the nozzle
                p.phase = "nozzle up";
                p.state = AUTHORIZED_NOZZLE_UP;
                event(e, 4, "N", tg);
                break;
            case "nozzle up":
                p.phase = "filling";
                p.state = FILLING;
                event(e, 4, "A", tg);
                break;
            case "filling":
                event(e, 4, "S", tg);
                e.addProperty("v1", p.volume);
                e.addProperty("v2", money(p));
                e.addProperty("v3", p.price);
                if (p.stop || p.volume >= p.limitVolume) p.phase = "completing";
                else p.volume = Math.min(p.limitVolume, round(p.volume + p.limitVolume / 5));
                break;
            case "completing":
                p.phase = "ended";
                p.state = COMPLETED_NOZZLE_UP;
                event(e, 4, "s", tg);
                e.addProperty("v1", p.volume);
                e.addProperty("v2", money(p));
                e.addProperty("v3", p.price);
                break;
            case "ended":
                p.phase = "hang up";
                event(e, 2, null, tg);
                e.addProperty("pm", p.name);
                e.addProperty("ti", String.format("%s-%06d", p.deviceId, ++txCount));
                e.addProperty("tk", txCount);
                e.addProperty("ta", money(p));
                e.addProperty("tv", p.volume);
                e.addProperty("pl", p.price);
                e.addProperty("tm", System.currentTimeMillis() / 1000);
                JsonObject tr = new JsonObject();
                for (String k : new String[]{"ti", "ta", "tv", "pl", "tm"}) tr.add(k, e.get(k));
                tr.addProperty("pm", p.name);
                tr.addProperty("tt", p.channel);
                tr.addProperty("od", p.odometer);
                tr.addProperty("pr", p.plate);
                transactions.add(tr);
                break;
            case "hang up":
                p.phase = "idle";
                p.state = NOZZLE_DOWN;
                p.tag = null;
                event(e, 4, "n", tg);
                e.addProperty("v1", p.volume);
                e.addProperty("v2", money(p));
                e.addProperty("v3", p.price);
                break;
            default:
                event(e, 1, null, null);
                e.addProperty("st", p.state);
                e.addProperty("pm", p.name);
                for (Socket s : links) send(s, e);
                return;
        }
        for (Socket s : links) send(s, e);
        ticker.schedule(() -> tick(p), tickMillis, TimeUnit.MILLISECONDS);
    }

    private static void event(JsonObject e, int ep, String ty, String tg) {
        e.addProperty("ep", ep);
        if (ty != null) e.addProperty("ty", ty);
        if (tg != null) e.addProperty("tg", tg);
    }

    private static double money(Pump p) {
        return p.volume >= p.limitVolume ? p.limitMoney : round(p.volume * p.price);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Writes one message; messages are spaced so the app reads each on its own. */
    private synchronized void send(Socket s, JsonObject msg) {
        try {
            long wait = lastWrite + 40 - System.currentTimeMillis();
            if (wait > 0) Thread.sleep(wait);
            OutputStream out = s.getOutputStream();
            out.write(msg.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | InterruptedException e) {
            close(s);
        }
        lastWrite = System.currentTimeMillis();
    }

    private void close(Socket s) {
        links.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** A field read case-insensitively, as a string ("" when missing). */
    public static String field(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(name) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        return "";
    }

    /** A field read as a number (0 when missing or not a number). */
    public static double number(JsonObject o, String name) {
        try {
            return Double.parseDouble(field(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
