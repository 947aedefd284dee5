package com.pridelin.barcode.member;

import android.graphics.drawable.Drawable;

/**
 * An installed app; time is its install time.
 */
public class NativeInfo {
    public String nameString;
    public String packString;
    public Drawable iconDrawable;
    public long time;
}
