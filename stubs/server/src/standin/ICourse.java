/*
 * Stand-in server (see StandInServer): iCourse, the courseware shelf (https://courses.example) and its
 * images (https://icourse.example). A device binds to one campus user (SSO id and ticket); that user's
 * courses and wares come from data/icourse_*.tsv, each ware a PDF under data/files/icourse sent AES-CBC
 * encrypted with the device id read as hex for key. Bindings, downloads and seen wares live in memory.
 */
package standin;

import standin.StandInServer.Response;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class ICourse {
    private static final String HOST = "courses\\.example", IMAGES = "icourse\\.example";
    /** The app's IV (AES_INIT_VEC in BookshelfActivity.kt). */
    private static final byte[] IV = HexFormat.of().parseHex("1234567890abcdef1234567890abcdef");

    static void register(StandInServer server) throws Exception {
        List<Map<String, String>> users = server.data.table("icourse_users.tsv");
        List<Map<String, String>> courses = server.data.table("icourse_courses.tsv");
        courses.sort(Comparator.comparingInt(c -> Integer.parseInt(c.get("order"))));
        List<Map<String, String>> wares = server.data.table("icourse_wares.tsv");
        Map<String, String> owners = new ConcurrentHashMap<>();  // device -> SSO user id
        Set<String> fetched = ConcurrentHashMap.newKeySet();     // device \t ware: sent, not yet confirmed
        Set<String> downloaded = ConcurrentHashMap.newKeySet();  // user \t device \t ware
        Set<String> seen = ConcurrentHashMap.newKeySet();        // user \t ware: no longer new

        // The data of a device bound to this user; 501 when the ticket is bad or the device is not theirs.
        server.route(HOST, "GET", "/data/all/([^/]+)/([^/]+)/([^/]+)/", (r, m) -> {
            String device = m.group(1), user = m.group(2);
            if (!server.accounts.valid(user, m.group(3)) || !user.equals(owners.get(device)))
                return Response.status(501, "device not bound to this user");
            List<Object> list = new ArrayList<>();
            for (Map<String, String> c : courses) {
                if (!List.of(c.get("members").split(",")).contains(user)) continue;
                Map<String, List<Object>> byCategory = new LinkedHashMap<>();
                Map<String, Object> newWares = new LinkedHashMap<>();
                for (Map<String, String> w : wares) {
                    String id = w.get("id");
                    if (!w.get("course_id").equals(c.get("id"))) continue;
                    boolean isNew = w.get("new").equals("1") && !seen.contains(user + "\t" + id);
                    if (isNew) newWares.put(id, 1);
                    byCategory.computeIfAbsent(w.get("category_name"), k -> new ArrayList<>()).add(Json.map(
                            "id", Integer.parseInt(id), "name", w.get("name"), "name_en", w.get("name_en"),
                            "description", w.get("description"), "category_name", w.get("category_name"),
                            "category_name_en", w.get("category_name_en"),
                            "url", "/dl/getfile/?type=mrf&bookid=" + id, "image", w.get("image"),
                            "downloaded", downloaded.contains(user + "\t" + device + "\t" + id), "new", isNew));
                }
                if ("1".equals(r.param("clear"))) newWares.keySet().forEach(id -> seen.add(user + "\t" + id));
                list.add(Json.map("id", Integer.parseInt(c.get("id")), "raw_id", Integer.parseInt(c.get("raw_id")),
                        "order", Integer.parseInt(c.get("order")), "course_name", c.get("course_name"),
                        "english_name", c.get("english_name"), "description", c.get("description"),
                        "image", c.get("image"), "start_date", c.get("start_date"),
                        "coursewares", byCategory, "newwares", newWares));
            }
            return Response.json(list);
        });

        // A ware for a bound device: its PDF encrypted with the device's key; 501 when the device is unbound.
        server.route(HOST, "GET", "/dl/getfile/", (r, m) -> {
            String device = String.valueOf(r.param("device")), id = String.valueOf(r.param("bookid"));
            if (!"mrf".equals(r.param("type"))) return Response.status(400, "unknown type");
            Map<String, String> ware = wares.stream().filter(w -> w.get("id").equals(id)).findFirst().orElse(null);
            if (ware == null) return Response.status(404, "no such courseware");
            String user = owners.get(device);
            if (user == null) return Response.status(501, "device not bound");
            boolean member = courses.stream().anyMatch(c -> c.get("id").equals(ware.get("course_id"))
                    && List.of(c.get("members").split(",")).contains(user));
            if (!member) return Response.status(403, "not a course of this user");
            byte[] key;
            try {
                key = HexFormat.of().parseHex(device);
            } catch (IllegalArgumentException e) {
                key = new byte[0];
            }
            if (key.length != 16 && key.length != 24 && key.length != 32)
                return Response.status(400, "device id is not an AES key in hex");
            Path file = server.data.file("icourse/" + ware.get("file"));
            byte[] body = encrypt(Files.readAllBytes(file), key);
            fetched.add(device + "\t" + id);
            return new Response(200, "application/octet-stream", body)
                    .header("Set-Cookie", "icourse_device=" + device + "; Path=/");
        });

        // Confirms a fetched ware: downloaded for the device (from the cookie getfile set, else every
        // device that fetched it) and its user, and no longer new for that user.
        server.route(HOST, "GET", "/download_ok/(\\d+)/", (r, m) -> {
            String id = m.group(1), cookie = Accounts.cookie(r, "icourse_device");
            List<String> devices = fetched.contains(cookie + "\t" + id) ? List.of(cookie)
                    : fetched.stream().filter(f -> f.endsWith("\t" + id)).map(f -> f.split("\t")[0]).toList();
            if (devices.isEmpty()) return Response.status(404, "courseware not fetched");
            for (String device : devices) {
                fetched.remove(device + "\t" + id);
                String user = owners.get(device);
                if (user == null) continue;
                downloaded.add(user + "\t" + device + "\t" + id);
                seen.add(user + "\t" + id);
            }
            return Response.text(200, "text/plain; charset=utf-8", "ok");
        });

        // Binds a device to the user: 501 for a bad ticket or no iCourse account, 502 when another user has it.
        server.route(HOST, "GET", "/([a-z]{2})/([^/]+)/([^/]+)/([^/]+)/", (r, m) -> {
            String device = m.group(2), user = m.group(3);
            Map<String, String> account = users.stream().filter(u -> u.get("username").equals(user))
                    .findFirst().orElse(null);
            if (account == null || !server.accounts.valid(user, m.group(4)))
                return Response.status(501, "bad user name or ticket");
            String owner = owners.putIfAbsent(device, user);
            if (owner != null && !owner.equals(user)) return Response.status(502, "device bound to another user");
            return Response.json(Json.map("user_id", Integer.parseInt(account.get("user_id")),
                    "user_type", account.get("user_type")));
        });

        // The administrator unbinds a device (tests do it through this): answers the user it was bound to, or
        // "none"; the device's next download answers 501.
        server.route(HOST, "GET", "/admin/unbind/([^/]+)/", (r, m) -> {
            String owner = owners.remove(m.group(1));
            return Response.text(200, "text/plain; charset=utf-8", owner == null ? "none" : owner);
        });

        server.route(IMAGES, "GET", "/media/([\\w.-]+\\.png)", (r, m) ->
                Response.file(server.data.file("icourse/" + m.group(1))));
    }

    /**
     * AES-CBC without the cipher's padding, padded as the app strips it (BookshelfActivity.decryptMRFDoc,
     * AESCipher.removePadding): p bytes of value p, where p of 1 would not be stripped, so 17 then.
     */
    static byte[] encrypt(byte[] plain, byte[] key) throws Exception {
        int pad = 16 - plain.length % 16;
        if (pad == 1) pad = 17;
        byte[] data = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(data, plain.length, data.length, (byte) pad);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }

    private ICourse() {}
}
