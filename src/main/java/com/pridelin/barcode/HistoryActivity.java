/*
 * The screen fills a HistoryAdapter from DbFun. It reloads from the database on creation and
 * whenever a detail or editor screen it launched returns RESULT_OK. The adapter reports each
 * change in the check count through onCheckChange, which relabels the select-all button and
 * enables or disables delete and total price. Deleting removes each checked record by its id and
 * then reloads, which also drops the old check positions. The bottom-menu entries start the
 * scanner, discover or settings screen and finish this one, so switching tabs does not stack
 * history screens.
 */
package com.pridelin.barcode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.barcode.adapter.HistoryAdapter;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.dialog.CtrlDialog;
import com.pridelin.barcode.member.BarInfo;
import com.pridelin.barcode.ui.detail.DetailActivity;
import com.pridelin.barcode.ui.discover.DiscoverActivity_;
import com.pridelin.barcode.ui.set.SettingActivity_;

import java.util.ArrayList;

/**
 * The history tab: every record, newest first. Checked rows can be deleted or shown as a total
 * price list.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, HistoryAdapter.OnCheckChangeListener {

    public static final String EXTRA_SHARE_INFO = "extra_share_info";
    /**
     * Both request codes are handled the same way in onActivityResult, which reloads on any
     * RESULT_OK without looking at the code.
     */
    private static final int REQUEST_DETAIL = 100;
    private static final int REQUEST_ADD = 101;

    public Activity mContext;
    public DbFun mDbFun;
    public ListView mListView;
    public HistoryAdapter mAdapter;
    public Button mSelectAllButton;
    public Button mDeleteButton;
    public Button mTotalPriceButton;

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Lands on the history after a record is saved and opens that record's detail with its code
     * picture. CLEAR_TOP drops an older history, and the editor above it, from the back stack.
     */
    public static void launchShareMode(Activity activity, BarInfo info) {
        Intent intent = new Intent();
        intent.setClass(activity, HistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SHARE_INFO, info);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created before the views, since loadData at the end of onCreate queries it.
        mDbFun = new DbFun(mContext);
        setContentView(R.layout.historyactivity);
        findView();
        // The list is filled before a share-mode detail is opened, so it already shows the new
        // record when the user comes back.
        loadData();
        // Only on the first creation, so a recreated history does not open the detail again.
        BarInfo info = getIntent().getParcelableExtra(EXTRA_SHARE_INFO);
        if (info != null && savedInstanceState == null) {
            // true marks this share-mode open; a tap on a row passes false.
            DetailActivity.launch(mContext, info, REQUEST_DETAIL, true);
        }
    }

    private void findView() {
        mListView = (ListView) findViewById(R.id.history_list);
        mSelectAllButton = (Button) findViewById(R.id.history_selectall);
        mDeleteButton = (Button) findViewById(R.id.history_delete);
        mTotalPriceButton = (Button) findViewById(R.id.history_totalprice);

        mAdapter = new HistoryAdapter(mContext);
        mAdapter.setCheckChangeListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        findViewById(R.id.history_add).setOnClickListener(this);
        mSelectAllButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mTotalPriceButton.setOnClickListener(this);
        // The three other tabs of the shared bottom menu are routed through this activity's
        // onClick.
        findViewById(R.id.llMainVibrator).setOnClickListener(this);
        findViewById(R.id.llMainDiscover).setOnClickListener(this);
        findViewById(R.id.llMainSet).setOnClickListener(this);
        // Highlights this tab's label, the tab's second child, in the shared bottom menu.
        LinearLayout llMainHistory = (LinearLayout) findViewById(R.id.llMainHistory);
        ((TextView) llMainHistory.getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_text_selected));
    }

    /**
     * Reloads every record. The checks are positions, so they are cleared with it.
     */
    private void loadData() {
        mAdapter.setData(mDbFun.selectAll(null));
        mAdapter.clearChecked();
        // Called after clearChecked, so the count it reports is the emptied one.
        mAdapter.updateCount();
    }

    @Override
    public void onCheckChange(int checkCount) {
        // The count > 0 test keeps an empty list, where 0 equals 0, from showing "select none".
        // For example, 3 rows with 3 checked shows "select none", while 2 of 3 checked shows
        // "select all".
        if (checkCount > 0 && checkCount == mAdapter.getCount()) {
            mSelectAllButton.setText(getString(R.string.history_select_none));
        } else {
            mSelectAllButton.setText(getString(R.string.history_select_all));
        }
        // Delete and total price both work on the checked rows, so they are off while none is
        // checked.
        mDeleteButton.setEnabled(checkCount > 0);
        mTotalPriceButton.setEnabled(checkCount > 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // false marks an ordinary open from the list, as opposed to the share-mode launch in
        // onCreate.
        DetailActivity.launch(mContext, mAdapter.getItem(position), REQUEST_DETAIL, false);
    }

    /**
     * The checked records in list order.
     */
    private ArrayList<BarInfo> getCheckedItems() {
        ArrayList<BarInfo> list = new ArrayList<BarInfo>();
        // Walks positions in order and keeps those in the adapter's check index, so the result
        // follows list order, not the order in which rows were checked.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getCheckIndex().contains(i)) {
                list.add(mAdapter.getItem(i));
            }
        }
        return list;
    }

    private void showDeleteDlg() {
        CtrlDialog.Builder dialog = new CtrlDialog.Builder(this);
        dialog.setTitle(getString(R.string.delete_tips))
                .setMessage(getString(R.string.history_delete_content))
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // All checked records are gathered before any delete. loadData
                                // afterwards replaces the adapter data and clears the check
                                // positions, which would no longer match once rows shift.
                                for (BarInfo info : getCheckedItems()) {
                                    mDbFun.deleteItem(info.id);
                                }
                                loadData();
                                Toast.makeText(mContext, getString(R.string.delete_suceess),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
        dialog.create().show();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.history_add:
                // No BarInfo: the editor opens in its new-record mode.
                Add1HistoryActivity.launch(mContext, null, REQUEST_ADD);
                break;
            case R.id.history_selectall:
                // Same rule as onCheckChange: only when every row of a non-empty list is checked
                // does the button clear the checks; otherwise it checks them all.
                if (mAdapter.getCount() > 0 && mAdapter.getCheckCount() == mAdapter.getCount()) {
                    mAdapter.clearChecked();
                    // updateCount follows clearChecked here as it does in loadData.
                    mAdapter.updateCount();
                } else {
                    mAdapter.selectAll();
                }
                break;
            case R.id.history_delete:
                showDeleteDlg();
                break;
            case R.id.history_totalprice:
                // Passes the checked records in list order.
                TotalPriceActivity.launch(mContext, getCheckedItems());
                break;
            case R.id.llMainVibrator:
                // Each tab switch finishes this activity, so going back does not return to a stale
                // history screen.
                CaptureActivityNew.launch(this);
                finish();
                break;
            case R.id.llMainDiscover:
                intent = new Intent();
                intent.setClass(this, DiscoverActivity_.class);
                startActivity(intent);
                // A zero animation makes the tab switch look like an in-place change.
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.llMainSet:
                intent = new Intent();
                intent.setClass(this, SettingActivity_.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from the detail or the add screen reloads the list. A cancelled return
        // keeps the current checks.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }
}
