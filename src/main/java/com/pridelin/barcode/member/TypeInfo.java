package com.pridelin.barcode.member;

/**
 * A row of history_type: display name, type name and "1"/"0" for shown or hidden.
 */
public class TypeInfo {
    public String displaytypeString;
    public String entypeString;
    public String isShowString;
}
