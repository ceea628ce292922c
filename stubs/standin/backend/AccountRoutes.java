/*
 * Part of the backend stand-in (see BackendServer): the account paths that login and
 * AccountPresenter use. Login checks the password against the seed's users and issues the token
 * that the other paths require; the lists are those of the signed-in user and their company.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class AccountRoutes {

    static void register(BackendServer s) {
        // POST /account/login: LoginRequest -> TokenResponse {token, role, firstName, lastName, phone, email, driverId}
        s.route("POST", "/account/login", true, r -> {
            JsonObject body = r.json();
            String user = field(body, "username", "email");
            String password = field(body, "password");
            if (user.isEmpty() || password.isEmpty())
                throw new BackendServer.Failure(400, "Email and password are required.");
            JsonObject row = s.find("users", "email", user);
            if (row == null || !row.get("password").getAsString().equals(password))
                throw new BackendServer.Failure(400, "The user name or password is incorrect.");
            JsonObject out = new JsonObject();
            out.addProperty("token", s.issueToken(row));
            for (String k : new String[]{"role", "firstName", "lastName", "phone", "email", "driverId"})
                if (row.has(k)) out.add(k, row.get(k));
            return out;
        });

        // GET /company/MyBranches: the branches the user works at
        s.route("GET", "/company/MyBranches", false, r -> {
            JsonArray out = new JsonArray();
            if (r.user.has("branchIds"))
                for (JsonElement id : r.user.getAsJsonArray("branchIds")) {
                    JsonObject b = s.find("branches", "id", id.getAsString());
                    if (b != null) out.add(b);
                }
            return out;
        });

        // GET /company/Branches/{companyId}: the branches of the user's company
        s.route("GET", "/company/Branches/([^/]+)", false, r -> {
            if (!r.user.has("companyId") || !r.user.get("companyId").getAsString().equalsIgnoreCase(r.group(1)))
                throw new BackendServer.Failure(403, "Access to another company's records is denied.");
            return s.where("branches", "companyId", r.group(1));
        });

        // GET /fleetManagement/MyCompanies: the user's company
        s.route("GET", "/fleetManagement/MyCompanies", false,
                r -> s.where("companies", "id", r.user.get("companyId").getAsString()));
    }

    /** The first of the names present in the body (JSON keys compared case-insensitively, as the server binds them). */
    private static String field(JsonObject body, String... names) {
        for (String n : names)
            for (Map.Entry<String, JsonElement> e : body.entrySet())
                if (e.getKey().equalsIgnoreCase(n) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString().trim();
        return "";
    }
}
