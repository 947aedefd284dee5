/*
 * Base screen that fills in lifecycle steps for subclasses. onCreate calls initData and registers
 * the activity with ActivityStackControlUtil; onDestroy removes it. onPostCreate calls initView
 * and then initNet, and onResume and onPause report to the MobclickAgent analytics. Subclasses
 * override the empty hooks and must call super in the marked lifecycle methods.
 */
package com.pridelin.barcode;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.pridelin.barcode.ctrl.ActivityStackControlUtil;

public class BaseActivity extends AppCompatActivity {

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs inside super.onCreate, so in a subclass it runs before that subclass's own
        // onCreate code, including its setContentView.
        initData();
        ActivityStackControlUtil.add(this);
    }

    @CallSuper
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs once the subclass's onCreate is complete, so the views it set up exist for
        // initView.
        initView();
        initNet();
    }


    @SuppressLint("SourceLockedOrientationActivity")
    protected void setOrientationPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initNet() {
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
}
