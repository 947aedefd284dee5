/*
 * Shows a popup with four setting switches. The constructor loads each switch's saved state from
 * shared preferences, then registers itself as their listener. A toggle sets the switch and routes
 * to onChanged, which picks the action by view id: repeat and copy are saved straight to
 * preferences, while sound and shake go to the capture activity.
 */
package com.pridelin.barcode.ui;

import android.content.Context;
import android.view.View;

import ch.ielse.view.SwitchView;

import com.common.tools.MyTool;
import com.pridelin.barcode.CaptureActivityNew;
import com.pridelin.barcode.R;

import razerdp.basepopup.BasePopupWindow;

public class SettingPop extends BasePopupWindow implements SwitchView.OnStateChangedListener {

    public final SwitchView mRepeatButton;
    public final SwitchView mCopyButton;
    public final SwitchView mSoundButton;
    public final SwitchView mShakeButton;
    public CaptureActivityNew mContext;

    public  SettingPop(Context context) {
        super(context);
        // Set first so that the findViewById calls below search this layout.
        setContentView(onCreateContentView());
        // The context is cast to CaptureActivityNew, so building this popup from any other context
        // throws ClassCastException.
        mContext= ((CaptureActivityNew) context);
        mRepeatButton = (SwitchView) findViewById(R.id.setting_repeat);
        mCopyButton = (SwitchView) findViewById(R.id.setting_copy);
        mSoundButton = (SwitchView) findViewById(R.id.setting_sound);
        mShakeButton = (SwitchView) findViewById(R.id.setting_shake);

        // Defaults when no value is saved: sound on; repeat, copy and shake off.
        boolean isRepeatCheck = MyTool.getShareBoolean(context, "share_bulk",
                Boolean.FALSE);
        boolean isCopyCheck = MyTool.getShareBoolean(context, "share_copy",
                Boolean.FALSE);
        boolean isSoundCheck = MyTool.getShareBoolean(context, "share_been",
                Boolean.TRUE);
        boolean isShakeCheck = MyTool.getShareBoolean(context,
                "share_vibritor", Boolean.FALSE);
        mRepeatButton.setOpened(isRepeatCheck);
        mCopyButton.setOpened(isCopyCheck);
        mSoundButton.setOpened(isSoundCheck);
        mShakeButton.setOpened(isShakeCheck);
        mRepeatButton.setOnStateChangedListener(this);
        mCopyButton.setOnStateChangedListener(this);
        mSoundButton.setOnStateChangedListener(this);
        mShakeButton.setOnStateChangedListener(this);
    }

    @Override
    public void toggleToOn(SwitchView view) {
        // toggleToOn and toggleToOff differ only in the state they pass: each sets the switch
        // first, then hands that state to onChanged.
        view.toggleSwitch(true);
        onChanged(view, true);
    }

    @Override
    public void toggleToOff(SwitchView view) {
        view.toggleSwitch(false);
        onChanged(view, false);
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.settingwindow);
    }

    public void onChanged(SwitchView v, boolean checkState) {

        // Ids not listed fall to default and change nothing. The keys share_bulk and share_copy
        // match those read in the constructor, so the next popup shows the saved state.
        switch (v.getId()) {
            case R.id.setting_repeat: {
                MyTool.setShareBoolean(mContext, "share_bulk", checkState);
                break;
            }
            case R.id.setting_copy: {
                MyTool.setShareBoolean(mContext, "share_copy", checkState);
                break;
            }
            // Sound and shake go through the activity instead of being written here; the
            // constructor reads them from share_been and share_vibritor.
            case R.id.setting_sound: {
                mContext.setSound( checkState);
                break;
            }
            case R.id.setting_shake: {
                mContext.setShake(checkState);
                break;
            }
            default:
                break;
        }
    }
}
