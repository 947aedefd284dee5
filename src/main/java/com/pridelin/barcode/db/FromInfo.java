package com.pridelin.barcode.db;

/**
 * One inclusive range of numeric code prefixes and the region it maps to.
 */
public class FromInfo {
    public int start; // 起始
    public int end; // 结束
    public String nameString; // 地区

}
