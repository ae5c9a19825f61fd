/*
 * Stand-in server (see StandInServer): WeChat's OAuth on api.weixin.qq.com. An authorization code is
 * issued for a WeChat account of data/wechat_accounts.tsv to an app of data/wechat_apps.tsv, and is
 * accepted once; it is exchanged for an access token and the account's openid, and the user info gives
 * the account's union id.
 */
package standin;

import standin.StandInServer.Response;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class WeChat {
    private static final String HOST = "api\\.weixin\\.qq\\.com";
    private static final long CODE_MILLIS = 5 * 60_000, TOKEN_MILLIS = 2 * 3600_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Grant(String appId, Map<String, String> account, long expires) {}

    private WeChat() {}

    static void register(StandInServer server) throws Exception {
        List<Map<String, String>> apps = server.data.table("wechat_apps.tsv");
        List<Map<String, String>> accounts = server.data.table("wechat_accounts.tsv");
        Map<String, Grant> codes = new ConcurrentHashMap<>(), tokens = new ConcurrentHashMap<>();

        // What WeChat does when its user allows the app: a code for that account, sent back to the app.
        server.route(HOST, null, "/connect/oauth2/authorize", (r, m) -> {
            // Unlike WeChat, which shows the user its own page and redirects to the app's
            // redirect_uri with the code, this stub takes account and password as parameters and
            // answers the code in JSON.
            if (apps.stream().noneMatch(a -> a.get("appid").equals(r.param("appid")))) return error(40013, "invalid appid");
            Map<String, String> account = accounts.stream().filter(a -> a.get("account").equals(r.param("account"))
                    && a.get("password").equals(r.param("password"))).findFirst().orElse(null);
            if (account == null) return error(40029, "wrong account or password");
            String code = random();
            codes.put(code, new Grant(r.param("appid"), account, System.currentTimeMillis() + CODE_MILLIS));
            return Response.json(Json.map("code", code));
        });
        server.route(HOST, "GET", "/sns/oauth2/access_token", (r, m) -> {
            boolean known = apps.stream().anyMatch(a -> a.get("appid").equals(r.param("appid")) && a.get("secret").equals(r.param("secret")));
            if (!known) return error(40125, "invalid appsecret");
            if (!"authorization_code".equals(r.param("grant_type"))) return error(40002, "invalid grant_type");
            Grant grant = r.param("code") == null ? null : codes.remove(r.param("code"));
            if (grant == null || grant.expires < System.currentTimeMillis() || !grant.appId.equals(r.param("appid")))
                return error(40029, "invalid code");
            String token = random();
            tokens.put(token, new Grant(grant.appId, grant.account, System.currentTimeMillis() + TOKEN_MILLIS));
            // WeChat also answers a refresh_token here; this stub gives none.
            return Response.json(Json.map("access_token", token, "expires_in", TOKEN_MILLIS / 1000,
                    "openid", grant.account.get("openid"), "scope", "snsapi_userinfo"));
        });
        server.route(HOST, "GET", "/sns/userinfo", (r, m) -> {
            Grant grant = r.param("access_token") == null ? null : tokens.get(r.param("access_token"));
            if (grant == null || grant.expires < System.currentTimeMillis()) return error(40001, "invalid access_token");
            if (!grant.account.get("openid").equals(r.param("openid"))) return error(40003, "invalid openid");
            // WeChat's user info also gives fields such as headimgurl, which this stub leaves out.
            return Response.json(Json.map("openid", grant.account.get("openid"), "nickname", grant.account.get("nickname"),
                    "unionid", grant.account.get("unionid")));
        });
    }

    private static String random() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static Response error(int code, String message) {
        return Response.json(Json.map("errcode", code, "errmsg", message));
    }
}
