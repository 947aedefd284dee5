package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * A TextView whose web addresses, phone numbers and mail addresses become links when the text is set.
 */
public class AutoLinkTextView extends TextView {

    public AutoLinkTextView(Context context) {
        super(context);
        setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
