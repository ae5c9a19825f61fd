/*
 * Stand-in server (see StandInServer): the campus SSO. Users come from data/users.tsv (id, password, type,
 * WeChat union id, names, class); credentials arrive RSA-encrypted; tickets expire after ticket.minutes.
 */
package standin;

import standin.StandInServer.Response;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {
    private static final String APP_ID = "YOUR_APP_ID", APP_SECRET = "YOUR_APP_SECRET";
    private static final long TICKET_MILLIS = Long.getLong("ticket.minutes", 120) * 60_000;

    private record Ticket(String uid, long expires) {}

    private final StandInServer server;
    private final List<Map<String, String>> users;
    /** Union ids bound by the app, over those of the data file. */
    private final Map<String, String> bound = new ConcurrentHashMap<>();
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(StandInServer server) throws Exception {
        this.server = server;
        this.users = server.data.table("users.tsv");
    }

    /** The user with this id, or null. */
    public Map<String, String> user(String id) {
        return users.stream().filter(u -> u.get("id").equals(id)).findFirst().orElse(null);
    }

    /** The user whose WeChat account has this union id, or null. */
    public Map<String, String> userByUnionId(String unionId) {
        String uid = bound.entrySet().stream().filter(e -> e.getValue().equals(unionId))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        if (uid != null) return user(uid);
        return users.stream().filter(u -> !u.get("union_id").isEmpty() && u.get("union_id").equals(unionId)
                && !bound.containsKey(u.get("id"))).findFirst().orElse(null);
    }

    /** True while this ticket, issued to this user, has not expired. */
    public boolean valid(String uid, String ticket) {
        Ticket t = ticket == null ? null : tickets.get(ticket);
        return t != null && t.uid.equals(uid) && t.expires > System.currentTimeMillis();
    }

    /** The user of a request that carries ssouser and a valid ssoticket, or null. */
    public Map<String, String> session(StandInServer.Request request) {
        String uid = request.param("ssouser");
        return uid != null && valid(uid, request.param("ssoticket")) ? user(uid) : null;
    }

    void register() {
        String sso = "sso\\.campus\\.example";
        server.route(sso, "POST", "/api/login", (r, m) -> {
            if (!appAllowed(r)) return refuse("unknown application");
            Map<String, String> user = user(server.crypto.rsaDecrypt(r.param("authid")));
            if (user == null || !user.get("password").equals(server.crypto.rsaDecrypt(r.param("authsecret"))))
                return refuse("wrong user name or password");
            return loggedIn(user);
        });
        server.route(sso, "POST", "/api/checkTicket", (r, m) ->
                Response.json(Json.map("isSuccess", true, "result", String.valueOf(valid(r.param("uid"), r.param("ticket"))))));
        server.route(sso, "POST", "/api/wechat/uid", (r, m) -> {
            if (!appAllowed(r)) return refuse("unknown application");
            Map<String, String> user = userByUnionId(server.crypto.rsaDecrypt(r.param("unionId")));
            return user == null ? refuse("this WeChat account is not bound") : loggedIn(user);
        });
        server.route(sso, "POST", "/api/wechat/bind", (r, m) -> {
            if (!appAllowed(r)) return refuse("unknown application");
            String uid = server.crypto.rsaDecrypt(r.param("uid"));
            String unionId = server.crypto.rsaDecrypt(r.param("unionId"));
            if (user(uid) == null) return refuse("no such user");
            Map<String, String> other = userByUnionId(unionId);
            if (other != null && !other.get("id").equals(uid)) return refuse("this WeChat account is bound to another user");
            bound.put(uid, unionId);
            return Response.json(Json.map("isSuccess", true, "uid", uid, "message", "bound"));
        });
        // The web login: a valid ticket (or a session cookie) passes on to appurl; else the form, which
        // posts username and password and leads to the welcome page.
        server.route(sso, "GET", "/login", (r, m) -> {
            String ticket = r.param("ticket");
            Ticket t = ticket == null ? null : tickets.get(ticket);
            String session = cookie(r, "SSO_SESSION");
            Ticket s = session == null ? null : tickets.get(session);
            Ticket live = t != null && t.expires > System.currentTimeMillis() ? t
                    : s != null && s.expires > System.currentTimeMillis() ? s : null;
            String appUrl = r.param("appurl");
            if (live != null && appUrl != null)
                return redirect(appUrl).header("Set-Cookie", "SSO_SESSION=" + (t == live ? ticket : session) + "; Path=/");
            return loginPage(appUrl, "");
        });
        server.route(sso, "POST", "/login", (r, m) -> {
            Map<String, String> user = user(String.valueOf(r.param("username")));
            if (user == null || !user.get("password").equals(r.param("password")))
                return loginPage(r.param("appurl"), "Wrong user name or password.");
            String ticket = issue(user.get("id"));
            String appUrl = r.param("appurl");
            return redirect(appUrl == null || appUrl.isEmpty() ? "https://sso.campus.example/welcome" : appUrl)
                    .header("Set-Cookie", "SSO_SESSION=" + ticket + "; Path=/");
        });
        server.route(sso, "GET", "/welcome", (r, m) -> {
            String session = cookie(r, "SSO_SESSION");
            Ticket s = session == null ? null : tickets.get(session);
            if (s == null) return redirect("https://sso.campus.example/login");
            return Response.text(200, "text/html; charset=utf-8",
                    "<html><body><h1>Welcome, " + s.uid + "</h1></body></html>");
        });
    }

    private boolean appAllowed(StandInServer.Request r) throws Exception {
        String secret = r.param("appsecret");
        return APP_ID.equals(r.param("appid")) && secret != null && APP_SECRET.equals(server.crypto.rsaDecrypt(secret));
    }

    String issue(String uid) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String ticket = "ST-" + HexFormat.of().formatHex(bytes);
        tickets.put(ticket, new Ticket(uid, System.currentTimeMillis() + TICKET_MILLIS));
        return ticket;
    }

    private Response loggedIn(Map<String, String> user) {
        String ticket = issue(user.get("id"));
        String timeout = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(tickets.get(ticket).expires));
        return Response.json(Json.map("isSuccess", true, "uid", user.get("id"), "ticket", ticket,
                "timeout", timeout, "userType", user.get("type"), "message", "ok"));
    }

    private static Response refuse(String message) {
        return Response.json(Json.map("isSuccess", false, "message", message));
    }

    static Response redirect(String location) {
        return Response.status(302, "").header("Location", location);
    }

    static String cookie(StandInServer.Request r, String name) {
        for (String header : r.headers.getOrDefault("Cookie", List.of()))
            for (String part : header.split(";\\s*"))
                if (part.startsWith(name + "=")) return part.substring(name.length() + 1);
        return null;
    }

    private static Response loginPage(String appUrl, String message) {
        String app = appUrl == null ? "" : URLEncoder.encode(appUrl, StandardCharsets.UTF_8);
        return Response.text(200, "text/html; charset=utf-8", "<html><body><p>" + message + "</p>"
                + "<form method='post' action='/login?appurl=" + app + "'>"
                + "<input id='username' name='username'><input id='password' name='password' type='password'>"
                + "<button type='submit'>Log in</button></form></body></html>");
    }
}
