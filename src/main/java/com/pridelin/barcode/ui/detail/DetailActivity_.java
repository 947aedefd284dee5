/*
 * Wraps DetailActivity so that its views are bound and its work is sent to the right thread.
 * onCreate registers this object as a view-change listener, and the later setContentView call
 * fires onViewChanged. That method fills the view fields, attaches click handlers and calls
 * initUI. The UI-facing overrides re-run their superclass bodies on the main thread, and the two
 * loading methods run theirs on a background executor. IntentBuilder_ builds the launch intent and
 * starts this screen from a context, a platform fragment or a support fragment.
 */
package com.pridelin.barcode.ui.detail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pridelin.barcode.R;
import com.pridelin.barcode.storage.beans.AdBean;
import com.zhpan.bannerview.BannerViewPager;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailActivity_
        extends DetailActivity
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned per instance. The setContentView overrides notify this notifier directly, so view
     * binding does not depend on which notifier is globally current at that moment.
     */
    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans keyed by their class for getBean and putBean. A second put for the same class
     * replaces the first, and a lookup for a class never put returns null.
     */
    public final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned previous notifier is kept so it can be restored. Between these lines, init_
        // and anything super.onCreate registers go into this instance's notifier and not into
        // whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so listeners registered during the superclass onCreate also attach to
        // onViewChangedNotifier_.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the global notifier is restored, yet still triggers onViewChanged through the
        // instance notifier. Until this line every view field is null.
        setContentView(R.layout.ap_detail_activity);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. If the found view is not of the type the caller assigns it to, a
        // ClassCastException surfaces at the assignment in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies. A second call therefore rebinds all fields,
        // attaches new click listeners and runs initUI again.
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

    public static DetailActivity_.IntentBuilder_ intent(Context context) {
        return new DetailActivity_.IntentBuilder_(context);
    }

    public static DetailActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DetailActivity_.IntentBuilder_(fragment);
    }

    public static DetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new DetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null when the id is absent from the current layout. The null checks
        // below then skip attaching a listener instead of failing.
        llBack = ((LinearLayout) hasViews.internalFindViewById(R.id.llBack));
        llDetailMain = ((LinearLayout) hasViews.internalFindViewById(R.id.llDetailMain));
        llDetailAction = ((LinearLayout) hasViews.internalFindViewById(R.id.llDetailAction));
        tvDetailTitle = ((TextView) hasViews.internalFindViewById(R.id.tvDetailTitle));
        tvDetailTitleType = ((TextView) hasViews.internalFindViewById(R.id.tvDetailTitleType));
        tvDetailNull = ((TextView) hasViews.internalFindViewById(R.id.tvDetailNull));
        ivDetailAction = ((ImageView) hasViews.internalFindViewById(R.id.ivDetailAction));
        BtnDetailRefresh = ((Button) hasViews.internalFindViewById(R.id.BtnDetailRefresh));
        ivAdBanner = ((ImageView) hasViews.internalFindViewById(R.id.ivAdBanner));
        mBannerContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.mBannerContainer));
        mBannerViewPager = ((BannerViewPager) hasViews.internalFindViewById(R.id.mBannerViewPager));
        llTaobao = ((LinearLayout) hasViews.internalFindViewById(R.id.llTaobao));
        llTaobaoMain = ((LinearLayout) hasViews.internalFindViewById(R.id.llTaobaoMain));
        tvTaobaoTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTaobaoTitle));
        tvTaobaoMore = ((TextView) hasViews.internalFindViewById(R.id.tvTaobaoMore));
        if (llBack!= null) {
            llBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.llBackClicked();
                }
            });
        }
        if (BtnDetailRefresh!= null) {
            BtnDetailRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.BtnDetailRefreshClicked();
                }
            });
        }
        if (llDetailAction!= null) {
            llDetailAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.llDetailActionClicked();
                }
            });
        }
        if (tvTaobaoMore!= null) {
            tvTaobaoMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity_.this.tvTaobaoMoreClicked();
                }
            });
        }
        // Called last, so initUI sees every field above already assigned. It also sees the click
        // handlers already attached.
        initUI();
    }

    @Override
    public void closeDetailAction() {
        // The superclass body is handed to the main-thread executor with no delay, so callers on
        // any thread can use this method while the view changes still happen on the main thread.
        // The same pattern repeats for each UI method down to showTaoBaoUrl.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailActivity_.super.closeDetailAction();
            }
        }, 0);
    }

    @Override
    public void showAdBannerImg(final AdBean[] ad) {
        // The array reference is captured as a final variable. The superclass therefore sees
        // whatever the array holds when the task runs, not when this method was called.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailActivity_.super.showAdBannerImg(ad);
            }
        }, 0);
    }

    @Override
    public void initBanner() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailActivity_.super.initBanner();
            }
        }, 0);
    }

    @Override
    public void setSearchView(final View view) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailActivity_.super.setSearchView(view);
            }
        }, 0);
    }

    @Override
    public void setView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailActivity_.super.setView();
            }
        }, 0);
    }

    @Override
    public void showTaoBaoUrl(final View view, final String url) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailActivity_.super.showTaoBaoUrl(view, url);
            }
        }, 0);
    }

    @Override
    public void loadBannerAdGdt() {
        // The superclass body runs on a worker thread, off the main thread. It must not touch
        // views directly; it has to go through the main-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DetailActivity_.super.loadBannerAdGdt();
                } catch (Throwable e) {
                    // Any Throwable is passed, together with the worker thread, to the
                    // process-wide default uncaught-exception handler. This keeps the executor
                    // from silently dropping it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadTaoBao(final View view) {
        // Same background pattern as loadBannerAdGdt. The view argument is captured here and
        // passed through to the superclass unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DetailActivity_.super.loadTaoBao(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The fields inherited from ActivityIntentBuilder hold the target intent, the last options
     * bundle and the context. They are set by the constructors below and used by startForResult.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<DetailActivity_.IntentBuilder_>
    {

        public android.app.Fragment fragment_;
        public androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DetailActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the context. The fragment itself is kept so the
            // result is delivered back to it rather than only to the activity.
            super(fragment.getActivity(), DetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks run in a fixed order: support fragment, then platform fragment, then Activity
            // context. A builder made from a support fragment therefore always starts through that
            // fragment, even when its activity would also qualify.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the intent
                        // is started plainly and requestCode is ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the builder's context. It is returned on every branch, including the plain
            // start.
            return new PostActivityStarter(context);
        }

    }

}
