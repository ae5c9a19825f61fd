/*
 * Stand-in server (see StandInServer): the campus APIs on api.campus.example. App lists (data/apps.tsv, a
 * public list and one per user type) as XML under the app's 3DES, their icons, action logs, the e-mail
 * portal per user (data/email_portals.tsv), the upgrade check (data/upgrades.tsv) with its apk, and the
 * web apps' pages on web.campus.example.
 */
package standin;

import standin.StandInServer.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Campus {
    private static final String API = "api\\.campus\\.example";
    private static final String[] APP_FIELDS = {"id", "name_cn", "name_en", "app_url", "app_url_en",
            "icon_url", "icon_url_en", "install_url"};

    private Campus() {}

    static void register(StandInServer server) throws Exception {
        List<Map<String, String>> apps = server.data.table("apps.tsv");
        List<Map<String, String>> portals = server.data.table("email_portals.tsv");
        List<Map<String, String>> upgrades = server.data.table("upgrades.tsv");
        List<Map<String, String>> actions = new ArrayList<>();

        server.route(API, "GET", "/apps/public", (r, m) -> {
            String device = r.param("deviceType");
            if (device == null || !Crypto.desDecrypt(device).equals("ANDROID")) return Response.status(400, "unknown device type");
            return Response.text(200, "text/plain", Crypto.desEncrypt(appXml(apps, "public")));
        });
        server.route(API, "GET", "/apps/user", (r, m) -> {
            Map<String, String> user = server.accounts.user(String.valueOf(r.param("userId")));
            if (user == null) return Response.status(404, "no such user");
            return Response.text(200, "text/plain", Crypto.desEncrypt(appXml(apps, user.get("type"))));
        });
        server.route(API, "GET", "/(icons|apk)/[^/]+", (r, m) -> Response.file(server.data.file(r.path)));

        server.route(API, "GET", "/log/action", (r, m) -> {
            Map<String, String> action = Map.of("user", String.valueOf(r.param("user")),
                    "action", String.valueOf(r.param("action")), "device_type", String.valueOf(r.param("device_type")),
                    "status", String.valueOf(r.param("status")), "time", String.valueOf(System.currentTimeMillis()));
            synchronized (actions) {
                actions.add(action);
            }
            System.out.println("action: " + action);
            return Response.json(Json.map("result", "ok"));
        });
        // The stored actions of one user, for whoever checks them (the app itself only writes).
        server.route(API, "GET", "/log/actions", (r, m) -> {
            synchronized (actions) {
                return Response.json(actions.stream().filter(a -> a.get("user").equals(r.param("user"))).toList());
            }
        });

        server.route(API, "GET", "/(zh|en)/email/portal", (r, m) -> {
            Map<String, String> user = server.accounts.session(r);
            if (user == null) return Response.json(Json.map("result", "error", "reason", "invalid ticket"));
            Map<String, String> portal = portals.stream().filter(p -> p.get("user").equals(user.get("id"))).findFirst().orElse(null);
            if (portal == null) return Response.json(Json.map("result", "error", "reason", "no mailbox for " + user.get("id")));
            return Response.json(Json.map("result", "ok", "data", Json.map("url", portal.get("url").replace("{lang}", m.group(1)))));
        });

        server.route(API, "GET", "/app/upgrade", (r, m) -> {
            if (server.accounts.session(r) == null) return Response.status(401, "invalid ticket");
            Map<String, String> latest = upgrades.stream().max(Comparator.comparing(u -> u.get("version"), Campus::compareVersions)).orElseThrow();
            boolean newer = compareVersions(latest.get("version"), String.valueOf(r.param("version"))) > 0;
            return Response.json(Json.map("data", newer ? Json.map("version", latest.get("version"),
                    "url", "https://api.campus.example/apk/" + latest.get("file")) : null));
        });

        server.route("web\\.campus\\.example", "GET", "/.*", (r, m) -> {
            String page = r.path.equals("/") ? "index" : r.path.substring(1);
            return Response.file(server.data.file("web/" + page + (page.contains(".") ? "" : ".html")));
        });
    }

    /** The items whose lists column names this list, as the app's XML; each field is escaped text. */
    private static String appXml(List<Map<String, String>> apps, String list) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<apps>\n");
        for (Map<String, String> app : apps) {
            if (!Arrays.asList(app.get("lists").split(",")).contains(list)) continue;
            xml.append("<content>");
            for (String field : APP_FIELDS) xml.append('<').append(field).append('>').append(escape(app.get(field))).append("</").append(field).append('>');
            xml.append("</content>\n");
        }
        return xml.append("</apps>\n").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Compares dotted versions part by part as numbers (2.10 is after 2.9). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
