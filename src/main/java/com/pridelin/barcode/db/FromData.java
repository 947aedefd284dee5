/*
 * Maps a barcode's three-digit prefix to a region name, using number ranges loaded through DbFun.
 * getInstance hands out one shared FromData, created with the first Context passed in.
 * getFromByEan checks the code's length and prefix, loads the FromInfo list on its first call and
 * keeps it in mArrayList for every later call.
 */
package com.pridelin.barcode.db;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

public class FromData {

    public ArrayList<FromInfo> mArrayList;
    public DbFun mDbFun;
    public Context mContext;
    
    public static FromData mFromData;
    
    public static String TB_NATIVE_NAME = "native";
    public static String TB_NATIVE_START = "start";
    public static String TB_NATIVE_END = "end";
    public static String TB_NATIVE_TABLENAME = "country";
    
    public FromData(Context context) {
        mContext = context;
        mDbFun = new DbFun(mContext);
    }
    
    /**
     * Later calls ignore their context argument and return the first instance.
     */
    public static FromData getInstance(Context context){
        if(mFromData==null){
            mFromData = new FromData(context);
        }
        return mFromData;
    }
    
    /**
     * Returns the region for an 8- or 13-character code, or "" for empty input, any other length,
     * a non-digit prefix, or no matching range.
     */
    public String getFromByEan(String result) {
        String from = "";
        if (TextUtils.isEmpty(result)) {
            return from;
        }
        if (result.length() != 8 && result.length() != 13) {
            return from;
        }
        if (!TextUtils.isDigitsOnly(result.subSequence(0, 3))) {
            return from;
        }
        
        // Reads the first three characters as a number, e.g. "6901234567892" gives 690.
        int country = Integer.valueOf(result.subSequence(0, 3).toString());
        
        // The list loads only once. If getNativeFromDb throws, mArrayList stays the empty list set
        // just before, so later calls find it non-null and return "" without retrying.
        if (mArrayList == null) {
            mArrayList = new ArrayList<FromInfo>();
            try {
                mArrayList = mDbFun.getNativeFromDb();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        int length = mArrayList.size();
        // Ranges are inclusive and the first matching entry wins, e.g. 690 matches a range 690 to
        // 699 unless an earlier entry already covers it.
        for (int i = 0; i < length; i++) {
            FromInfo fromInfo = mArrayList.get(i);
            if (country >= fromInfo.start && country <= fromInfo.end) {
                from = fromInfo.nameString;
                break;
            }
        }
        return from;
    }

}
