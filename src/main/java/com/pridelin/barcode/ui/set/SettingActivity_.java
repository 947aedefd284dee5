/*
 * Binds the settings screen after its layout is set. It fills the view fields and routes clicks
 * for rate, share, mail, privacy, version and three bottom items. It also routes checked changes
 * for five checkboxes, then runs initUI. onCreate registers the activity with its own
 * OnViewChangedNotifier while the parent onCreate runs, restores the previous notifier and sets
 * ap_set_activity. Each setContentView overload then calls onViewChanged, so replacing the content
 * reruns the whole binding, initUI included.
 */
package com.pridelin.barcode.ui.set;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelin.barcode.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_
    extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per activity; only listeners registered while it is current receive its
     * notifications.
     */
    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is put back once the parent
        // onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate returns, so fields and listeners exist
        // from here on, not during that call.
        setContentView(R.layout.ap_set_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for ids missing from the layout; the cast is unchecked, so a wrong target
        // type only fails at the caller's own cast.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Calling the parent first means the new views exist when the lookups in onViewChanged
        // run.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The seven typed fields are filled first so the listeners and initUI below can use them;
        // each cast fails if the layout gives that id a different widget type.
        ivSet = ((ImageView) hasViews.internalFindViewById(R.id.ivSet));
        tvSet = ((TextView) hasViews.internalFindViewById(R.id.tvSet));
        cbBarcode = ((CheckBox) hasViews.internalFindViewById(R.id.cbBarcode));
        cbQrcode = ((CheckBox) hasViews.internalFindViewById(R.id.cbQrcode));
        cbCameraOpen = ((CheckBox) hasViews.internalFindViewById(R.id.cbCameraOpen));
        cbContentFromWeb = ((CheckBox) hasViews.internalFindViewById(R.id.cbContentFromWeb));
        cbOpenFromWebUrl = ((CheckBox) hasViews.internalFindViewById(R.id.cbOpenFromWebUrl));
        // These views are only clicked, so they stay local and untyped.
        View view_tvRate = hasViews.internalFindViewById(R.id.tvRate);
        View view_tvShare = hasViews.internalFindViewById(R.id.tvShare);
        View view_tvMail = hasViews.internalFindViewById(R.id.tvMail);
        View view_tvPrivacyPolicy = hasViews.internalFindViewById(R.id.tvPrivacyPolicy);
        View view_tvVersion = hasViews.internalFindViewById(R.id.tvVersion);
        View view_llMainDiscover = hasViews.internalFindViewById(R.id.llMainDiscover);
        View view_llMainHistory = hasViews.internalFindViewById(R.id.llMainHistory);
        View view_llMainVibrator = hasViews.internalFindViewById(R.id.llMainVibrator);

        // Each listener is attached only if its view exists; a missing id leaves that item inert
        // rather than failing.
        if (view_tvRate!= null) {
            view_tvRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.tvRateClicked();
                }
            });
        }
        if (view_tvShare!= null) {
            view_tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.tvShareClicked();
                }
            });
        }
        if (view_tvMail!= null) {
            view_tvMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.tvMailClicked();
                }
            });
        }
        if (view_tvPrivacyPolicy!= null) {
            view_tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.tvPrivacyPolicyClicked();
                }
            });
        }
        if (view_tvVersion!= null) {
            view_tvVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.tvVersionClicked();
                }
            });
        }
        // Like the Discover screen, the other entries of the llMain row each go to a parent click
        // method; llMainSet, this screen's own entry, is not wired here.
        if (view_llMainDiscover!= null) {
            view_llMainDiscover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.llMainDiscoverClicked();
                }
            });
        }
        if (view_llMainHistory!= null) {
            view_llMainHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.llMainHistoryClicked();
                }
            });
        }
        if (view_llMainVibrator!= null) {
            view_llMainVibrator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity_.this.llMainVibratorClicked();
                }
            });
        }
        {
            // The same checkbox is looked up again as a CompoundButton for its checked-change
            // listener; setOnCheckedChangeListener replaces any earlier one, so rebinding never
            // stacks handlers.
            CompoundButton view = ((CompoundButton) hasViews.internalFindViewById(R.id.cbBarcode));
            if (view!= null) {
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Passes the button and its new state straight to the parent handler.
                        SettingActivity_.this.checkedChangeOnBarcodeBoX(buttonView, isChecked);
                    }
                });
            }
        }
        {
            // Each block keeps its own view variable, so the five lookups can reuse the name.
            CompoundButton view = ((CompoundButton) hasViews.internalFindViewById(R.id.cbQrcode));
            if (view!= null) {
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingActivity_.this.checkedChangeOnQrcodeBoX(buttonView, isChecked);
                    }
                });
            }
        }
        {
            CompoundButton view = ((CompoundButton) hasViews.internalFindViewById(R.id.cbCameraOpen));
            if (view!= null) {
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingActivity_.this.checkedChangeOnCameraOpeneBoX(buttonView, isChecked);
                    }
                });
            }
        }
        {
            CompoundButton view = ((CompoundButton) hasViews.internalFindViewById(R.id.cbContentFromWeb));
            if (view!= null) {
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingActivity_.this.checkedChangeOnContentFromWebBoX(buttonView, isChecked);
                    }
                });
            }
        }
        {
            CompoundButton view = ((CompoundButton) hasViews.internalFindViewById(R.id.cbOpenFromWebUrl));
            if (view!= null) {
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingActivity_.this.checkedChangeOnOpenFromWebUrlBoX(buttonView, isChecked);
                    }
                });
            }
        }
        // The listeners are attached before initUI, so its setChecked calls save the stored values
        // back unchanged.
        initUI();
    }

}
