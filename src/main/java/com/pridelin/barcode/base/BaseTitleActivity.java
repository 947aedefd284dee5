/*
 * Base for screens that show a title bar above a content area inside one shared activity_title
 * layout. onCreate inflates that shell, addContent sets the title texts and back handling and
 * places the subclass layout in fl_content registered with LoadSir, and only then is the shell set
 * as the content view. Subclasses supply the layout id, titles and reload handling through the
 * abstract methods, and can turn off immersive status-bar styling.
 */
package com.pridelin.barcode.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.base.utils.MyUtil;

public abstract class BaseTitleActivity extends BaseActivity {
    public LoadService mBaseLoadService;
    public TitleBar mTitleBar;

    public View mRootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientationPortrait();
        // The shell is inflated without a parent so that addContent can fill it before
        // setContentView attaches it.
        mRootView = View.inflate(this, R.layout.activity_title, null);
        addContent();
        setContentView(mRootView);
        // Runs after addContent because the immersion bar setup uses mTitleBar, which addContent
        // assigns.
        if (isImmersionBarEnabled()) {
            initImmerBarTitle();
        }
    }


    public void initImmerBarTitle() {
        ImmersionBar.with(this)
                .titleBar(mTitleBar)
                .autoDarkModeEnable(true)
                .statusBarColorInt(Color.WHITE)
                .init();
    }

    private void addContent() {
        FrameLayout flContent = mRootView.findViewById(R.id.fl_content);
        mTitleBar = mRootView.findViewById(R.id.titleBar);
        // A null title or back text is shown as an empty string.
        mTitleBar.setTitle(getTitleCenter() == null ? "" : getTitleCenter());
        mTitleBar.setLeftTitle(getTitleBackText() != null ? getTitleBackText() : "");

        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View titleBar) {
                // Pressing the left title button hides the soft keyboard and then finishes the
                // activity.
                MyUtil.hideSoftKeyboard(BaseTitleActivity.this);
                backClick();


            }

            @Override
            public void onTitleClick(View titleBar) {


            }

            @Override
            public void onRightClick(View titleBar) {

            }
        });

        View contentView = View.inflate(this, getContentView(), null);

        if (contentView != null) {
            // The content fills the frame in both directions.
            flContent.addView(contentView, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // The load service is kept in mBaseLoadService for subclasses, and a reload on its
            // callback views is forwarded to onNetReload.
            mBaseLoadService = LoadSir.getDefault().register(contentView, new Callback.OnReloadListener() {
                @Override
                public void onReload(View v) {
                    onNetReload(v);
                }
            });
        }
    }

    private void backClick() {
        finish();
    }

    public abstract int getContentView();

    public abstract String getTitleBackText();

    public abstract void onNetReload(View v);

    public abstract String getTitleCenter();

    /**
     * Override to return false to skip initImmerBarTitle.
     */
    public boolean isImmersionBarEnabled() {
        return true;
    }

}
