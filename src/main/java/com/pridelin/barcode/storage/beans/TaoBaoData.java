package com.pridelin.barcode.storage.beans;

import java.util.ArrayList;

/**
 * Envelope of the Taobao search answer: Code 0 means success.
 */
public class TaoBaoData {
    public int Code;
    public String Message;
    public DataBean Data;

    public static class DataBean {
        public Results results;
    }

    public static class Results {
        public ArrayList<TaoBaoItem> n_tbk_item;
    }
}
