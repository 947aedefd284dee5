/*
 * Lets the user pick one installed application and returns its package string to the caller as the
 * activity result. The onCreate chain runs loadLayout, then findView, then bindView. It picks the
 * layout for the current orientation, wires the views, and either reuses the list kept across a
 * configuration change or starts InstalledAsync. That task reads the installed apps in the
 * background and sorts them newest first by their time field. On the UI thread it stores the list
 * in mArrayList and gives it to the adapter. The retained-instance hook and onItemClick share that
 * same list.
 */
package com.pridelin.barcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;
import com.pridelin.barcode.member.NativeInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppListActivity extends BaseActivity implements
        android.widget.AdapterView.OnItemClickListener, OnClickListener {

	/**
	 * Key of the result extra that carries the chosen app's packString.
	 */
	public static final String EXTRA_APP = "extra_app";
	private LinearLayout mBackButton;
	private ProgressBar mProgressBar;
	private Context mContext;
	private ListView mListView;
	private AppAdpter adapter;

	/**
	 * Stays null until InstalledAsync finishes or a retained list is restored; while it is null,
	 * row taps are ignored.
	 */
	private ArrayList<NativeInfo> mArrayList;
	private final static String TAG = AppListActivity.class.getSimpleName();

	/**
	 * The caller gets RESULT_OK with EXTRA_APP after a row tap, or RESULT_CANCELED if the screen
	 * closes any other way.
	 */
	public static void launch(Activity context, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(context, AppListActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		loadLayout();
		// Canceled is the default result, so the back button or system back returns no app; only
		// onItemClick replaces it.
		setResult(RESULT_CANCELED);
	}

	/**
	 * load different layout
	 */
	private void loadLayout() {
		// Portrait and undefined orientations both use the portrait layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.applistactivity_land);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.applistactivity);
		} else {
			setContentView(R.layout.applistactivity);
		}
		findView();
	}

	/**
	 * find the view from the xml
	 */
	private void findView() {
		mListView = (ListView) findViewById(R.id.app_list);
		// progress
		mProgressBar = (ProgressBar) findViewById(R.id.add_progress);
		mBackButton = (LinearLayout) findViewById(R.id.applist_back);
		// bindView must run after the lookups above, because it sets listeners on those views.
		bindView();
	}

	@SuppressLint("NewApi")
	private void bindView() {
		adapter = new AppAdpter(mContext);
		mListView.setOnItemClickListener(this);
		mBackButton.setOnClickListener(this);
		/** reload data when the screen's direction has changed **/
		if (getLastCustomNonConfigurationInstance() != null) {
			Debugs.e("star", "change scrren");
			// This is the list returned by onRetainCustomNonConfigurationInstance. If the screen
			// rotated before loading finished, that list was null and the else branch loads again.
			mArrayList = (ArrayList<NativeInfo>) getLastCustomNonConfigurationInstance();
			adapter.setData(mArrayList);
			mListView.setAdapter(adapter);
		} else {
			Debugs.e("star", "11111change scrren");
			// get all install app from the phone.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new InstalledAsync().execute("");
			} else {
				// From Honeycomb on, execute() runs tasks one at a time, so the thread-pool
				// executor is named explicitly to avoid waiting behind other AsyncTasks.
				new InstalledAsync().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		}

	}

	/**
	 * get All installed app from the phone.
	 */
	private class InstalledAsync extends
			AsyncTask<String, Integer, ArrayList<NativeInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<NativeInfo> doInBackground(String... params) {
			/*
			 * 按照安装时间对安装应用进行排序，最近安装的在前
			 */
			ArrayList<NativeInfo> apps = UrlGet.getInstalledApp(mContext);
			// Sorts newest first: entries with times 100, 300 and 200 come out as 300, 200, 100.
			Collections.sort(apps, sDisplayTimeComparator);
			return apps;
		}

		@Override
		protected void onPostExecute(ArrayList<NativeInfo> result) {
			super.onPostExecute(result);
			// A null result keeps any earlier list, but the progress bar is hidden either way.
			if (result != null) {
				mArrayList = result;
				adapter.setData(result);
				mListView.setAdapter(adapter);
			}
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public ArrayList<NativeInfo> onRetainCustomNonConfigurationInstance() {
		// Hands the loaded list, or null if loading has not finished, to bindView after a
		// configuration change.
		return mArrayList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mArrayList != null) {
			Intent intent = new Intent();
			// The position indexes mArrayList directly; this matches the rows because the adapter
			// was given the same list.
			intent.putExtra(EXTRA_APP, mArrayList.get(position).packString);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * adapter to show all installed applications in this phone.
	 * 
	 */
	class AppAdpter extends BaseAdapter {

		private Context context;
		private ArrayList<NativeInfo> data;
		private LayoutInflater inflater;

		public AppAdpter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setData(ArrayList<NativeInfo> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// setAdapter is only called after setData, so data is set whenever the list asks for
			// the count.
			return data.size();
		}

		@Override
		public NativeInfo getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view to reuse. The child views are
			// cached in a ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.apptype_item, parent,
						false);
				holder = new ViewHolder();
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.apptype_item);
				holder.iconImageView = (ImageView) convertView
						.findViewById(R.id.apptype_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NativeInfo info = getItem(position);
			holder.nameTextView.setText(info.nameString);
			holder.iconImageView.setImageDrawable(info.iconDrawable);
			return convertView;
		}

		class ViewHolder {
			TextView nameTextView;
			ImageView iconImageView;
		}
	}

	/**
	 * Orders entries by descending time.
	 */
	private final Comparator<NativeInfo> sDisplayTimeComparator = new TimeComparator();

	private static class TimeComparator implements Comparator<NativeInfo> {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(NativeInfo object1, NativeInfo object2) {
			// A larger time sorts first; equal times return 0, and because Collections.sort is
			// stable they keep their fetched order.
			if (object1.time > object2.time) {
				return -1;
			} else if (object1.time == object2.time) {
				return 0;
			} else if (object1.time < object2.time) {
				return 1;
			} else {
				return collator.compare(Long.valueOf(object1.time),
						Long.valueOf(object2.time));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if (v.getId() == R.id.applist_back) {
			finish();
		}
	}
}
