/*
 * AndroidAnnotations subclass of AdActivity that binds the annotated views, wires the llBack click
 * and calls initUI once a layout is set. It hooks in through an OnViewChangedNotifier: every
 * setContentView notifies it, and onViewChanged fills the fields. It also keeps a map of beans by
 * class and offers IntentBuilder_ to start this screen from a context or a fragment.
 */
package com.pridelin.barcode.ui.ad;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pridelin.barcode.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdActivity_
    extends AdActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so init_ registers the listener on it; the previous
        // one is restored after super.onCreate so other objects keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs before setContentView, so mUrl, isAd and loadingDialog are set
        // before the notification reaches initUI.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.ap_ad_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView form notifies, so setting the content again runs onViewChanged and
     * initUI again, rebinding fields and reloading the page.
     */
    @Override
    public void setContentView(int layoutResID) {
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

    /**
     * AdActivity reads the url and isAd extras, so the intent built here should carry them;
     * without isAd the screen treats itself as an ad.
     */
    public static AdActivity_.IntentBuilder_ intent(Context context) {
        return new AdActivity_.IntentBuilder_(context);
    }

    public static AdActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AdActivity_.IntentBuilder_(fragment);
    }

    public static AdActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AdActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class was put; putBean replaces an earlier bean of the
        // same class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // ivBack, tvBack and tvClose are bound but get no listener here.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        ivBack = ((ImageView) hasViews.internalFindViewById(R.id.ivBack));
        tvBack = ((TextView) hasViews.internalFindViewById(R.id.tvBack));
        tvClose = ((TextView) hasViews.internalFindViewById(R.id.tvClose));
        pbLoad = ((ProgressBar) hasViews.internalFindViewById(R.id.pbLoad));
        View view_llBack = hasViews.internalFindViewById(R.id.llBack);
        // If the layout has no llBack view, no click handler is attached and back has no effect
        // through it.
        if (view_llBack!= null) {
            view_llBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    llBackClicked();
                }

            }
            );
        }
        // Runs last, after every field above is set, because initUI uses webView and pbLoad.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AdActivity_.IntentBuilder_>
    {

        /**
         * Each constructor sets at most one of these; both stay null when the builder is made from
         * a Context.
         */
        public Fragment fragment_;
        public androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AdActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context, which is null if the fragment is not
            // attached.
            super(fragment.getActivity(), AdActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AdActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then Activity. With a
            // non-Activity context, requestCode is ignored and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
