package com.pridelin.barcode.storage.beans;

import java.io.Serializable;

/**
 * One Taobao item; Serializable because the list travels in an Intent.
 */
public class TaoBaoItem implements Serializable {
    public String pict_url;
    public String title;
    public String zk_final_price;
    public String item_url;
}
