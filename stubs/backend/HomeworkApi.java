// Backend stand-in, homework endpoints: the student's homework list, a task's detail with its
// lessons, resources, answer and watch records, submitting an answer made of files already stored
// here, the corrected result, the preview urls of lessons and resources, and the watch records the
// homework player reports. Seeded files (pictures, a lesson, a pdf) are stored as /files/... too.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class HomeworkApi {
    static final String LIST = "/api/student/homework/list";
    static final String DETAIL = "/api/student/homework/detail";
    static final String SUBMIT = "/api/student/homework/submit";
    static final String CORRECTED = "/api/student/homework/corrected";
    static final String PREVIEW_VIDEO = "/api/resource/preview/video";
    static final String PREVIEW_RESOURCE = "/api/resource/preview/resource";
    static final String WATCH_RECORD = "/api/student/homework/watchrecord";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(BackendServer server) {
        storeSeedFiles(server);
        server.route(LIST, call -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : server.state.getAsJsonArray("homework")) {
                if (owns(call, e.getAsJsonObject())) mine.add(e);
            }
            int start = call.intArg("start", 0), limit = call.intArg("limit", 20);
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(mine.size(), start + limit); i++) {
                JsonObject task = mine.get(i).getAsJsonObject(), item = new JsonObject();
                for (String key : new String[]{"taskid", "title", "deadline", "state", "readflag"}) {
                    item.add(key, task.get(key));
                }
                page.add(item);
            }
            return ok(page, mine.size());
        });
        server.route(DETAIL, call -> {
            JsonObject task = task(server, call);
            if (task == null) return fail(9, "作业已被删除");
            JsonObject detail = new JsonObject();
            detail.add("description", task.get("description"));
            detail.add("images", server.withHost(task.get("images")));
            JsonArray files = new JsonArray();
            for (JsonElement resid : task.getAsJsonArray("resids")) files.add(server.withHost(resource(server, resid.getAsInt())));
            detail.add("data", files);
            boolean open = "10".equals(task.get("state").getAsString());
            detail.addProperty("commitflag", open ? "0" : "1");
            detail.addProperty("expireflag", open && task.get("deadline").getAsString().compareTo(now()) < 0 ? "1" : "0");
            detail.add("auditstatus", task.get("auditstatus"));
            detail.add("redo", task.get("redo"));
            JsonObject answer = task.has("answer") ? server.withHost(task.get("answer")).getAsJsonObject() : new JsonObject();
            answer.add("videos", watchRecords(server, call, task));
            detail.add("answer", answer);
            return ok(detail);
        });
        server.route(SUBMIT, call -> {
            JsonObject task = task(server, call);
            if (task == null) return fail(9, "作业已被删除");
            if (!"10".equals(task.get("state").getAsString())) return fail(1, "作业已提交");
            JsonObject data = call.body.getAsJsonObject("data");
            JsonArray images = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("images")) {
                JsonObject image = e.getAsJsonObject();
                if (!stored(server, image)) return fail(1, "文件不存在");
                image.add("heigth", image.remove("height"));
                images.add(image);
            }
            for (JsonElement e : data.getAsJsonArray("audios")) {
                if (!stored(server, e.getAsJsonObject())) return fail(1, "文件不存在");
            }
            JsonObject answer = new JsonObject();
            answer.add("images", images);
            answer.add("audios", data.getAsJsonArray("audios"));
            task.add("answer", answer);
            task.addProperty("state", "20");
            task.remove("auditstatus");
            task.remove("redo");
            JsonObject reply = ok(null);
            reply.addProperty("msg", "提交成功");
            return reply;
        });
        server.route(CORRECTED, call -> {
            JsonObject task = task(server, call);
            if (task == null) return fail(9, "作业已被删除");
            if (!"30".equals(task.get("state").getAsString())) return fail(1, "作业还没有批改");
            task.addProperty("readflag", "1");
            JsonObject answer = server.withHost(task.get("answer")).getAsJsonObject(), detail = new JsonObject();
            detail.add("score", task.get("score"));
            detail.add("images", answer.get("images"));
            detail.add("audios", answer.get("audios"));
            JsonArray videos = new JsonArray();
            for (JsonElement e : watchRecords(server, call, task)) {
                JsonObject record = e.getAsJsonObject(), lesson = resource(server, record.get("resid").getAsInt()), video = new JsonObject();
                video.add("resid", record.get("resid"));
                video.add("title", lesson.get("title"));
                video.add("thumbnail", server.withHost(lesson).getAsJsonObject().get("thumbnail"));
                video.add("lastwatchtime", record.get("lastwatchtime"));
                videos.add(video);
            }
            detail.add("videos", videos);
            return ok(detail);
        });
        server.route(PREVIEW_VIDEO, call -> {
            JsonObject lesson = resource(server, call.intArg("resid", 0));
            if (lesson == null) return fail(1, "资源不存在");
            JsonObject video = new JsonObject();
            video.add("url", server.withHost(lesson).getAsJsonObject().get("url"));
            return ok(video);
        });
        server.route(PREVIEW_RESOURCE, call -> {
            JsonObject file = resource(server, call.intArg("resid", 0));
            return file == null ? fail(1, "资源不存在") : ok(server.withHost(file));
        });
        server.route(WATCH_RECORD, call -> {
            JsonObject task = task(server, call);
            if (task == null) return fail(9, "作业已被删除");
            int resid = call.intArg("resid", 0);
            JsonObject lesson = resource(server, resid);
            if (lesson == null) return fail(1, "资源不存在");
            JsonObject record = null;
            for (JsonElement e : watchRecords(server, call, task)) {
                if (e.getAsJsonObject().get("resid").getAsInt() == resid) record = e.getAsJsonObject();
            }
            if (record == null) {
                record = new JsonObject();
                record.add("userid", call.student.get("userid"));
                record.add("taskid", task.get("taskid"));
                record.addProperty("resid", resid);
                record.addProperty("watchlen", 0);
                record.addProperty("watchcount", 0);
                server.state.getAsJsonArray("watchrecords").add(record);
            }
            record.addProperty("watchlen", Math.max(record.get("watchlen").getAsInt(), call.intArg("watchlen", 0)));
            // a report of 0 (left before the lesson loaded) keeps the lesson's own length
            int totallen = call.intArg("totallen", 0);
            record.addProperty("totallen", totallen > 0 ? totallen : lesson.get("totallen").getAsInt());
            record.addProperty("watchcount", record.get("watchcount").getAsInt() + 1);
            record.addProperty("lastwatchtime", now());
            return ok(null);
        });
    }

    private static boolean owns(BackendServer.Call call, JsonObject o) {
        return o.get("userid").getAsInt() == call.student.get("userid").getAsInt();
    }

    private static JsonObject task(BackendServer server, BackendServer.Call call) {
        int taskid = call.intArg("taskid", -1);
        for (JsonElement e : server.state.getAsJsonArray("homework")) {
            JsonObject task = e.getAsJsonObject();
            if (task.get("taskid").getAsInt() == taskid && owns(call, task)) return task;
        }
        return null;
    }

    private static JsonObject resource(BackendServer server, int resid) {
        for (JsonElement e : server.state.getAsJsonArray("homeworkfiles")) {
            if (e.getAsJsonObject().get("resid").getAsInt() == resid) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray watchRecords(BackendServer server, BackendServer.Call call, JsonObject task) {
        JsonArray records = new JsonArray();
        for (JsonElement e : server.state.getAsJsonArray("watchrecords")) {
            JsonObject record = e.getAsJsonObject();
            if (owns(call, record) && record.get("taskid").getAsInt() == task.get("taskid").getAsInt()) records.add(record);
        }
        return records;
    }

    /** Whether the file of an answer's entry (its url) is stored here. */
    private static boolean stored(BackendServer server, JsonObject file) {
        String url = file.has("url") ? file.get("url").getAsString() : "";
        return url.contains(UploadApi.FILES) && server.files.containsKey(url.substring(url.indexOf(UploadApi.FILES)));
    }

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    private static void storeSeedFiles(BackendServer server) {
        for (String name : new String[]{"501.png", "601.png", "602.png", "701.png", "lesson11.png"}) {
            server.files.put(UploadApi.FILES + name, png());
        }
        for (String name : new String[]{"603.aac", "703.aac", "704.aac"}) {
            server.files.put(UploadApi.FILES + name, new byte[16]);
        }
        server.files.put(UploadApi.FILES + "lesson11.mp4", new byte[16]);
        server.files.put(UploadApi.FILES + "handout12.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException ignored) {
        }
        return out.toByteArray();
    }

    /** A one-page pdf. */
    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";
}
