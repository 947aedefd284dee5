// Stand-in for com.kingja.loadsir.callback.Callback (LoadSir): one state page (loading, error,
// empty...), given by its layout id.
package com.kingja.loadsir.callback;

import android.view.View;

public abstract class Callback {

    /** The layout of this state page. */
    protected abstract int onCreateView();

    public int getLayoutId() {
        return onCreateView();
    }

    /** Told when the user taps a state page. */
    public interface OnReloadListener {
        void onReload(View v);
    }
}
