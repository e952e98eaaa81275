// Backend stand-in, class member group endpoints: a class's members page by page in group order,
// creating, editing and dissolving a group, on the seed's "member_classes".
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class MemberApi {
    static final int PAGE = 10;

    static void register(BackendServer server) {
        JsonArray classes = server.state.getAsJsonArray("member_classes");
        // The edited group's members first, then the other groups in order, the ungrouped last.
        server.route("/api/student/class/group/members", call -> {
            JsonObject cls = find(classes, "clsid", call.intArg("clsid", 0));
            if (cls == null) return fail(1, "班级不存在");
            int groupid = call.intArg("groupid", 0);
            List<JsonObject> members = new ArrayList<>();
            for (JsonElement e : cls.getAsJsonArray("members")) {
                JsonObject member = e.getAsJsonObject().deepCopy();
                JsonObject group = find(cls.getAsJsonArray("groups"), "groupid", member.get("groupid").getAsInt());
                member.addProperty("groupname", group == null ? "" : group.get("groupname").getAsString());
                members.add(member);
            }
            members.sort(Comparator.comparingLong(m -> {
                int id = m.get("groupid").getAsInt();
                return groupid != 0 && id == groupid ? -1L : id == 0 ? Long.MAX_VALUE : id;
            }));
            int start = Math.min(call.intArg("start", 0), members.size());
            return ok(members.subList(start, Math.min(start + PAGE, members.size())), members.size());
        });
        server.route("/api/student/class/group/create", call -> {
            JsonObject cls = find(classes, "clsid", call.intArg("clsid", 0));
            if (cls == null) return fail(1, "班级不存在");
            int groupid = 0;
            for (JsonElement c : classes) {
                for (JsonElement g : c.getAsJsonObject().getAsJsonArray("groups")) {
                    groupid = Math.max(groupid, g.getAsJsonObject().get("groupid").getAsInt());
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("groupid", groupid + 1);
            cls.getAsJsonArray("groups").add(group);
            save(cls, group, call);
            return ok(group);
        });
        server.route("/api/student/class/group/edit", call -> {
            JsonObject cls = classOf(classes, call.intArg("groupid", 0));
            if (cls == null) return fail(1, "小组不存在");
            JsonObject group = find(cls.getAsJsonArray("groups"), "groupid", call.intArg("groupid", 0));
            save(cls, group, call);
            return ok(group);
        });
        server.route("/api/student/class/group/delete", call -> {
            int groupid = call.intArg("groupid", 0);
            JsonObject cls = classOf(classes, groupid);
            if (cls == null) return fail(1, "小组不存在");
            cls.getAsJsonArray("groups").remove(find(cls.getAsJsonArray("groups"), "groupid", groupid));
            for (JsonElement e : cls.getAsJsonArray("members")) {
                JsonObject member = e.getAsJsonObject();
                if (member.get("groupid").getAsInt() == groupid) member.addProperty("groupid", 0);
            }
            return ok(null);
        });
    }

    /** Names the group and sets its members to exactly the request's userids. */
    private static void save(JsonObject cls, JsonObject group, BackendServer.Call call) {
        int groupid = group.get("groupid").getAsInt();
        group.addProperty("groupname", call.arg("groupname"));
        group.addProperty("logo", call.arg("logo"));
        JsonArray userids = call.body.has("userids") ? call.body.getAsJsonArray("userids") : new JsonArray();
        for (JsonElement e : cls.getAsJsonArray("members")) {
            JsonObject member = e.getAsJsonObject();
            if (userids.contains(member.get("userid"))) {
                member.addProperty("groupid", groupid);
            } else if (member.get("groupid").getAsInt() == groupid) {
                member.addProperty("groupid", 0);
            }
        }
    }

    private static JsonObject classOf(JsonArray classes, int groupid) {
        for (JsonElement c : classes) {
            if (groupid != 0 && find(c.getAsJsonObject().getAsJsonArray("groups"), "groupid", groupid) != null) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String key, int id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }
}
