/*
 * Shows an ad's dislike reasons in a list dialog built on the SDK's abstract dislike dialog. The
 * SDK reads the layout, the list view id and the layout params from the overrides. onCreate fills
 * the list with the reasons' names in the given order, so a clicked position maps straight back to
 * its FilterWord.
 */
package com.pridelin.barcode.ui.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract;
import com.pridelin.barcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "not interested" reasons of an express ad as a list; picking one closes the dialog and
 * reports the reason.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    /**
     * Its order must match the adapter's, because clicks are resolved by position.
     */
    public List<FilterWord> mFilterWords;
    public OnDislikeItemClick mOnDislikeItemClick;

    /**
     * words must not be null, since onCreate iterates over it.
     */
    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context, R.style.Dialog);
        mFilterWords = words;
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<String>();
        for (FilterWord word : mFilterWords) {
            names.add(word.getName());
        }
        // The same view id that getTTDislikeListViewIds reports to the SDK.
        ListView listView = (ListView) findViewById(R.id.lvDislike);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the callback, which may be unset; in that case the pick
                // only dismisses the dialog.
                dismiss();
                if (mOnDislikeItemClick != null) {
                    mOnDislikeItemClick.onItemClick(mFilterWords.get(position));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_dislike;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lvDislike};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Full width, with the height set by the list's content.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
