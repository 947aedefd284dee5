package com.pridelin.barcode.base.update;

/**
 * The server's settings answer. An empty url means no update; adType 0 no ad, 1 GDT, 2 CSJ.
 */
public class UpdateBean {
    public int adType;
    public String url;

    public int getAdType() {
        return adType;
    }

    public String getUrl() {
        return url;
    }
}
