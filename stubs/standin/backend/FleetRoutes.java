/*
 * Part of the backend stand-in (see BackendServer): the fleet paths of the truck driver's and the
 * supervisor's screens (driver detail, the truck's pumps, schedules, start of a trip, arrival
 * notices, waybills, volume suggestions, the multipart fulfilment, vouchers, feedback comments and
 * feedback, the supervisor's trucks), and the Google Directions web API's path, which the maps client
 * reaches here through the same server setting: a driving route computed from the origin and
 * destination coordinates (an L-shaped road: north/south, then east/west) with its legs, steps,
 * encoded polylines, distance and duration at a steady 40 km/h.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.maps.internal.PolylineEncoding;
import com.google.maps.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class FleetRoutes {
    /** ScheduleState ordinals as the app decodes them. */
    static final int CANCELLED = 0, FULFILLED = 1, ASSIGNED = 2, PROCESSING = 5;
    /** NotificationState ordinals: StartTrip, PreArrival, Arrival. */
    static final int PRE_ARRIVAL = 1, ARRIVAL = 2;
    private static final double SPEED = 40000.0 / 3600; // metres per second

    static void register(BackendServer s) {
        // GET /FleetManagement/truck-driver: the signed-in driver, with the truck assigned to them
        s.route("GET", "/FleetManagement/truck-driver", false, r -> {
            if (!r.user.has("truckId")) throw new BackendServer.Failure(404, "No driver record for this user.");
            JsonObject out = new JsonObject();
            out.add("truckAssigned", truck(s, r.user.get("truckId").getAsString()));
            out.add("companyId", r.user.get("companyId"));
            out.add("code", r.user.get("code"));
            out.add("photoUrl", r.user.get("photoUrl"));
            return out;
        });

        // GET /branch/Truck/Pumps/{truckId}: the pumps mounted on a truck of the user's company
        s.route("GET", "/branch/Truck/Pumps/([^/]+)", false, r -> {
            truckOfCompany(s, r, r.group(1));
            return s.where("truckPumps", "branchId", r.group(1));
        });

        // GET /FleetManagement/{truckId}/truck-driver/schedules?startDate&endDate -> {data: [...]}
        s.route("GET", "/FleetManagement/([^/]+)/truck-driver/schedules", false, r -> {
            truckOfCompany(s, r, r.group(1));
            return envelope(inPeriod(s.where("schedules", "truckId", r.group(1)), "scheduleDate", r));
        });

        // POST /FleetManagement/truck-driver/schedule/{id}/start-processing: StartJourneyModel
        s.route("POST", "/FleetManagement/truck-driver/schedule/([^/]+)/start-processing", false, r -> {
            JsonObject schedule = driversSchedule(s, r, r.group(1));
            if (schedule.get("scheduleState").getAsInt() != ASSIGNED)
                throw new BackendServer.Failure(400, "Only an assigned schedule can be started.");
            JsonObject trip = r.json();
            schedule.addProperty("scheduleState", PROCESSING);
            schedule.add("startTrip", trip);
            return null;
        });

        // POST /FleetManagement/{companyId}/send-notification-mail: ArrivalNotificationModel
        s.route("POST", "/FleetManagement/([^/]+)/send-notification-mail", false, r -> {
            sameCompany(r, r.group(1));
            JsonObject note = r.json();
            JsonObject schedule = driversSchedule(s, r, str(note, "scheduleId"));
            int type = note.has("messageType") ? note.get("messageType").getAsInt() : -1;
            int state = schedule.get("scheduleState").getAsInt();
            if (state != PROCESSING && !(type == PRE_ARRIVAL && state == ASSIGNED))
                throw new BackendServer.Failure(400, "The trip of this schedule has not started.");
            if (type == ARRIVAL) schedule.addProperty("arrived", true);
            else if (type == PRE_ARRIVAL) schedule.addProperty("notificationSent", true);
            else throw new BackendServer.Failure(400, "Unknown notification type.");
            note.addProperty("id", UUID.randomUUID().toString());
            s.table("notifications").add(note);
            return null;
        });

        // GET /FleetManagement/truck-driver/preemptive-volumes: the volumes of the truck's open schedules
        s.route("GET", "/FleetManagement/truck-driver/preemptive-volumes", false, r -> {
            List<String> out = new ArrayList<>();
            if (r.user.has("truckId"))
                for (JsonElement e : s.where("schedules", "truckId", r.user.get("truckId").getAsString())) {
                    int state = e.getAsJsonObject().get("scheduleState").getAsInt();
                    String v = String.valueOf(e.getAsJsonObject().get("productVolume").getAsDouble());
                    if ((state == ASSIGNED || state == PROCESSING) && !out.contains(v)) out.add(v);
                }
            return out;
        });

        // GET /FleetManagement/truck-driver/waybills?scheduleId
        s.route("GET", "/FleetManagement/truck-driver/waybills", false, r -> {
            JsonObject schedule = driversSchedule(s, r, r.query("scheduleId"));
            return s.where("waybills", "scheduleId", schedule.get("id").getAsString());
        });

        // POST multipart /FleetManagement/truck-driver/schedule/{id}/fulfill
        s.route("POST", "/FleetManagement/truck-driver/schedule/([^/]+)/fulfill", false, r -> {
            JsonObject schedule = driversSchedule(s, r, r.group(1));
            Map<String, Part> parts = multipart(r);
            if (schedule.get("scheduleState").getAsInt() != PROCESSING)
                throw new BackendServer.Failure(400, "Only a schedule in progress can be fulfilled.");
            double volume;
            try {
                volume = Double.parseDouble(text(parts, "VolumeProcessed"));
            } catch (NumberFormatException e) {
                throw new BackendServer.Failure(400, "The volume processed is not a number.");
            }
            if (volume <= 0) throw new BackendServer.Failure(400, "The volume processed must be above zero.");
            String waybill = text(parts, "WayBillNo");
            JsonArray known = s.where("waybills", "scheduleId", schedule.get("id").getAsString());
            if (waybill.isEmpty() || (known.size() > 0 && !contains(known, "waybillNo", waybill)))
                throw new BackendServer.Failure(400, "Unknown waybill number.");
            for (String doc : new String[]{"WayBillDoc", "ManagerSignature"})
                if (!parts.containsKey(doc) || parts.get(doc).data.length == 0)
                    throw new BackendServer.Failure(400, doc + " is required.");
            JsonObject row = new JsonObject();
            row.addProperty("id", UUID.randomUUID().toString());
            row.add("scheduleId", schedule.get("id"));
            row.addProperty("waybillNo", waybill);
            row.addProperty("volumeProcessed", volume);
            for (String f : new String[]{"Note", "DepotRepName", "Ullage", "Nh", "Lh", "Oh"})
                row.addProperty(f.substring(0, 1).toLowerCase() + f.substring(1), text(parts, f));
            for (String doc : new String[]{"WayBillDoc", "ManagerSignature", "PrimaryWaybill"})
                if (parts.containsKey(doc)) row.addProperty(doc.substring(0, 1).toLowerCase() + doc.substring(1) + "Bytes", parts.get(doc).data.length);
            s.table("fulfilments").add(row);
            schedule.addProperty("scheduleState", FULFILLED);
            schedule.addProperty("volumeProcessed", volume);
            return row;
        });

        // GET /FleetManagement/{truckId}/truck/vouchers?startDate&endDate -> {data: [...]}
        s.route("GET", "/FleetManagement/([^/]+)/truck/vouchers", false, r -> {
            truckOfCompany(s, r, r.group(1));
            return envelope(inPeriod(s.where("truckVouchers", "truckId", r.group(1)), "dateCreated", r));
        });

        // GET /FleetManagement/{companyId}/comment: the company's feedback comments (parentId for sub-comments)
        s.route("GET", "/FleetManagement/([^/]+)/comment", false, r -> {
            sameCompany(r, r.group(1));
            return s.where("feedbackComments", "companyId", r.group(1));
        });

        // POST /FleetManagement/{companyId}/feedback: FeedbackModel {scheduleId, commentId}
        s.route("POST", "/FleetManagement/([^/]+)/feedback", false, r -> {
            sameCompany(r, r.group(1));
            JsonObject body = r.json();
            JsonObject comment = s.find("feedbackComments", "id", str(body, "commentId"));
            if (comment == null || !comment.get("companyId").getAsString().equalsIgnoreCase(r.group(1)))
                throw new BackendServer.Failure(400, "Unknown comment.");
            JsonObject schedule = s.find("schedules", "id", str(body, "scheduleId"));
            if (schedule == null) throw new BackendServer.Failure(404, "Unknown schedule.");
            body.addProperty("id", UUID.randomUUID().toString());
            s.table("feedbacks").add(body);
            return null;
        });

        // GET /FleetManagement/Supervisor/trucks/{companyId}/{supervisorId}?mappedToDriver
        s.route("GET", "/FleetManagement/Supervisor/trucks/([^/]+)/([^/]+)", false, r -> {
            sameCompany(r, r.group(1));
            if (!r.user.has("driverId") || !r.user.get("driverId").getAsString().equals(r.group(2)))
                throw new BackendServer.Failure(403, "Trucks of another supervisor.");
            String mapped = r.query("mappedToDriver");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.where("trucks", "companyId", r.group(1))) {
                JsonObject t = e.getAsJsonObject();
                if (!t.has("supervisorId") || !t.get("supervisorId").getAsString().equals(r.group(2))) continue;
                boolean hasDriver = s.find("users", "truckId", t.get("id").getAsString()) != null;
                if (mapped == null || Boolean.parseBoolean(mapped) == hasDriver) out.add(t);
            }
            return out;
        });

        // Google Directions web API (maps client): GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng
        s.route("GET", "/maps/api/directions/json", true, r -> directions(r.query("origin"), r.query("destination")));
    }

    /** A Directions reply: one route, one leg, two steps (along the meridian, then along the parallel). */
    static JsonObject directions(String origin, String destination) {
        JsonObject out = new JsonObject();
        LatLng from = point(origin), to = point(destination);
        JsonArray routes = new JsonArray();
        // Only "lat,lng" text is understood here. An address or place ID, which the real
        // Directions API geocodes, gives NOT_FOUND with an empty routes array in this stub.
        if (from == null || to == null) {
            out.addProperty("status", "NOT_FOUND");
            out.add("routes", routes);
            return out;
        }
        // The road is made up, not looked up from map data. It runs from the origin along its
        // meridian to the destination's latitude, then along that parallel. For origin 6.5,3.3 and
        // destination 6.6,3.4 the turn is at 6.6,3.3.
        LatLng corner = new LatLng(to.lat, from.lng);
        JsonArray steps = new JsonArray();
        List<LatLng> all = new ArrayList<>();
        long metres = 0, seconds = 0;
        for (LatLng[] leg : new LatLng[][]{{from, corner}, {corner, to}}) {
            List<LatLng> path = new ArrayList<>();
            for (int i = 0; i <= 4; i++)
                path.add(new LatLng(leg[0].lat + (leg[1].lat - leg[0].lat) * i / 4, leg[0].lng + (leg[1].lng - leg[0].lng) * i / 4));
            // Durations assume a steady 40 km/h (SPEED is about 11.11 m/s), not the road and
            // traffic data the real API uses. A 1000 m step takes round(1000 / 11.11) = 90 s.
            long m = Math.round(distance(leg[0], leg[1])), sec = Math.round(m / SPEED);
            JsonObject step = new JsonObject();
            step.add("distance", value(m, m >= 1000 ? String.format("%.1f km", m / 1000.0) : m + " m"));
            step.add("duration", value(sec, (sec / 60) + " mins"));
            step.add("start_location", latLng(leg[0]));
            step.add("end_location", latLng(leg[1]));
            step.add("polyline", polyline(path));
            // The instructions are two fixed phrases, not turn-by-turn directions naming roads as
            // the real API gives them.
            step.addProperty("html_instructions", leg[0] == from ? "Head along the meridian" : "Turn onto the parallel");
            step.addProperty("travel_mode", "DRIVING");
            steps.add(step);
            all.addAll(path);
            metres += m;
            seconds += sec;
        }
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        leg.add("distance", value(metres, String.format("%.1f km", metres / 1000.0)));
        leg.add("duration", value(seconds, (seconds / 60) + " mins"));
        leg.add("start_location", latLng(from));
        leg.add("end_location", latLng(to));
        leg.addProperty("start_address", origin);
        leg.addProperty("end_address", destination);
        JsonObject route = new JsonObject();
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        route.add("overview_polyline", polyline(all));
        route.addProperty("summary", "stand-in route");
        routes.add(route);
        out.addProperty("status", "OK");
        out.add("routes", routes);
        return out;
    }

    private static LatLng point(String text) {
        if (text == null) return null;
        String[] p = text.split(",");
        try {
            return p.length == 2 ? new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(LatLng a, LatLng b) {
        double r = 6371000, dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    private static JsonObject value(long v, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", v);
        o.addProperty("text", text);
        return o;
    }

    private static JsonObject latLng(LatLng p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p.lat);
        o.addProperty("lng", p.lng);
        return o;
    }

    private static JsonObject polyline(List<LatLng> path) {
        JsonObject o = new JsonObject();
        o.addProperty("points", PolylineEncoding.encode(path));
        return o;
    }

    private static JsonObject envelope(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** Rows whose date field (ISO text) lies within the startDate/endDate query (yyyy-MM-dd, both optional). */
    private static JsonArray inPeriod(JsonArray rows, String field, BackendServer.Request r) {
        String start = r.query("startDate"), end = r.query("endDate");
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            String day = e.getAsJsonObject().get(field).getAsString();
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if ((start == null || start.isEmpty() || day.compareTo(start) >= 0) && (end == null || end.isEmpty() || day.compareTo(end) <= 0))
                out.add(e);
        }
        return out;
    }

    private static JsonObject truck(BackendServer s, String id) {
        JsonObject t = s.find("trucks", "id", id);
        if (t == null) throw new BackendServer.Failure(404, "Unknown truck.");
        return t;
    }

    /** The truck, which must belong to the signed-in user's company. */
    private static JsonObject truckOfCompany(BackendServer s, BackendServer.Request r, String id) {
        JsonObject t = truck(s, id);
        sameCompany(r, t.get("companyId").getAsString());
        return t;
    }

    private static void sameCompany(BackendServer.Request r, String companyId) {
        if (!r.user.has("companyId") || !r.user.get("companyId").getAsString().equalsIgnoreCase(companyId))
            throw new BackendServer.Failure(403, "Access to another company's records is denied.");
    }

    /** A schedule of the signed-in driver's truck. */
    private static JsonObject driversSchedule(BackendServer s, BackendServer.Request r, String id) {
        JsonObject schedule = id == null ? null : s.find("schedules", "id", id);
        if (schedule == null) throw new BackendServer.Failure(404, "Unknown schedule.");
        if (!r.user.has("truckId") || !r.user.get("truckId").getAsString().equalsIgnoreCase(schedule.get("truckId").getAsString()))
            throw new BackendServer.Failure(403, "This schedule is not assigned to your truck.");
        return schedule;
    }

    private static String str(JsonObject o, String field) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(field) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        return null;
    }

    private static boolean contains(JsonArray rows, String field, String value) {
        for (JsonElement e : rows)
            if (e.getAsJsonObject().get(field).getAsString().equalsIgnoreCase(value)) return true;
        return false;
    }

    private static final class Part {
        String filename;
        byte[] data;
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? "" : new String(p.data, StandardCharsets.UTF_8).trim();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, Part> multipart(BackendServer.Request r) {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new BackendServer.Failure(415, "Expected multipart/form-data.");
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.bytes;
        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            String chunk = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
            int head = chunk.indexOf("\r\n\r\n");
            if (head >= 0) {
                String headers = chunk.substring(0, head);
                String name = attribute(headers, "name");
                Part p = new Part();
                p.filename = attribute(headers, "filename");
                int dataStart = start + head + 4, dataEnd = next - 2; // CRLF before the delimiter
                p.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                if (name != null) parts.put(name, p);
            }
            at = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
