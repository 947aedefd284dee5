package com.pridelin.barcode.base.web;

/**
 * The constants for the protocol of wvjb
 */
public class WVJBConstants {
    /**
     * WebJsConstants declares the same bridge values; change both together so they stay equal.
     */
    public static final String TAG = "WebViewJavascriptBridge";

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
}
