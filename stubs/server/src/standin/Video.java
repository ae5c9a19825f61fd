/*
 * Stand-in server (see StandInServer): the campus video service. On api.campus.example, for a signed-in
 * user (ssouser + ssoticket): the video list and recommendations (data/videos.tsv, video_recommend.tsv),
 * comments (video_comments.tsv plus those posted during the run), likes (once per user) and play counts.
 * On play.video.example: the CC video service's stream of a video for an account and its API key
 * (video_accounts.tsv, key in the X-Api-Key header), the web pages of web videos, and the images.
 * Answers are {"result": "ok", "data": ...} or {"result": "error", "reason": ...}, always with status 200.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

final class Video {
    private static final String API = "api\\.campus\\.example", PLAY = "play\\.video\\.example";
    private static final String PLAY_BASE = "https://play.video.example";

    private final StandInServer server;
    private final List<Map<String, String>> videos, recommends, seedComments, accounts;
    private final Map<String, AtomicInteger> plays = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> voters = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> posted = new ConcurrentHashMap<>();

    private Video(StandInServer server) throws Exception {
        this.server = server;
        videos = server.data.table("videos.tsv");
        recommends = server.data.table("video_recommend.tsv");
        seedComments = server.data.table("video_comments.tsv");
        accounts = server.data.table("video_accounts.tsv");
    }

    static void register(StandInServer server) throws Exception {
        Video v = new Video(server);
        server.route(API, "GET", "/video/list", v.signedIn((r, m, user) -> ok(v.videos.stream().map(v::item).toList())));
        server.route(API, "GET", "/video/recommend", v.signedIn((r, m, user) -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> rec : v.recommends) {
                Map<String, String> video = v.video(rec.get("video_id"));
                if (video != null) list.add(Json.map("image", PLAY_BASE + "/images/" + rec.get("image"), "video", v.item(video)));
            }
            return ok(list);
        }));
        server.route(API, "GET", "/video/(\\d+)/comments", v.ofVideo((r, video, user) -> ok(v.comments(video.get("id")))));
        server.route(API, "POST", "/video/(\\d+)/comment", v.ofVideo((r, video, user) -> {
            String content = r.param("content") == null ? "" : r.param("content").trim();
            if (content.isEmpty()) return error("empty comment");
            v.posted.computeIfAbsent(video.get("id"), k -> new CopyOnWriteArrayList<>()).add(Map.of("username", user.get("id"),
                    "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "content", content));
            return ok(null);
        }));
        server.route(API, "GET", "/video/(\\d+)/vote/status", v.ofVideo((r, video, user) ->
                ok(v.voters(video).contains(user.get("id")) ? Json.map("action", "up") : null)));
        server.route(API, "GET", "/video/(\\d+)/vote/up", v.ofVideo((r, video, user) -> {
            v.voters(video).add(user.get("id"));
            return ok(Json.map("upvote", v.upvotes(video)));
        }));
        server.route(API, "GET", "/video/(\\d+)/play", v.ofVideo((r, video, user) -> {
            v.plays.computeIfAbsent(video.get("id"), k -> new AtomicInteger()).incrementAndGet();
            return ok(Json.map("url", v.playUrl(video)));
        }));

        // The CC video service: /video/{account}/{remote_id}?definition=10 with the account's key.
        server.route(PLAY, "GET", "/video/([^/]+)/([^/]+)", (r, m) -> {
            String key = r.headers.containsKey("X-Api-Key") ? r.headers.get("X-Api-Key").get(0) : null;
            if (v.accounts.stream().noneMatch(a -> a.get("user_id").equals(m.group(1)) && a.get("api_key").equals(key)))
                return Response.status(403, "unknown account or wrong API key");
            String definition = r.param("definition");
            if (definition != null && !definition.equals("10")) return Response.status(404, "no such definition");
            Map<String, String> video = v.videos.stream()
                    .filter(x -> !x.get("remote_id").isEmpty() && x.get("remote_id").equals(m.group(2))).findFirst().orElse(null);
            return video == null ? Response.status(404, "no such video") : Response.file(server.data.file("video/" + video.get("media")));
        });
        server.route(PLAY, "GET", "/web/([^/]+)\\.html", (r, m) -> {
            Map<String, String> video = v.videos.stream()
                    .filter(x -> x.get("remote_url").equals(PLAY_BASE + r.path)).findFirst().orElse(null);
            if (video == null) return Response.status(404, "no such video");
            String name = Campus.escape(video.get("name"));
            return Response.text(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + name + "</title></head>\n"
                    + "<body style=\"margin:0;background:#000\"><video controls playsinline style=\"width:100%\" poster=\"/images/"
                    + video.get("thumb") + "\" src=\"/web/media/" + video.get("media") + "\"></video></body></html>\n");
        });
        server.route(PLAY, "GET", "/web/media/([^/]+\\.mp4)", (r, m) -> v.videos.stream()
                .anyMatch(x -> !x.get("remote_url").isEmpty() && x.get("media").equals(m.group(1)))
                ? Response.file(server.data.file("video/" + m.group(1))) : Response.status(404, "no such file"));
        server.route(PLAY, "GET", "/images/([^/]+\\.png)", (r, m) -> Response.file(server.data.file("video/" + m.group(1))));
    }

    /** A handler for a signed-in user. */
    private interface UserHandler {
        Response handle(Request request, Matcher path, Map<String, String> user) throws Exception;
    }

    /** A handler for a signed-in user and the video named by the path's first group. */
    private interface VideoHandler {
        Response handle(Request request, Map<String, String> video, Map<String, String> user) throws Exception;
    }

    private StandInServer.Handler signedIn(UserHandler handler) {
        return (r, m) -> {
            Map<String, String> user = server.accounts.session(r);
            return user == null ? error("not signed in or session expired") : handler.handle(r, m, user);
        };
    }

    private StandInServer.Handler ofVideo(VideoHandler handler) {
        return signedIn((r, m, user) -> {
            Map<String, String> video = video(m.group(1));
            return video == null ? error("no such video") : handler.handle(r, video, user);
        });
    }

    private Map<String, String> video(String id) {
        return videos.stream().filter(v -> v.get("id").equals(id)).findFirst().orElse(null);
    }

    private Set<String> voters(Map<String, String> video) {
        return voters.computeIfAbsent(video.get("id"), k -> ConcurrentHashMap.newKeySet());
    }

    private int upvotes(Map<String, String> video) {
        return Integer.parseInt(video.get("upvote")) + voters(video).size();
    }

    private String playUrl(Map<String, String> video) {
        return video.get("remote_url").isEmpty()
                ? PLAY_BASE + "/video/" + accounts.get(0).get("user_id") + "/" + video.get("remote_id") : video.get("remote_url");
    }

    /** A video as VideoItem.parseItem reads it. */
    private Map<String, Object> item(Map<String, String> v) {
        AtomicInteger played = plays.get(v.get("id"));
        return Json.map("id", Integer.parseInt(v.get("id")), "name", v.get("name"),
                "remote_id", v.get("remote_id"), "remote_url", v.get("remote_url"),
                "thumb", PLAY_BASE + "/images/" + v.get("thumb"),
                "created_time", v.get("created_time"), "upload_time", v.get("upload_time"),
                "play_times", Integer.parseInt(v.get("play_times")) + (played == null ? 0 : played.get()),
                "upvote", upvotes(v), "downvote", Integer.parseInt(v.get("downvote")));
    }

    /** A video's comments, newest first (the app puts a new comment at the top). */
    private List<Object> comments(String videoId) {
        List<Map<String, String>> all = new ArrayList<>(posted.getOrDefault(videoId, List.of()));
        java.util.Collections.reverse(all);
        for (Map<String, String> c : seedComments) if (c.get("video_id").equals(videoId)) all.add(c);
        all.sort(Comparator.comparing((Map<String, String> c) -> c.get("time")).reversed());
        return all.stream().map(c -> (Object) Json.map("username", c.get("username"), "content", c.get("content"),
                "time", c.get("time"))).toList();
    }

    private static Response ok(Object data) {
        return Response.json(Json.map("result", "ok", "data", data));
    }

    private static Response error(String reason) {
        return Response.json(Json.map("result", "error", "reason", reason));
    }
}
