// Backend stand-in, the update server: Updater.UPDATE_URL names another host, which a run or a
// test sends here through the JVM's https proxy setting (BackendServer's tunnel). A version code below the seed's newer version gets
// that version, its notes, size and an apk of that size to download (served from files).
package backend;

import com.google.gson.JsonObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class UpdateApi {
    static void register(BackendServer server) {
        server.route("/service/product/androiddowload", call -> {
            JsonObject latest = server.state.getAsJsonObject("appversion");
            if (call.intArg("vesionnum", 0) >= latest.get("versioncode").getAsInt()) return fail(1, "已是最新版本");
            String path = "/files/" + "vvstu-" + latest.get("version").getAsString() + ".apk";
            server.files.put(path, new byte[latest.get("size").getAsInt()]);
            JsonObject update = new JsonObject();
            update.addProperty("version", latest.get("version").getAsString());
            update.addProperty("url", server.host() + path);
            update.addProperty("desc", latest.get("desc").getAsString());
            update.addProperty("size", latest.get("size").getAsString());
            return ok(update);
        });
    }
}
