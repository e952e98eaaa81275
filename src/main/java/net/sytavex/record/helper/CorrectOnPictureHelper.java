package net.sytavex.record.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luojilab.component.basiclib.network.upload.FileType;
import com.luojilab.component.basiclib.network.upload.builder.MixUploaderBuilder;
import com.luojilab.component.basiclib.network.upload.upload.IUpload;

import net.sytavex.record.api.RecordApiConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings (type 0) and screen videos (type 1) added to the board in this session: uploads
 * them, keeps the url and file id each upload answers, and rewrites the board's project to them.
 */
public class CorrectOnPictureHelper {
    private final List<Item> items = new ArrayList<>();

    private static class Item {
        final int type;
        final String path;
        String url;
        int fileid;

        Item(int type, String path) {
            this.type = type;
            this.path = path;
        }
    }

    public void add(int type, String path) {
        items.add(new Item(type, path));
    }

    public void remove(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path.equals(path)) {
                items.remove(i);
                return;
            }
        }
    }

    public boolean hasFileToUpload() {
        return !items.isEmpty();
    }

    /**
     * Uploads every file in order; the listener's index is the file's index here.
     */
    public void upload(IUpload.OnUploadListener listener) {
        String[] paths = new String[items.size()];
        FileType[] types = new FileType[items.size()];
        String[] signatureUrls = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            boolean video = items.get(i).type == 1;
            paths[i] = items.get(i).path;
            types[i] = video ? FileType.VIDEO : FileType.AUDIO;
            signatureUrls[i] = video ? RecordApiConstant.AUDIT_VIDEO_SIGNATURE : RecordApiConstant.AUDIT_AUDIO_SIGNATURE;
        }
        new MixUploaderBuilder()
                .setFilePathArr(paths)
                .setFileTypeArr(types)
                .setSignatureUrlArr(signatureUrls)
                .setOnUploadListener(listener)
                .build()
                .upload();
    }

    public void updateUrlAndFileIdByIndex(int index, String url, int fileid) {
        items.get(index).url = url;
        items.get(index).fileid = fileid;
    }

    /**
     * The ids of the files uploaded so far.
     */
    public List<Integer> getFileIdList() {
        List<Integer> ids = new ArrayList<>();
        for (Item item : items) {
            if (item.url != null) ids.add(item.fileid);
        }
        return ids;
    }

    /**
     * The project with the picture at netImgUrl and each uploaded file's tag at its url.
     */
    public String replaceLocalPathToNetUrl(String json, String netImgUrl) {
        JsonObject project = JsonParser.parseString(json).getAsJsonObject();
        project.addProperty("image", netImgUrl);
        for (JsonElement e : project.getAsJsonArray("tags")) {
            JsonObject tag = e.getAsJsonObject();
            for (Item item : items) {
                if (item.url != null && tag.has("target") && item.path.equals(tag.get("target").getAsString())) {
                    tag.addProperty("target", item.url);
                }
            }
        }
        return project.toString();
    }
}
