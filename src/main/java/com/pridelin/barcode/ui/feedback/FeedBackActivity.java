package com.pridelin.barcode.ui.feedback;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The settings' mail item: the typed text is handed to a mail app.
 */
@EActivity(R.layout.ap_feedback_activity)
public class FeedBackActivity extends BaseActivity {

    @ViewById
    public EditText etFeedback;

    @Click
    public void btnFeedbackSendClicked() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, etFeedback.getText().toString());
        // Like the rate item, a missing mail app gives a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.not_found_app), Toast.LENGTH_SHORT).show();
        }
    }
}
