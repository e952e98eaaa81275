/*
 * Supplies app-wide configuration: the server host and one cache directory per content type. The
 * host comes from shared preferences under TAG_IP, and Constant.HOST is used when that value is
 * empty. Each cache getter appends a fixed subfolder to the app's external cache directory through
 * getCachePath, which creates the folder on first use.
 */
package com.luojilab.component.basiclib.constant;

import android.text.TextUtils;

import com.luojilab.component.basiclib.baseUI.BaseApplication;
import com.luojilab.component.basiclib.utils.util.SPUtils;

import java.io.File;

import static com.luojilab.component.basiclib.constant.Constant.HOST;
import static com.luojilab.component.basiclib.constant.Constant.SP_NAME;
import static com.luojilab.component.basiclib.constant.Constant.TAG_IP;

/**
 * app 配置文件
 */

public class VVConfiguration {
    private static final String CACHE_IMAGE_PATH = "/image";
    private static final String CACHE_AUDIO_PATH = "/audio";
    private static final String CACHE_VIDEO_PATH = "/video";
    private static final String CACHE_TEMP_PATH = "/temp";

    /**
     * 获取服务器配置
     */
    public static String getHost() {
        String host = SPUtils.getInstance(SP_NAME).getString(TAG_IP);
        // TextUtils.isEmpty treats a missing value and an empty one alike, so both return HOST.
        if (TextUtils.isEmpty(host)) {
            return HOST;
        }
        return host;
    }

    /**
     * 获取图片缓存地址
     * 请确保使用外部存储读取权限
     */
    public static String getImageCachePath() {
        return getCachePath(CACHE_IMAGE_PATH);
    }

    /**
     * 获取音频缓存地址
     * 请确保使用外部存储读取权限
     */
    public static String getAudioCachePath() {

        return getCachePath(CACHE_AUDIO_PATH);
    }

    /**
     * 获取视频缓存地址
     * 请确保使用外部存储读取权限
     */
    public static String getVideoCachePath() {

        return getCachePath(CACHE_VIDEO_PATH);
    }

    public static String getTempCachePath() {
        return getCachePath(CACHE_TEMP_PATH);
    }

    /**
     * 在基础缓存目录下，获取对应类型的缓存目录
     * <p>
     * 请确保使用外部存储读取权限
     *
     * @param type 缓存类型目录
     * @return 该类型的缓存根目录
     */
    public static String getCachePath(String type) {
        // This is plain string concatenation. If the base path is /x/cache and type is /image, the
        // result is /x/cache/image, so type must start with a slash.
        String path = getBaseCachePath().getPath() + type;
        File file = new File(path);
        // mkdirs also creates any missing parent folders.
        if (!file.exists()) file.mkdirs();
        return file.getPath();
    }

    /**
     * 获取应用基本缓存地址
     * <p>
     * 请确保使用外部存储读取权限
     */
    public static File getBaseCachePath() {
        // This needs BaseApplication.onCreate to have run, because getAppContext is null before
        // then.
        return BaseApplication.getAppContext().getExternalCacheDir();
    }
}
