/*
 * Lets the user type a barcode by hand, checks it, saves it to history and opens the detail
 * screen. onCreate picks a layout by orientation, and findView binds the views. bindView then
 * wires the clear, confirm and back buttons, the keyboard's done action and the text kept across a
 * configuration change. The confirm button and the done action both go through confirm, which
 * validates the text and hands it to sendBarCode.
 */
package com.pridelin.barcode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.result.ParsedResultType;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;

public class ManualInputActivity extends BaseActivity implements
        View.OnClickListener {
    public Context mContext;
    public EditText mInputEditText;
    public ImageView mClearImageView;
    public ImageView mConfirmImageView;
    public ImageView mBackImageView;
    public static final String TAG = ManualInputActivity.class.getSimpleName();

    public DbFun mDbFun;
    /**
     * Time in milliseconds of the last accepted editor action, used by the one-second filter in
     * bindView.
     */
    public long lasttime;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ManualInputActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loadLayout();
    }

    /**
     * Must run after setContentView in loadLayout; it ends by calling bindView.
     */
    private void findView() {
        mInputEditText = (EditText) findViewById(R.id.manual_input);
        mClearImageView = (ImageView) findViewById(R.id.maunal_clear);
        mConfirmImageView = (ImageView) findViewById(R.id.manual_confirm);
        mBackImageView = (ImageView) findViewById(R.id.manual_back);
        bindView();
    }

    private void bindView() {
        // The DbFun that sendBarCode saves through is created here.
        mDbFun = new DbFun(mContext);
        mInputEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear icon shows only while there is text; INVISIBLE keeps its space in the
                // layout.
                if (s.length() > 0) {
                    mClearImageView.setVisibility(View.VISIBLE);
                } else {
                    mClearImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
        mInputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                Debugs.e(TAG, "actionid:" + actionId);
                // IME_NULL arrives with a KeyEvent when Enter comes from a hardware keyboard. One
                // press can produce both this and IME_ACTION_DONE, and the
                // one-second gap makes sure only the first confirms. lasttime starts at 0, so the
                // first action always passes.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    long now = System.currentTimeMillis();
                    // ignore repeated actions within one second
                    if (now - lasttime < 1000) {
                        return true;
                    }
                    lasttime = now;
                    confirm();
                    return true;
                }
                return false;
            }
        });
        // Text kept by onRetainCustomNonConfigurationInstance before a rotation is put back here,
        // and the clear icon is then set to match it.
        if (getLastCustomNonConfigurationInstance() != null) {
            mInputEditText.append((String) getLastCustomNonConfigurationInstance());
        }
        if (!TextUtils.isEmpty(mInputEditText.getText().toString())) {
            mClearImageView.setVisibility(View.VISIBLE);
        } else {
            mClearImageView.setVisibility(View.INVISIBLE);
        }
        mClearImageView.setOnClickListener(this);
        mConfirmImageView.setOnClickListener(this);
        mBackImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maunal_clear:
                mInputEditText.setText("");
                break;
            case R.id.manual_confirm:
                confirm();
                break;
            case R.id.manual_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Empty text gives an input toast. Fewer than 8 characters once spaces are removed gives a
     * length toast. Otherwise the original text goes to sendBarCode, which strips the spaces
     * again.
     */
    private void confirm() {
        String content = mInputEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(mContext, getString(R.string.input_barcode),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The length is checked on the code as it is saved, without spaces: "1234 567" is 7.
        String value = content.replace(" ", "").trim();
        if (value.length() < 8) {
            Toast.makeText(mContext,
                    getString(R.string.barcode_length_more_than_8), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        sendBarCode(content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown on every resume, so the field is ready for typing.
        UrlGet.showKeyboar(mContext, mInputEditText);
    }

    /**
     * Builds a history record from the text with spaces removed. The type is PRODUCT unless the
     * text is 13 characters long and starts with 977, 978 or 979, which makes it ISBN. For
     * example, "978 0306406157" becomes "9780306406157", which is 13 long, so ISBN. The format is
     * left empty. The detail screen opens with the record that addHistory returns, and this screen
     * stays open underneath.
     */
    private void sendBarCode(String content) {
        BarInfo barinfo = new BarInfo();
        content = content.replace(" ", "").trim();
        barinfo.barcodeString = content;
        barinfo.orgString = content;
        String typestring = ParsedResultType.PRODUCT.toString();
        if (content.length() == 13
                && (content.startsWith("979") || content.startsWith("978") || content
                .startsWith("977"))) {
            typestring = ParsedResultType.ISBN.toString();
        }
        barinfo.typeString = typestring;
        barinfo.formatTypeString = "";
        barinfo.time = System.currentTimeMillis();
        barinfo = mDbFun.addHistory(mContext, barinfo, null);
        DetailActivity.launch(mContext, barinfo);
    }

    @Override
    public String onRetainCustomNonConfigurationInstance() {
        return mInputEditText.getText().toString();
    }

    private void loadLayout() {
        // Landscape has its own layout; portrait and any other orientation use the default one.
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.manualinputactivity_land);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.manualinputactivity);
        } else {
            setContentView(R.layout.manualinputactivity);
        }
        findView();
    }

}
