// Stand-in for com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract (Pangle/CSJ ad SDK): base
// of an app-made "not interested" dialog. onCreate shows getLayoutId() with getLayoutParams(); in
// the SDK, the list views named by getTTDislikeListViewIds() hold the reasons.
package com.bytedance.sdk.openadsdk.dislike;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public TTDislikeDialogAbstract(Context context, int theme) {
        super(context, theme);
    }

    public abstract int getLayoutId();

    public abstract int[] getTTDislikeListViewIds();

    public abstract ViewGroup.LayoutParams getLayoutParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setContentView(view);
        } else {
            setContentView(view, params);
        }
    }
}
