// Backend stand-in, account endpoints: sign-in checks the school code, account and password
// against the seed's students and issues the token later requests carry.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class AccountApi {
    static final String LOGIN = "/api/student/login";

    static void register(BackendServer server) {
        server.route(LOGIN, call -> {
            for (JsonElement e : server.state.getAsJsonArray("students")) {
                JsonObject student = e.getAsJsonObject();
                if (student.get("schcode").getAsString().equals(call.arg("schcode"))
                        && student.get("usertitle").getAsString().equals(call.arg("usertitle"))) {
                    if (!student.get("password").getAsString().equals(call.arg("password"))) {
                        return fail(1, "密码错误");
                    }
                    JsonObject user = new JsonObject();
                    user.addProperty("username", student.get("username").getAsString());
                    user.addProperty("useravatar", student.get("useravatar").getAsString());
                    user.addProperty("token", server.newToken(student));
                    return ok(user);
                }
            }
            return fail(1, "账号不存在");
        });
    }
}
