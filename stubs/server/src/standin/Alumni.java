/*
 * Stand-in server (see StandInServer): class contacts, the alumni query and the news list.
 *  - Class address book (api.campus.example/contacts, for a valid ticket): the user's class first, then
 *    the others, from data/classmates.tsv, with portraits under data/files/portraits.
 *  - "My Class": the student's class (app01) and its classmates in cn or en (library), from the same table.
 *  - Alumni query (api.school.example): the form's choices from data/alumni_fields.tsv; the query itself
 *    (credentials RSA-encrypted, or a WeChat union id; request and answer 3DES) filters data/alumni.tsv
 *    and data/alumni_companies.tsv by every filled field, 30 a page; portraits for signed requests.
 *  - News (api.campus.example/news?ReqContent=<3DES request with the locale>): data/news.tsv, newest first,
 *    each item a small page made from its text.
 */
package standin;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Alumni {
    private static final int PAGE_SIZE = 30;
    private static final String CAMPUS = "api\\.campus\\.example", SCHOOL = "api\\.school\\.example";
    private static final String PHOTO_URL = "https://api.school.example/ServiceApplication/getAlumniPhoto.do?id=";

    static void register(StandInServer server) throws Exception {
        Data data = server.data;
        List<Map<String, String>> classmates = data.table("classmates.tsv"), alumni = data.table("alumni.tsv"),
                fields = data.table("alumni_fields.tsv"), news = data.table("news.tsv");
        Map<String, Map<String, String>> companies = new LinkedHashMap<>();
        for (Map<String, String> c : data.table("alumni_companies.tsv")) companies.put(c.get("id"), c);

        // Class address book: {result, contacts: [{class_name, class_members: [...]}]}.
        server.route(CAMPUS, "GET", "/contacts", (r, m) -> {
            String uid = r.param("user");
            if (!server.accounts.valid(uid, r.param("ticket")))
                return Response.json(Json.map("result", "error", "reason", "invalid or expired ticket"));
            String own = server.accounts.user(uid).get("class_name");
            Map<String, List<Object>> byClass = new LinkedHashMap<>();
            if (!own.isEmpty()) byClass.put(own, new ArrayList<>());
            for (Map<String, String> c : classmates) {
                String email = first(c.get("person_email"), c.get("company_email"), c.get("school_email"));
                byClass.computeIfAbsent(c.get("class"), k -> new ArrayList<>()).add(Json.map(
                        "email", email, "phone_office", c.get("phone_office"),
                        "name_cn", c.get("name_cn"), "name_en", c.get("name_en"),
                        "company_cn", c.get("company_cn"), "company_en", c.get("company_en"),
                        "title_cn", c.get("title_cn"), "title_en", c.get("title_en"),
                        "photo_link", c.get("portrait").isEmpty() ? "" : "https://api.campus.example/portraits/" + c.get("portrait")));
            }
            List<Object> contacts = new ArrayList<>();
            byClass.forEach((name, members) -> {
                if (!members.isEmpty()) contacts.add(Json.map("class_name", name, "class_members", members));
            });
            return Response.json(Json.map("result", "ok", "contacts", contacts));
        });
        server.route(CAMPUS, "GET", "/portraits/([^/]+)", (r, m) -> Response.file(data.file("portraits/" + m.group(1))));

        // "My Class": the student's class, then its members (English fields only for en).
        server.route("app01\\.campus\\.example", "GET", "/EMBASISApi/api/Student/([^/]+)", (r, m) -> {
            Map<String, String> user = server.accounts.user(m.group(1));
            if (user == null) return Response.status(404, "no such student");
            return Response.json(Json.map("studentId", user.get("id"), "className", user.get("class_name")));
        });
        server.route("library\\.campus\\.example", "GET", "/Student/([^/]+)/(cn|en)/Classmates", (r, m) -> {
            boolean en = m.group(2).equals("en");
            List<Object> list = new ArrayList<>();
            for (Map<String, String> c : classmates)
                if (c.get("class").equals(m.group(1)))
                    list.add(Json.map("Chinese_Name", c.get("name_cn"), "English_Name", en ? c.get("name_en") : "",
                            "Company_Name_CN", c.get("company_cn"), "Company_Name_EN", en ? c.get("company_en") : "",
                            "Mobile", c.get("mobile"), "Person_Email", c.get("person_email"),
                            "Company_Email", c.get("company_email"), "School_Email", c.get("school_email")));
            return Response.json(list);
        });

        // Alumni query form choices: <contents><content><id/><cname/><ename/></content>...</contents>.
        server.route(SCHOOL, "GET", "/ServiceApplication/get(Classes|Nations|Industries)ForAlumni.do", (r, m) -> {
            String kind = Map.of("Classes", "class", "Nations", "country", "Industries", "industry").get(m.group(1));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><contents>");
            for (Map<String, String> f : fields)
                if (f.get("kind").equals(kind))
                    xml.append("<content><id>").append(Campus.escape(f.get("id"))).append("</id><cname>").append(Campus.escape(f.get("name_cn")))
                            .append("</cname><ename>").append(Campus.escape(f.get("name_en"))).append("</ename></content>");
            return Response.xml(xml.append("</contents>").toString());
        });

        // The alumni query (GET from the form; the same parameters also as a POST form).
        server.route(SCHOOL, null, "/ServiceApplication/getAlumniList(Ns|Wx).do", (r, m) -> {
            if (!"YOUR_APP_ID".equals(r.param("appid")) || !"YOUR_APP_SECRET".equals(rsa(server, r.param("appsecret"))))
                return Response.status(403, "unknown application");
            Map<String, String> user;
            if (m.group(1).equals("Wx")) {
                String unionId = rsa(server, r.param("unionid"));
                user = unionId == null ? null : server.accounts.userByUnionId(unionId);
            } else {
                user = server.accounts.user(String.valueOf(rsa(server, r.param("authid"))));
                if (user != null && !user.get("password").equals(rsa(server, r.param("authsecret")))) user = null;
            }
            if (user == null) return Response.status(403, "wrong credentials");
            String content = r.param("reqContent") != null ? r.param("reqContent") : r.param("ReqContent");
            String req = Crypto.desDecrypt(content == null ? "" : content);
            boolean zh = !"en".equals(r.param("locale"));
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> a : alumni) {
                Map<String, String> c = companies.get(a.get("company"));
                if (same(tag(req, "class"), a.get("class")) && same(tag(req, "gender"), a.get("gender"))
                        && same(tag(req, "country"), c.get("country")) && same(tag(req, "industry"), c.get("industry"))
                        && contains(tag(req, "name"), a.get("name_cn"), a.get("name_en"))
                        && contains(tag(req, "company"), c.get("name_cn"), c.get("name_en"))
                        && contains(tag(req, "address"), c.get("address_cn"), c.get("address_en")))
                    found.add(a);
            }
            int page = Math.max(1, parseInt(tag(req, "page")));
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><contents>");
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
                Map<String, String> a = found.get(i), c = companies.get(a.get("company"));
                String lang = zh ? "_cn" : "_en";
                String className = fields.stream().filter(f -> f.get("kind").equals("class") && f.get("id").equals(a.get("class")))
                        .map(f -> f.get("name" + lang)).findFirst().orElse(a.get("class"));
                xml.append("<content>").append(el("name", a.get("name" + lang))).append(el("class", className))
                        .append(el("jobTitle", a.get("title" + lang))).append(el("email", a.get("email")))
                        .append(el("companyName", c.get("name" + lang))).append(el("companyAddressE", c.get("address_en")))
                        .append(el("companyAddressC", c.get("address_cn"))).append(el("companyPhone", a.get("phone")))
                        .append(el("companyFax", c.get("fax"))).append(el("imageUrl", PHOTO_URL + a.get("id")))
                        .append("</content>");
            }
            return Response.text(200, "text/plain; charset=utf-8", Crypto.desEncrypt(xml.append("</contents>").toString()));
        });
        // An alumnus' portrait; the app appends username (3DES) and password (RSA, not URL-encoded).
        server.route(SCHOOL, "GET", "/ServiceApplication/getAlumniPhoto.do", (r, m) -> {
            Map<String, String> user = null;
            try {
                user = server.accounts.user(Crypto.desDecrypt(String.valueOf(r.param("username"))));
            } catch (Exception e) {
                // not a user name of the app
            }
            String password = r.param("password") == null ? "" : r.param("password").replace(' ', '+');
            if (user == null || !password.isEmpty() && !user.get("password").equals(rsa(server, password)))
                return Response.status(403, "wrong credentials");
            Map<String, String> a = alumni.stream().filter(x -> x.get("id").equals(r.param("id"))).findFirst().orElse(null);
            if (a == null || a.get("portrait").isEmpty()) return Response.status(404, "no portrait");
            return Response.file(data.file("portraits/" + a.get("portrait")));
        });

        // News list: the request is the app's request_content.xml, 3DES, with the locale.
        server.route(CAMPUS, "GET", "/news", (r, m) -> {
            String content = r.param("ReqContent");
            if (content == null) return Response.status(400, "no ReqContent");
            String lang = "en".equals(tag(Crypto.desDecrypt(content), "locale")) ? "en" : "zh";
            List<Map<String, String>> items = new ArrayList<>(news);
            items.sort(Comparator.comparing((Map<String, String> n) -> n.get("date")).reversed());
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><contents>");
            for (Map<String, String> n : items)
                xml.append("<content>").append(el("id", n.get("id"))).append(el("title", n.get(lang.equals("en") ? "title_en" : "title_cn")))
                        .append(el("date", n.get("date")))
                        .append(el("contentUrl", "https://api.campus.example/news/" + n.get("id") + ".html?lang=" + lang))
                        .append("</content>");
            return Response.xml(xml.append("</contents>").toString());
        });
        server.route(CAMPUS, "GET", "/news/([^/]+)\\.html", (r, m) -> {
            Map<String, String> n = news.stream().filter(x -> x.get("id").equals(m.group(1))).findFirst().orElse(null);
            if (n == null) return Response.status(404, "no such news item");
            String s = "en".equals(r.param("lang")) ? "_en" : "_cn";
            return Response.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset='utf-8'><title>"
                    + Campus.escape(n.get("title" + s)) + "</title></head><body><h1>" + Campus.escape(n.get("title" + s)) + "</h1><p><i>"
                    + Campus.escape(n.get("date")) + "</i></p><p>" + Campus.escape(n.get("text" + s)) + "</p></body></html>");
        });
    }

    /** The RSA text, or null when it is missing or not the app's. */
    private static String rsa(StandInServer server, String base64) {
        try {
            return base64 == null ? null : server.crypto.rsaDecrypt(base64);
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the first <name> element (the app fills the request without escaping), or "". */
    /** The text of the request's first element of that name: the request is XML, read as XML (malformed XML is refused). */
    private static String tag(String xml, String name) throws Exception {
        NodeList found = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName(name);
        return found.getLength() > 0 ? found.item(0).getTextContent().trim() : "";
    }

    private static boolean same(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    private static boolean contains(String wanted, String... values) {
        if (wanted.isEmpty()) return true;
        for (String v : values) if (v.toLowerCase().contains(wanted.toLowerCase())) return true;
        return false;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String first(String... values) {
        for (String v : values) if (!v.isEmpty()) return v;
        return "";
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + Campus.escape(text) + "</" + name + ">";
    }
}
