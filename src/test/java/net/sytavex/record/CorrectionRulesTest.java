package net.sytavex.record;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.sytavex.record.helper.CorrectOnPictureHelper;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CorrectionRulesTest {
    @Test
    public void theHelperRewritesUploadedPathsAndThePictureAndListsTheUploadedIds() {
        CorrectOnPictureHelper helper = new CorrectOnPictureHelper();
        assertFalse(helper.hasFileToUpload());
        helper.add(0, "/a.aac");
        helper.add(1, "/b.mp4");
        helper.add(0, "/c.aac");
        helper.remove("/b.mp4");
        assertTrue(helper.hasFileToUpload());
        // after the removal, index 1 is /c.aac
        helper.updateUrlAndFileIdByIndex(1, "http://h/files/7.aac", 7);
        assertEquals(Collections.singletonList(7), helper.getFileIdList());

        String json = "{\"image\":\"file:///local.jpg\",\"tags\":[{\"target\":\"/a.aac\"},{\"target\":\"/c.aac\"},"
                + "{\"target\":\"http://h/files/1.mp4\"}]}";
        JsonObject out = JsonParser.parseString(helper.replaceLocalPathToNetUrl(json, "http://h/p.png")).getAsJsonObject();
        assertEquals("http://h/p.png", out.get("image").getAsString());
        JsonArray tags = out.getAsJsonArray("tags");
        assertEquals("/a.aac", tags.get(0).getAsJsonObject().get("target").getAsString());
        assertEquals("http://h/files/7.aac", tags.get(1).getAsJsonObject().get("target").getAsString());
        assertEquals("http://h/files/1.mp4", tags.get(2).getAsJsonObject().get("target").getAsString());
    }
}
