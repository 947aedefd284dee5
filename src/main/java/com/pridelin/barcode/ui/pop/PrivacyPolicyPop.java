/*
 * Builds and answers a consent popup whose body text holds a tappable policy link. The constructor
 * formats the policy name in 《》 marks into the content string. It wraps that run in a MyURLSpan
 * that carries an intent with the user agent, title and page URL, and hooks up the agree and
 * disagree buttons. onClick records consent and notifies BaseManager.
 */
package com.pridelin.barcode.ui.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.common.tools.BaseManager;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.utils.CommonPrefs;
import com.pridelin.barcode.base.web.MyURLSpan;

import razerdp.basepopup.BasePopupWindow;

/**
 * First-run privacy consent. Neither an outside touch nor back closes it; the answer reaches the
 * BaseManager observers (the splash screen).
 */
public class PrivacyPolicyPop extends BasePopupWindow implements View.OnClickListener {
    public static final String PRIVACY_POLICY_URL = "http://m.app.example/privacy";

    public PrivacyPolicyPop(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.pop_privacy_policy));
        setOutSideDismiss(false);
        setBackPressEnable(false);

        String policyName = context.getString(R.string.app_privacy_policy);
        String link = "《" + policyName + "》";
        // privacy_pop_content must take the bracketed name as its format argument; the span below
        // starts at the first occurrence that indexOf finds.
        String content = context.getString(R.string.privacy_pop_content, link);
        Intent intent = new Intent();
        intent.putExtra(CommonPrefs.KEY_WEB_UA, CommonPrefs.VALUE_UA);
        intent.putExtra(CommonPrefs.KEY_TITLE_NAME_CENTER, policyName);
        intent.putExtra(CommonPrefs.KEY_WEBVIEW_URL, PRIVACY_POLICY_URL);
        SpannableString spannable = new SpannableString(content);
        int start = content.indexOf(link);
        spannable.setSpan(new MyURLSpan(PRIVACY_POLICY_URL, intent), start, start + link.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView contentTextView = findViewById(R.id.tvPrivacyContent);
        contentTextView.setText(spannable);
        // LinkMovementMethod is what lets a tap reach the span; the transparent highlight stops a
        // coloured box from showing over the pressed link.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setHighlightColor(Color.TRANSPARENT);
        findViewById(R.id.tvPrivacyAgree).setOnClickListener(this);
        findViewById(R.id.tvPrivacyDisagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPrivacyAgree:
                // Consent is stored before observers hear true, so any of them reading CommonPrefs
                // already sees it.
                CommonPrefs.setAllowPrivacyPolicy(true);
                dismiss();
                BaseManager.getInstance().notifyPrivacyPolicy(true);
                break;
            case R.id.tvPrivacyDisagree:
                // Disagree leaves the popup showing and stores nothing; what follows is up to the
                // observers.
                BaseManager.getInstance().notifyPrivacyPolicy(false);
                break;
        }
    }
}
