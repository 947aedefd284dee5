package com.pridelin.barcode.member;

/**
 * Result of a product lookup. nStatus: 0 found, 1 no info, 2 time-out.
 */
public class ProductInfo {
    public int nStatus;
    public String name;
    public String place;
    public String price;
    public String supplier;
}
