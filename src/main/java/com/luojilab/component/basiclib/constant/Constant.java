package com.luojilab.component.basiclib.constant;

/**
 * Fields of an interface are implicitly public static final.
 */
public interface Constant {
    /**
     * WORK_WK and WORK_RESCOURCE below reuse these same values, "10" and "20".
     */
    String TYPE_MICRO_LESSON = "10";//微课类型
    String TYPE_RES = "20";//资源类型
    /*
     * ip
     * */
    /**
     * The fallback used by VVConfiguration.getHost when no TAG_IP value is stored.
     */
    String HOST = "https://api.edu-app.example";
    String WZQHOST = "http://192.168.1.242";
    String LOCALHOST = "http://192.168.2.246";
    String TETSHOST = "https://apitest.edu-app.example";
    String URL_SCHEME = "vvstu://";//路由跳转前缀
    String JPG_SUFFIX = ".jpg";
    String PNG_SUFFIX = ".png";
    String SUFFIX_TEMP = ".temp";
    String MP4_SUFFIX = ".mp4";
    String AAC_SUFFIX = ".aac";

    /**
     * 数据库名
     */
    String DB_NAME = "vvwx";
    /**
     * sharepref 用到的常量
     */
    String SP_NAME = "sp_vvstu";
    /**
     * Key under SP_NAME. The token interceptor reads it on every request, and an empty value falls
     * back to the logged-in user in the database.
     */
    String TAG_TOKEN = "tag_token";//token
    String TAG_LEVEL = "tag_level";//用户等级
    String TAG_TYPE = "tag_type";//页面类型
    String TAG_URL = "tag_url";//地址
    String TAG_BEAN = "tag_bean";//bean
    String TAG_STRING = "tag_string";//str
    String TAG_ID = "tag_id";//id
    String TAG_NAME = "tag_name";//name
    /**
     * A non-empty value stored here replaces HOST as the server address.
     */
    String TAG_IP = "tag_ip";
    String TAG_GROUP_ID = "tag_group_id";
    String TAG_TAB = "tag_tab";
    String TAG_TITLE = "tag_title";
    String TAG_FOLDER_ID = "folderid";
    String TAG_CLSID = "clsid";
    /**
     * Request codes 101 to 112 are spread through this file. Keep them distinct so
     * onActivityResult can tell the results apart.
     */
    int CAPTURE_PERMISSION_REQUEST_CODE = 106;

    String WEB_ABOUT = "https://www.about-app.example/";
    /**
     * 默认提交作业携带的参数，10--微课，20--资源
     */
    String WORK_WK = "10";
    String WORK_RESCOURCE = "20";
    /**
     * 提交作业的参数格式，固定
     */
    String CONTENT_TYPE_IMG = "image/*";// 图片
    String CONTENT_TYPE_AUDIO = "audio/mpeg"; // 音频
    String CONTENT_TYPE_MULTI_TYPE = "multipart/form-data";

    /**
     * 客户端类型 固定--33 android
     * It goes out as the app-os header on every request from OkHttpUtils.getOkHttpClient.
     */
    String CLIENT_TYPE = "33";
    /**
     * 练习题总时间
     */
    String TOTAL = "total";
    String RESOLVEDFLAG = "resolvedflag";
    String KPAGE = "kpage";

    /**
     * 时间格式
     * */
    String DATE_FORMAT_SECOND = "ss";
    /**
     * These are SimpleDateFormat patterns. Letter case matters: "MM" is month, "mm" is minute, and
     * "HH" is the 24-hour hour.
     */
    String DATE_FORMAT_MINUTE = "mm";
    String DATE_FORMAT_H_M = "HH:mm";
    String DATE_FORMAT_M = "MM";
    String DATE_FORMAT_D = "dd";
    String DATE_FORMAT_MDHM = "MM/dd HH:mm";
    String DATE_FORMAT_MDHM_TWO = "MM-dd HH:mm";
    /**
     * Always yields 19 characters.
     */
    String DATE_FORMAT_ALL = "yyyy-MM-dd HH:mm:ss";

    /**
     * 用户登录跳转requestCode
     */
    int REQUEST_CODE_RE_LOGIN = 101;
    /**
     * 选择照片请求码
     */
    int REQUEST_CHOOSE_IMAGE = 102;
    /**
     * 选择作业文件请求码
     */
    int REQUEST_CODE_HOME_WORK = 103;
    /**
     * 录制语音
     */
    int REQUEST_AUDIO_RECORD = 104;
    /**
     * 录屏
     */
    int REQUEST_SCREEN_RECORD = 105;
    /**
     * 选择我的文件
     */
    int REQUEST_CHOOSE_MYFILE = 108;
    /**
     * 选择文件夹，然后移动我的文件
     */
    int REQUEST_MOVE_FILE = 110;

    /**
     * 赚速获得文字请求码
     */
    int REQUEST_GET_TEXT = 109;
    /**
     * 图片裁剪请求码
     */
    int REQUEST_IMAGE_CROP = 107;
    /**
     * 播放视频请求码
     */
    int REQUEST_PLAY_VIDEO = 111;
    /**
     * 打开资源返回
     */
    int REQUEST_OPEN_RES = 112;
    /**
     * bugly 敏捷开发平台
     * */
    String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
}
