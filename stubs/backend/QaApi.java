// Backend stand-in, question and answer endpoints: the signed-in student's questions (unanswered,
// answered history; no list at all for a student who has asked none), the classic ones, a
// question's detail with its answers paged by offset (no answer list when it has none), and asking,
// asking more, deleting, marking resolved and rating. Lists come PAGE at a time from "start".
// The seed's answer recording is stored as a file /files/..., its path made into a url of this server.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class QaApi {
    static final int PAGE = 5;

    static void register(BackendServer server) {
        JsonArray questions = server.state.getAsJsonArray("questions");
        server.files.put(UploadApi.FILES + "qa4.aac", new byte[16]);
        server.route("/api/student/question/subjects", call -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : server.state.getAsJsonArray("subjects")) {
                if (isMine(call, e.getAsJsonObject())) mine.add(e);
            }
            return ok(mine);
        });
        server.route("/api/student/question/noanswerlist", call -> {
            JsonObject data = new JsonObject();
            List<JsonObject> open = select(questions, q -> isMine(call, q) && !resolved(q));
            if (select(questions, q -> isMine(call, q)).isEmpty()) return ok(null);
            data.add("list", items(open, 0, open.size()));
            data.addProperty("logbtn", select(questions, q -> isMine(call, q) && resolved(q)).isEmpty() ? "0" : "1");
            return ok(data);
        });
        server.route("/api/student/question/classiclist", call -> page(call, select(questions, q -> q.get("classic").getAsBoolean())));
        server.route("/api/student/question/historylist", call -> page(call, select(questions, q -> isMine(call, q) && resolved(q))));
        server.route("/api/student/question/detail", call -> {
            JsonObject q = find(questions, call);
            if (q == null) return fail(1, "问题不存在");
            JsonObject question = new JsonObject();
            for (String key : new String[]{"username", "useravatar", "subject", "createtime", "description", "images", "resolvedflag", "score"}) {
                question.add(key, q.get(key));
            }
            JsonArray answers = q.getAsJsonArray("answers"), page = new JsonArray();
            for (int i = call.intArg("start", 0); i < answers.size() && page.size() < PAGE; i++) page.add(server.withHost(answers.get(i)));
            JsonObject data = new JsonObject();
            data.add("question", question);
            if (answers.size() > 0) data.add("answer", page);
            return ok(data, answers.size());
        });
        server.route("/api/student/question/delete", call -> {
            JsonObject q = find(questions, call);
            if (q == null || !isMine(call, q)) return fail(1, "问题不存在");
            if (q.getAsJsonArray("answers").size() > 0) return fail(1, "已有回答的问题不能删除");
            questions.remove(q);
            return ok(null);
        });
        server.route("/api/student/question/resolve", call -> {
            JsonObject q = find(questions, call);
            if (q == null || !isMine(call, q)) return fail(1, "问题不存在");
            q.addProperty("resolvedflag", "1");
            q.addProperty("resolvedtime", now());
            return ok(null);
        });
        server.route("/api/student/question/score", call -> {
            JsonObject q = find(questions, call);
            if (q == null) return fail(1, "问题不存在");
            if (!isMine(call, q)) return fail(1, "只能给自己的问题评分");
            if (!resolved(q)) return fail(1, "问题未解决");
            q.addProperty("score", call.intArg("score", 0));
            return ok(null);
        });
        server.route("/api/student/question/append", call -> {
            JsonObject q = find(questions, call);
            if (q == null || !isMine(call, q)) return fail(1, "问题不存在");
            JsonObject description = call.body.getAsJsonObject("description");
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "20");
            answer.add("username", call.student.get("username"));
            answer.add("useravatar", call.student.get("useravatar"));
            answer.add("description", description.get("text"));
            answer.addProperty("updatetime", now());
            JsonArray media = new JsonArray();
            for (JsonElement image : description.getAsJsonArray("images")) {
                JsonObject picture = new JsonObject();
                picture.addProperty("itemtype", "30");
                picture.add("url", image.getAsJsonObject().get("url"));
                media.add(picture);
            }
            answer.add("data", media);
            q.getAsJsonArray("answers").add(answer);
            q.addProperty("updatetime", now());
            return ok(null);
        });
        server.route("/api/student/question/create", call -> {
            boolean known = false;
            for (JsonElement e : server.state.getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                known |= isMine(call, s) && s.get("clsid").getAsInt() == call.intArg("clsid", -1)
                        && s.get("subject").getAsString().equals(call.arg("subject"));
            }
            if (!known) return fail(1, "科目或班级不存在");
            JsonObject description = call.body.getAsJsonObject("description");
            JsonObject q = new JsonObject();
            int id = 1;
            for (JsonElement e : questions) id = Math.max(id, e.getAsJsonObject().get("questionid").getAsInt() + 1);
            q.addProperty("questionid", id);
            q.add("userid", call.student.get("userid"));
            q.add("username", call.student.get("username"));
            q.add("useravatar", call.student.get("useravatar"));
            q.addProperty("clsid", call.intArg("clsid", 0));
            q.addProperty("subject", call.arg("subject"));
            q.add("description", description.get("text"));
            q.add("images", description.get("images"));
            q.addProperty("createtime", now());
            q.addProperty("updatetime", now());
            q.addProperty("resolvedflag", "0");
            q.addProperty("answerflag", "0");
            q.addProperty("score", 0);
            q.addProperty("classic", false);
            q.add("answers", new JsonArray());
            questions.add(q);
            return ok(null);
        });
    }

    private static boolean isMine(BackendServer.Call call, JsonObject o) {
        return o.get("userid").getAsInt() == call.student.get("userid").getAsInt();
    }

    private static boolean resolved(JsonObject q) {
        return "1".equals(q.get("resolvedflag").getAsString());
    }

    private static List<JsonObject> select(JsonArray all, Predicate<JsonObject> test) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : all) if (test.test(e.getAsJsonObject())) result.add(e.getAsJsonObject());
        return result;
    }

    private static JsonObject find(JsonArray questions, BackendServer.Call call) {
        List<JsonObject> found = select(questions, q -> q.get("questionid").getAsInt() == call.intArg("questionid", -1));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject page(BackendServer.Call call, List<JsonObject> all) {
        int start = call.intArg("start", 0);
        return ok(items(all, start, Math.min(all.size(), start + PAGE)), all.size());
    }

    /** The list rows of the questions from..to. */
    private static JsonArray items(List<JsonObject> all, int from, int to) {
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject q = all.get(i), item = new JsonObject();
            for (String key : new String[]{"questionid", "description", "subject", "updatetime", "resolvedtime", "answerflag"}) {
                if (q.has(key)) item.add(key, q.get(key));
            }
            item.addProperty("answernum", q.getAsJsonArray("answers").size());
            list.add(item);
        }
        return list;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
