package com.pridelin.barcode.storage.beans;

/**
 * One entry of the ad list. ViewType 4 is an image banner.
 */
public class AdBean {
    public int ViewType;
    public String icon;
    public String DownloadUrl;
}
