/*
 * Shared constants for the app: a database name, string keys, storage path pieces, numeric codes
 * and text arrays. Because this is an interface, every field is implicitly public, static and
 * final, so the int lines without modifiers behave like the explicit ones.
 */
package com.raltatro.cuterun.util;

public interface Const {
    /**
     * 游戏本地化数据库名称
     */
    public static final String USER_DB_NAME = "cuterun";
    /**
     * All int codes in this interface are distinct, so any of them can share one switch or handler
     * without clashing.
     */
    public static final int GOLD_TYPE_COIN = 1000;
    public static final int GOLD_TYPE_CANDY = 1001;
    public static final int GOLD_TYPE_MEAT = 1002;
    public static final int EXTERNAL_STORAGE = 100;
    public static final String TABLE_USER = "com.cuterun.table.user";
    public static final String ACTION_GET_STEP = "com.cuterun.getstep";
    public static final String ACTIVITY_TRANSACTION = "activity_transaction";
    /**
     * FileUtil appends SAVE_PATH to the external storage root, so a path argument such as SAVE_IMG
     * yields <root>/cuterun/image/.
     */
    public static final String SAVE_PATH = "/cuterun/";
    public static final String SAVE_IMG = "image/";

    public static final int SELECT_PHOTO_ALBUM = 7001;
    public static final int SELECT_PHOTO_CAMERA = 7002;
    public static final int PHOTO_CUT = 7003;

    int MSG_FROM_CLIENT = 3000;
    int MSG_FROM_SERVER = 3001;
    int REQUEST_SERVER = 3002;  // 服务器 请求
    int MATCHING_SUCCESS = 4001;  // 匹配成功
    int HERO_BUY = 2001;
    int HERO_ADD = 2002;
    int ADD_EMPIRICAL = 2003; //加经验

    int BUY_END_UPDATE = 2004; // 商店结束
    int SCENE_BUY_END = 2005; //购买结束
    int BUY_FAILED = 2006; //购买失败


    /**
     * Each notice array holds four strings, and \n marks the line break inside a message.
     */
    public static final String[] MAIN_NOTICES = {"没吃的了\n快出去走走吧", "你要健康\n我要成长", "别点了，天上\n不会掉金币", "告诉你个秘密\n步数没了"}; //启动文字

    public static final String[] PK_NOTICES_ME = {"加油，加油", "再快点，打炸他", "用手速证明\n你很强！", "为了喂饱本宠\n要胜利！"}; //PK自己文字
    public static final String[] PK_NOTICES_ENEMY = {"慢了吧你", "你的头比我的大\n哈 哈 哈", "看我的气筒\n就是这么给力", "注定打不过我的"}; //PK敌方文字

    /**
     * 支付宝支付业务：入参app_id
     */
    public static final String APPID = "YOUR_APP_ID";
    /**
     * 支付宝账户登录授权业务：入参pid值
     */
    public static final String PID = "";

    /**
     * 商户私钥，pkcs8格式 RSA2
     */
    public static final String RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";
    /**
     * 商户私钥，pkcs8格式 RSA
     */
    public static final String RSA_PRIVATE = "";

    public static final String TARGET_ID = "";
    public static final int SDK_PAY_FLAG = 999888;
    public static final int SDK_PAY_END = 888777;

}
