// Backend stand-in, class cloud-disk endpoints: the student's classes, one folder's subfolders and
// files (or a class's files matching a keyword) sorted by time or name and paged, the urls that
// preview a file, and the watch records the cloud-disk player reports.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class CloudDiskApi {
    static final int PAGE_SIZE = 10;

    static void register(BackendServer server) {
        server.route("/api/student/clouddisk/classes", call -> {
            JsonArray classes = new JsonArray();
            for (JsonElement e : server.state.getAsJsonArray("diskclasses")) {
                JsonObject cls = e.getAsJsonObject();
                if (cls.getAsJsonArray("userids").contains(call.student.get("userid"))) {
                    JsonObject item = new JsonObject();
                    item.add("clsid", cls.get("clsid"));
                    item.add("clsname", cls.get("clsname"));
                    classes.add(item);
                }
            }
            return ok(classes, classes.size());
        });
        server.route("/api/student/clouddisk/files", call -> {
            int clsid = call.intArg("clsid", 0), folderid = call.intArg("folderid", 0);
            String keyword = call.arg("keyword");
            Comparator<JsonObject> order = "20".equals(call.arg("sorttype"))
                    ? Comparator.comparing(o -> o.get(o.has("name") ? "name" : "title").getAsString())
                    : Comparator.comparing((JsonObject o) -> o.get("updatetime").getAsString()).reversed();
            List<JsonObject> folders = new ArrayList<>(), files = new ArrayList<>();
            for (JsonElement e : server.state.getAsJsonArray("diskfolders")) {
                JsonObject f = e.getAsJsonObject();
                if (keyword.isEmpty() && f.get("clsid").getAsInt() == clsid && f.get("parentid").getAsInt() == folderid) folders.add(f);
            }
            for (JsonElement e : server.state.getAsJsonArray("diskfiles")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("clsid").getAsInt() == clsid && (keyword.isEmpty()
                        ? f.get("folderid").getAsInt() == folderid : f.get("title").getAsString().contains(keyword))) files.add(f);
            }
            folders.sort(order);
            files.sort(order);
            List<JsonObject> all = new ArrayList<>(folders);
            all.addAll(files);
            int start = call.intArg("start", 0);
            JsonArray pageFolders = new JsonArray(), pageFiles = new JsonArray();
            for (JsonObject item : all.subList(Math.min(start, all.size()), Math.min(start + PAGE_SIZE, all.size()))) {
                (item.has("name") ? pageFolders : pageFiles).add(item);
            }
            JsonObject page = new JsonObject();
            page.add("folder", pageFolders);
            page.add("data", pageFiles);
            return ok(page, all.size());
        });
        BackendServer.Api preview = call -> {
            for (JsonElement e : server.state.getAsJsonArray("diskfiles")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("resid").getAsString().equals(call.arg("resid"))) {
                    JsonObject file = new JsonObject();
                    file.addProperty("url", server.host() + f.get("url").getAsString());
                    return ok(file);
                }
            }
            return fail(1, "资源不存在");
        };
        server.route("/api/student/clouddisk/previewvideo", preview);
        server.route("/api/student/clouddisk/previewresource", preview);
        server.route("/api/student/clouddisk/watchrecord", call -> {
            JsonObject record = null;
            for (JsonElement e : server.state.getAsJsonArray("diskwatchrecords")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("userid").equals(call.student.get("userid")) && r.get("clsid").getAsInt() == call.intArg("clsid", 0)
                        && r.get("resid").getAsInt() == call.intArg("resid", 0)) record = r;
            }
            if (record == null) {
                record = new JsonObject();
                record.add("userid", call.student.get("userid"));
                record.addProperty("clsid", call.intArg("clsid", 0));
                record.addProperty("resid", call.intArg("resid", 0));
                record.addProperty("watchlen", 0);
                record.addProperty("watchcount", 0);
                server.state.getAsJsonArray("diskwatchrecords").add(record);
            }
            record.addProperty("watchlen", Math.max(record.get("watchlen").getAsInt(), call.intArg("watchlen", 0)));
            record.addProperty("totallen", call.intArg("totallen", 0));
            record.addProperty("watchcount", record.get("watchcount").getAsInt() + 1);
            return ok(null);
        });
    }
}
