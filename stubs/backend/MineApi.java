// Backend stand-in, mine and settings endpoints: the score page's address, the timetable, logout,
// the password change and the avatar, all of the signed-in student.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class MineApi {
    static void register(BackendServer server) {
        server.route("/api/student/score/addr", call -> {
            JsonObject addr = new JsonObject();
            addr.addProperty("url", server.state.get("scoreurl").getAsString() + "?userid=" + call.student.get("userid").getAsInt());
            return ok(addr);
        });
        server.route("/api/student/timetable", call -> {
            JsonArray lessons = new JsonArray();
            for (JsonElement e : server.state.getAsJsonArray("timetable")) {
                if (e.getAsJsonObject().get("userid").getAsInt() == call.student.get("userid").getAsInt()) lessons.add(e);
            }
            return ok(lessons);
        });
        server.route("/api/student/logout", call -> {
            server.tokens.values().removeAll(Collections.singleton(call.student));
            return ok(null);
        });
        server.route("/api/student/password", call -> {
            if (!call.student.get("password").getAsString().equals(call.arg("oldpwd"))) return fail(1, "旧密码错误");
            if (call.arg("newpwd").isEmpty() || !call.arg("newpwd").equals(call.arg("renewpwd"))) return fail(1, "两次输入的新密码不一致");
            call.student.addProperty("password", call.arg("newpwd"));
            return ok(null);
        });
        server.route("/api/student/useravatar", call -> {
            call.student.addProperty("useravatar", call.arg("useravatar"));
            return ok(call.arg("useravatar"));
        });
    }
}
