package com.pridelin.barcode.member;

/**
 * A stored custom logo picture (a row of customtb).
 */
public class CustomLogoInfo {
    public long id;
    public String nameString;
}
