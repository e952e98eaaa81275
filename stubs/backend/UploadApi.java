// Backend stand-in, upload endpoints: each takes one file as multipart/form-data (part "file"),
// keeps it in memory under /files/<fileid><suffix> (served back by GET, see BackendServer.files)
// and answers an UploadedImage (fileid as a string, path, width, height) or, for recordings and
// videos, an UploadedAudio (fileid as a number, path).
package backend;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

class UploadApi {
    /**
     * The signature urls (host + path) of the pictures: QaApiConstant.QA_IMAGES_SIGNATURE,
     * QaApiConstant.TEA_ANSWER_IMAGES_SIGNATURE, HomeWorkApiConstant.STU_DO_HOMEWORK_IMAGE_SIGNATURE,
     * PEApiConstant.SETTING_USERAVATAR_IMAGES_SIGNATURE, MeApiConstant.ME_UPDATE_AVATAR.
     */
    static final String[] IMAGES = {"/api/upload/qa/image", "/api/upload/answer/image",
            "/api/upload/homework/image", "/api/upload/avatar", "/api/upload/group/logo"};
    /**
     * Of recordings and videos: QaApiConstant.TEA_ANSWER_ADUIO_SIGNATURE,
     * QaApiConstant.TEA_ANSWER_VIDEO_SIGNATURE, HomeWorkApiConstant.STU_DO_HOMEWORK_AUDIO_SIGNATURE,
     * and the correction's recordings and screen videos.
     */
    static final String[] MEDIA = {"/api/upload/answer/audio", "/api/upload/answer/video",
            "/api/upload/homework/audio", "/api/upload/record/audio", "/api/upload/record/video"};
    static final String FILES = "/files/";

    static void register(BackendServer server) {
        int[] nextId = {1000};
        for (String path : IMAGES) {
            server.route(path, call -> {
                byte[] data = filePart(call);
                if (data == null) return fail(1, "没有文件");
                int id = nextId[0]++;
                JsonObject image = new JsonObject();
                image.addProperty("fileid", String.valueOf(id));
                image.addProperty("path", store(server, id, call, data));
                BufferedImage picture = null;
                try {
                    picture = ImageIO.read(new ByteArrayInputStream(data));
                } catch (IOException ignored) {
                }
                image.addProperty("width", picture == null ? 0 : picture.getWidth());
                image.addProperty("height", picture == null ? 0 : picture.getHeight());
                return ok(image);
            });
        }
        for (String path : MEDIA) {
            server.route(path, call -> {
                byte[] data = filePart(call);
                if (data == null) return fail(1, "没有文件");
                int id = nextId[0]++;
                JsonObject media = new JsonObject();
                media.addProperty("fileid", id);
                media.addProperty("path", store(server, id, call, data));
                return ok(media);
            });
        }
    }

    /** Keeps the file under a path of its own, keeping the uploaded name's suffix, and returns its url. */
    private static String store(BackendServer server, int id, BackendServer.Call call, byte[] data) {
        String name = fileName(call);
        String path = FILES + id + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        server.files.put(path, data);
        return server.host() + path;
    }

    private static String fileName(BackendServer.Call call) {
        String text = new String(call.raw, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("filename=\"") + 10;
        return text.substring(start, text.indexOf('"', start));
    }

    /** The bytes of the request's file part, or null when it has none. */
    private static byte[] filePart(BackendServer.Call call) {
        if (!call.contentType.startsWith("multipart/form-data")) return null;
        String boundary = "\r\n--" + call.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(call.raw, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=\"");
        if (part < 0) return null;
        int start = text.indexOf("\r\n\r\n", part) + 4;
        return Arrays.copyOfRange(call.raw, start, text.indexOf(boundary, start));
    }
}
