/*
 * Stand-in server (see StandInServer): the push registration service on api.campus.example. GET
 * /push/vendor?mobile_vendor=&google= chooses the push service for the phone (data/push_vendors.tsv) and
 * gives its app id and key; PUT /push/token (JSON id, userId, deivceToken, deviceType, isIgnored) keeps a
 * user's device token in memory, one per device, and prints it; GET /push/tokens?user= lists them.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Response;

final class Push {
    /** user id → device id → the registration as sent. */
    static final Map<String, Map<String, Map<String, Object>>> tokens = new ConcurrentHashMap<>();

    static void register(StandInServer server) throws Exception {
        List<Map<String, String>> vendors = server.data.table("push_vendors.tsv");
        server.route("api\\.campus\\.example", "GET", "/push/vendor", (r, m) -> {
            String maker = r.param("mobile_vendor") == null ? "" : r.param("mobile_vendor").trim().toLowerCase();
            boolean google = "true".equals(r.param("google"));
            Map<String, String> vendor = vendors.stream()
                    .filter(v -> List.of(v.get("makers").split(",")).contains(maker)).findFirst()
                    .or(() -> vendors.stream().filter(v -> google && v.get("google").equals("yes")).findFirst())
                    .orElse(vendors.get(0));
            return Response.json(Json.map("pushVendor", vendor.get("vendor"), "appId", vendor.get("app_id"),
                    "appKey", vendor.get("app_key")));
        });
        server.route("api\\.campus\\.example", "PUT", "/push/token", (r, m) -> {
            Object body = Json.parse(r.bodyText());
            if (!(body instanceof Map<?, ?> json)) return Response.status(400, "JSON object expected");
            String user = String.valueOf(json.get("userId")), device = String.valueOf(json.get("id"));
            Object token = json.get("deivceToken");
            if (server.accounts.user(user) == null) return Response.status(404, "no such user");
            if (json.get("id") == null || !(token instanceof String t) || t.isEmpty())
                return Response.status(400, "id and deivceToken needed");
            Map<String, Object> entry = Json.map("token", t, "deviceType", json.get("deviceType"),
                    "ignored", "true".equals(String.valueOf(json.get("isIgnored"))));
            tokens.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(device, entry);
            System.out.println("push token: user " + user + ", device " + device + " " + Json.write(entry));
            return Response.json(Json.map());
        });
        // The stored registrations of one user (device id → token), for whoever checks them (the app only writes).
        server.route("api\\.campus\\.example", "GET", "/push/tokens", (r, m) ->
                Response.json(tokens.getOrDefault(String.valueOf(r.param("user")), Map.of())));
    }
}
