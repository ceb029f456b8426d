/*
 * Static settings shared by the whole app: the XMPP host, the API base that every request path is
 * appended to, the image and chat upload addresses, sex labels indexed by sex value, and two maps
 * from status codes to display labels. The image and chat addresses are copied from the API base
 * once, when the class initialises. Reassigning SERVER_API later does not change them. The two
 * maps are filled once in the static block.
 */
package com.pelvano.expertfavor.config;

import com.pelvano.config.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置：服务器地址与常用状态文字
 */
public class PGlobalConfig extends GlobalConfig {
    /**
     * XMPP 域名与主机
     */
    public static String SERVER_HOST = "localhost";
    /**
     * 接口服务器（api/<模块>_<方法>）
     */
    public static String SERVER_API = "http://localhost:8080/";
    /**
     * 图片上传地址与相对图片路径的前缀
     */
    public static String SERVER_IMAGE = SERVER_API;
    /**
     * 聊天资源（图片、语音、视频）上传地址
     */
    public static String SERVER_CHAT_RES = SERVER_API;

    /**
     * 性别，下标即 sex 值：0女 1男
     */
    public static String[] sexs = {"女", "男"};

    /**
     * 需求状态
     */
    public static Map<Integer, String> questionStatusMap = new HashMap<>();
    /**
     * 交易状态
     */
    public static Map<Integer, String> tranStatusMap = new HashMap<>();

    static {
        // Question status codes are sparse (11, 12, 21, 31, 32, 41), so a lookup with get returns
        // null for any code not put here.
        questionStatusMap.put(11, "待支付");
        questionStatusMap.put(12, "已过期");
        questionStatusMap.put(21, "解答中");
        questionStatusMap.put(31, "复议中");
        questionStatusMap.put(32, "投票中");
        questionStatusMap.put(41, "已解决");

        // Transaction codes include the negatives -1 and -50, so code reading them must not assume
        // a non-negative value.
        tranStatusMap.put(0, "待支付");
        tranStatusMap.put(1, "交易成功");
        tranStatusMap.put(2, "处理中");
        tranStatusMap.put(-1, "交易失败");
        tranStatusMap.put(-50, "已退款");
    }
}
