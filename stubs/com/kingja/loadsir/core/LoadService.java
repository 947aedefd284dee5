// Stand-in for com.kingja.loadsir.core.LoadService (LoadSir): puts a frame in the target's place in
// its parent and shows either the target (success) or one state page over it.
package com.kingja.loadsir.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.List;

public class LoadService {
    private final View target;
    private final FrameLayout loadLayout;
    private final List<Callback> callbacks;
    private final Callback.OnReloadListener onReloadListener;
    private View stateView;

    LoadService(View target, List<Callback> callbacks, Class<? extends Callback> defaultCallback,
                Callback.OnReloadListener onReloadListener) {
        this.target = target;
        this.callbacks = callbacks;
        this.onReloadListener = onReloadListener;
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        loadLayout = new FrameLayout(target.getContext());
        loadLayout.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(loadLayout, index, params);
        if (defaultCallback != null) {
            showCallback(defaultCallback);
        }
    }

    /**
     * Changes views directly, so it must be called on the main thread; in LoadSir a call from
     * another thread is posted to the main thread instead.
     */
    public void showCallback(Class<? extends Callback> callbackClass) {
        for (Callback callback : callbacks) {
            if (callback.getClass() == callbackClass) {
                removeStateView();
                // A new view is inflated on every call, where LoadSir builds each state page's
                // view once per registered target and reuses it.
                stateView = LayoutInflater.from(target.getContext()).inflate(callback.getLayoutId(), loadLayout, false);
                if (onReloadListener != null) {
                    stateView.setOnClickListener(onReloadListener::onReload);
                }
                loadLayout.addView(stateView);
                target.setVisibility(View.INVISIBLE);
                return;
            }
        }
        throw new IllegalArgumentException(callbackClass + " is not registered with LoadSir");
    }

    public void showSuccess() {
        removeStateView();
        target.setVisibility(View.VISIBLE);
    }

    private void removeStateView() {
        if (stateView != null) {
            loadLayout.removeView(stateView);
            stateView = null;
        }
    }
}
