/*
 * Shows a grid of logo tiles from one of two sources, a list of drawable names or a list of
 * stored-picture records, chosen by mIsDefault. Setters replace the source or the selection and
 * call notifyDataSetChanged. The adapter reads the current source in every getView, so a change
 * shows only after that call. Taps go through onItemClick, which toggles edit mode, moves the
 * highlight and reports to the callback. Delete badges go through removeItem, which tells the
 * callback first, then drops the tile and clears a deleted selection. Bitmaps come from
 * UrlGet.getImage and are cached by name in mImages.
 */
package com.pridelin.barcode.ctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelin.barcode.R;
import com.pridelin.barcode.member.CustomLogoInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of logo tiles. The default grid shows built-in drawables by name; the custom grid shows the
 * stored pictures between the add tile ("ic_addpic_pic") and the edit tile ("ic_edit_pic"). The
 * empty name is the "no logo" tile. The edit tile toggles edit mode, in which each stored picture
 * carries a delete badge.
 */
public class IconSelectView extends GridView implements AdapterView.OnItemClickListener {
    public static final String ADD_ITEM = "ic_addpic_pic";
    public static final String EDIT_ITEM = "ic_edit_pic";

    public interface IconSelectedCallBack {
        void reset();

        void iconSelected(String name);

        void removeString(String name);
    }

    public ArrayList<String> mNames = new ArrayList<String>();
    public ArrayList<CustomLogoInfo> mCustomInfos = new ArrayList<CustomLogoInfo>();
    public boolean mIsDefault = true;
    /**
     * The empty string marks the "no logo" tile; getView compares each tile's name to this with
     * equals to pick the highlight.
     */
    public String mSelected = "";
    public boolean mEditMode = false;
    public IconSelectedCallBack mCallBack;
    public IconAdapter mAdapter;
    /**
     * A null result is stored too, but getImage treats null as a miss, so a name with no picture
     * is looked up again on each draw.
     */
    public HashMap<String, Bitmap> mImages = new HashMap<String, Bitmap>();

    public IconSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels; at a density of 2.0 the 64 dp column is
        // 128 px wide, and AUTO_FIT with STRETCH_COLUMN_WIDTH fits as many columns as the width
        // allows and widens them to fill the row.
        float density = context.getResources().getDisplayMetrics().density;
        setNumColumns(AUTO_FIT);
        setColumnWidth((int) (64 * density));
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setVerticalSpacing((int) (8 * density));
        // A transparent selector means the only highlight is the background colour set in getView.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new IconAdapter();
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    public void setCallBack(IconSelectedCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Built-in logos by drawable name.
     */
    public void setSource(ArrayList<String> names, String selected, boolean isDefault) {
        mNames = names;
        mIsDefault = isDefault;
        mSelected = selected;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stored pictures. The list is kept, not copied, so addItem shows up in the caller's list too.
     */
    public void setCustomSource(ArrayList<CustomLogoInfo> infos, String selected, boolean isDefault) {
        mCustomInfos = infos;
        mIsDefault = isDefault;
        mSelected = selected;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only moves the highlight; no callback.
     */
    public void refresh(String selected) {
        mSelected = selected;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a stored picture in front of the edit tile.
     */
    public void addItem(String name) {
        CustomLogoInfo info = new CustomLogoInfo();
        info.nameString = name;
        int index = mCustomInfos.size();
        // Example: with [ADD, "123", EDIT] the size is 3 and the last entry is the edit tile, so
        // index becomes 2 and the list becomes [ADD, "123", name, EDIT]; without an edit tile the
        // picture is appended.
        if (index > 0 && EDIT_ITEM.equals(mCustomInfos.get(index - 1).nameString)) {
            index--;
        }
        mCustomInfos.add(index, info);
        mAdapter.notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        // Redraws only on a real change of mode.
        if (mEditMode != editMode) {
            mEditMode = editMode;
            mAdapter.notifyDataSetChanged();
        }
    }

    private String getName(int position) {
        // getCount makes the same mIsDefault choice, so a position from the adapter always indexes
        // the list being shown.
        return mIsDefault ? mNames.get(position) : mCustomInfos.get(position).nameString;
    }

    private boolean isStoredPicture(String name) {
        // The default grid, the "no logo" tile and the add and edit tiles never get a delete
        // badge.
        return !mIsDefault && !TextUtils.isEmpty(name) && !ADD_ITEM.equals(name) && !EDIT_ITEM.equals(name);
    }

    private Bitmap getImage(String name) {
        Bitmap bitmap = mImages.get(name);
        if (bitmap == null) {
            bitmap = UrlGet.getImage(getContext(), name);
            mImages.put(name, bitmap);
        }
        return bitmap;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = getName(position);
        // The edit tile only flips edit mode; it is not reported and the selection stays.
        if (EDIT_ITEM.equals(name)) {
            setEditMode(!mEditMode);
            return;
        }
        // The add tile is reported but never becomes the selection.
        if (!ADD_ITEM.equals(name)) {
            refresh(name);
        }
        if (mCallBack != null) {
            mCallBack.iconSelected(name);
        }
    }

    /**
     * The caller deletes the file and its own list entry; the tile goes from this grid. A deleted
     * selection falls back to "no logo".
     */
    private void removeItem(String name) {
        // Only the first tile with this name is removed; if none matches, the list is left as it
        // is.
        if (mCallBack != null) {
            mCallBack.removeString(name);
        }
        for (int i = 0; i < mCustomInfos.size(); i++) {
            if (name.equals(mCustomInfos.get(i).nameString)) {
                mCustomInfos.remove(i);
                break;
            }
        }
        mImages.remove(name);
        mAdapter.notifyDataSetChanged();
        // The callback gets reset and then iconSelected("") so the caller also falls back to "no
        // logo".
        if (name.equals(mSelected)) {
            refresh("");
            if (mCallBack != null) {
                mCallBack.reset();
                mCallBack.iconSelected("");
            }
        }
    }

    public class IconAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mIsDefault ? mNames.size() : mCustomInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return getName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so every child below is set on every call, in both branches, or
            // a reused tile would keep the old image, badge or listener.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.iconselect_item, parent, false);
            }
            final String name = getName(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iconselect_image);
            TextView noneTextView = (TextView) convertView.findViewById(R.id.iconselect_none);
            ImageView deleteView = (ImageView) convertView.findViewById(R.id.iconselect_delete);
            if (TextUtils.isEmpty(name)) {
                imageView.setImageBitmap(null);
                noneTextView.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageBitmap(getImage(name));
                noneTextView.setVisibility(View.GONE);
            }
            // A selected tile gets a translucent colour, the others a transparent background.
            convertView.setBackgroundColor(name.equals(mSelected) ? 0x6633b5e5 : Color.TRANSPARENT);
            if (mEditMode && isStoredPicture(name)) {
                deleteView.setVisibility(View.VISIBLE);
                // The listener captures this tile's name; setting it to null in the other branch
                // stops a recycled view from deleting a tile it no longer shows.
                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(name);
                    }
                });
            } else {
                deleteView.setVisibility(View.GONE);
                deleteView.setOnClickListener(null);
            }
            return convertView;
        }
    }
}
