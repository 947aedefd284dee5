package com.pridelin.barcode.storage.beans;

/**
 * A search URL template containing {key}.
 */
public class TaoBaoUrl {
    public String taobaoUrl;
}
