package com.pridelin.barcode.base.web;

public class WebJsConstants {
    /**
     * Same tag value as WVJBConstants.TAG; TAG_WVJB is a separate tag.
     */
    public static final String TAG = "WebViewJavascriptBridge";
    public static final String TAG_WVJB = "WebViewJsBridge";
    /**
     * The Brige Script is loaded
     */
    public static final String BRIDGE_LOADED = "__BRIDGE_LOADED__";
    /**
     * To interact with Native Code, all js should invoke the interface
     */
    public static final String INTERFACE = "WebViewJavascriptBridgeInterface";
    /**
     * The message queue to store all messages from js
     */
    public static final String MESSAGE = "__WVJB_QUEUE_MESSAGE__";
    /**
     * The scheme is used for fetcing messages queue like :
     * wvjbscheme://__WVJB_QUEUE_MESSAGE__
     */
    public static final String SCHEME = "wvjbscheme";
    /**
     * 同步用户信息
     */
    public static final String METHOD_GET_USER = "updateUserInfo";
    /**
     * 登出
     */
    public static final String METHOD_LOGIN_OUT = "logOut";
    /**
     * 同步设备信息
     */
    public static final String METHOD_GET_DEVICE = "getDeviceInfo";
    /**
     * These handler names are matched as exact strings, so renaming one changes which bridge call
     * it answers.
     */
    public static final String METHOD_GET_TASKS = "getTasks";
    public static final String METHOD_OPENSMALL = "openSmall";
    /**
     * 打开内部
     */
    public static final String METHOD_OPEN_INNER = "openInner";
    /**
     * Bridge result codes: 1 for success and -1 for failure. They differ from
     * CommonPrefs.SERVER_CODE_RESPONSE_SUCCESS, where 0 means success, so do not mix them.
     */
    public static final int SUCCESS_CODE = 1;
    public static final int FAIL_CODE = -1;
    public static final String METHOD_PASTEBOARD = "pasteboard";
}
