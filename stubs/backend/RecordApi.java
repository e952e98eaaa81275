// Backend stand-in, corrections on a picture: the correction saved for an answer (a whiteboard
// project, kept under "audits" by answer id, its paths "/files/..." made into urls of this server;
// the seed's recording and screen video are stored as such files) and a correction submitted with
// the files it uses, which marks the answer's picture corrected.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class RecordApi {
    static void register(BackendServer server) {
        server.files.put(UploadApi.FILES + "901.aac", new byte[16]);
        server.files.put(UploadApi.FILES + "902.mp4", new byte[16]);
        server.route("/api/homework/answer/audit/detail", call -> {
            JsonObject audit = find(server, call.intArg("answerid", 0));
            if (audit == null) return fail(1, "该作业还没有批改");
            JsonObject detail = new JsonObject();
            detail.addProperty("auditdata", server.withHost(audit.get("auditdata")).toString());
            return ok(detail);
        });
        server.route("/api/homework/answer/audit", call -> {
            int answerid = call.intArg("answerid", 0);
            JsonObject audit = find(server, answerid);
            if (audit == null) {
                audit = new JsonObject();
                audit.addProperty("answerid", answerid);
                server.state.getAsJsonArray("audits").add(audit);
            }
            audit.add("auditdata", JsonParser.parseString(call.arg("auitdata")));
            audit.add("fileids", call.body.get("fileids"));
            // the answer's picture now reads as corrected
            for (JsonElement task : server.state.getAsJsonArray("homework")) {
                JsonObject answer = task.getAsJsonObject().getAsJsonObject("answer");
                if (answer == null) continue;
                for (JsonElement image : answer.getAsJsonArray("images")) {
                    JsonElement id = image.getAsJsonObject().get("answerid");
                    if (id != null && id.getAsInt() == answerid) image.getAsJsonObject().addProperty("auditstatus", "10");
                }
            }
            return ok(null);
        });
    }

    private static JsonObject find(BackendServer server, int answerid) {
        for (JsonElement e : server.state.getAsJsonArray("audits")) {
            if (e.getAsJsonObject().get("answerid").getAsInt() == answerid) return e.getAsJsonObject();
        }
        return null;
    }
}
