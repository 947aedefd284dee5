/*
 * Lets the user pick an image from a gallery or file picker, or take one with the camera, then
 * sends it through the platform crop action and returns a 104x104 bitmap to the caller under
 * RESULT_PHOTO. onCreate builds a full-screen translucent backdrop with a centred panel and a
 * two-row list. onItemClick starts a picker or the camera, and onActivityResult passes that result
 * to cropPhoto or cropCameraImg. The crop result comes back to onActivityResult, which sets
 * RESULT_OK and finishes. mArrayList is shared by onCreate, onItemClick's row order and the
 * adapter.
 */
package com.pridelin.barcode.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.barcode.BaseActivity;
import com.pridelin.barcode.R;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.UrlGet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageSelectDialog extends BaseActivity implements
		OnItemClickListener {

	/**
	 * Row data for the source list; getView shows only nameString.
	 */
	public class SelectInfo {
		public int imageId;
		public String nameString;
	}

	public final static int REQUEST_PHOTO = 0x89;
	public final static String RESULT_PHOTO = "request_photo";

	/**
	 * The camera thumbnail is written here as PNG data when the camera returns a bitmap instead of
	 * a URI, and the file is then handed to the crop action.
	 */
	public final String CAMERA_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "pridelin" + File.separator + "camera.jpg";  

	public ListView mListView;
	public ArrayList<SelectInfo> mArrayList;
	public Activity mContext;
	/**
	 * Request codes for the three child activities; onActivityResult switches on them, so they
	 * must stay distinct.
	 */
	public static final int RESULT_GETPHOTOBYCAMERA = 134;
	public static final int RESULT_GETPHOTOBYNATIVE = 135;
	public static final int RESULT_CROPPHOTO = 136;

	/**
	 * The caller's onActivityResult receives RESULT_OK with a Bitmap extra under RESULT_PHOTO, or
	 * RESULT_CANCELED.
	 */
	public static void launch(Activity context, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(context, ImageSelectDialog.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preset to cancelled, so leaving before a successful crop reports no photo.
		setResult(RESULT_CANCELED);
		mContext = this;

		// Window features must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final View view = LayoutInflater.from(this).inflate(
				R.layout.imageselectdialog, null);
		
		Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = dis.getWidth();
		int height = dis.getHeight();
		// Uses the shorter screen side so the panel fits in either orientation; for example,
		// 1080x1920 gives 1080, and twice the padding is taken off below.
		width = width > height ? height : width;
		
		// This wrapper fills the screen with translucent black and centres the inflated panel
		// inside it.
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(0x99000000);
		
		ll.setGravity(Gravity.CENTER);
		
		int padding = getResources().getDimensionPixelOffset(R.dimen.capture_setting_padding);
		ll.addView(view, new ViewGroup.LayoutParams(width -padding*2 , LayoutParams.WRAP_CONTENT));
		
		setContentView(ll);

		mListView = (ListView) findViewById(R.id.imageselet_listview);
		mListView.setOnItemClickListener(this);

		// Row order matters: onItemClick maps position 0 to the local picker and position 1 to the
		// camera.
		mArrayList = new ArrayList<SelectInfo>();
		SelectInfo info1 = new SelectInfo();
		info1.imageId = R.drawable.aabg_blue_endpage;
		info1.nameString = getString(R.string.nativefrom);
		mArrayList.add(info1);

		SelectInfo info2 = new SelectInfo();
		info2.imageId = R.drawable.addicon_tabselect_btn;
		info2.nameString = getString(R.string.camera);
		mArrayList.add(info2);

		mListView.setAdapter(new SelectTypeAdapter(this));
		
		// A tap outside the panel closes the dialog. Event coordinates are relative to ll, and
		// getHitRect gives the panel's bounds in that same parent, so they compare directly.
		// Returning true consumes every touch.
		ll.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					
					 Rect frame = new Rect();
					 view.getHitRect(frame);
					 
					 if(!frame.contains(x, y)) {
						 finish();
					 }
				}
				
				return true;
			}
		});
		
		((Button)findViewById(R.id.imgselect_cancel)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order in which rows were added in onCreate.
		if (position == 0) {
			setResult(RESULT_CANCELED);
			doSelectImageFromLocal();
		} else if (position == 1) {
			doTakePhoto();
		}
	}
	
	/**
	 * No output file is given, so the camera app returns either a data URI or a small bitmap in
	 * the "data" extra; onActivityResult handles both. With no camera app, a toast is shown and
	 * the dialog stays open.
	 */
	public void doTakePhoto() { 
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, RESULT_GETPHOTOBYCAMERA);
		} catch (ActivityNotFoundException e) { 
			Toast.makeText(mContext, getString(R.string.not_found_camera), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	private void doSelectImageFromLocal() { 
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		Intent wrapperIntent = Intent.createChooser(intent,
				getString(R.string.choose_image));
		try {
			startActivityForResult(wrapperIntent, RESULT_GETPHOTOBYNATIVE);
		} catch (Exception e1) { 
			Toast.makeText(mContext, getString(R.string.not_found_app),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Null URIs are ignored. file: URIs go to cropCameraImg, which also asks for JPEG output;
	 * other schemes, such as content:, are cropped here. Both ask for a square 104x104 result.
	 */
	public void cropPhoto(Uri uri) {
		 
		if(uri == null) {
			return;
		}
		
		String str = uri.toString();
		if(str.startsWith("file"))  {
			cropCameraImg(uri);
			return;
		}
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("outputX", 104);
		intent.putExtra("outputY", 104);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);// 去除人脸检测
		// return-data makes the crop app put the bitmap in the result extras, which the
		// RESULT_CROPPHOTO branch reads under "data".
		intent.putExtra("return-data", true);
		try {
			// mContext is this activity, so the crop result returns to onActivityResult here.
			mContext.startActivityForResult(intent, RESULT_CROPPHOTO);
		} catch (Exception e) {
			Toast.makeText(mContext, getString(R.string.not_found_crop),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void cropCameraImg(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("outputX", 104);// 输出图片大小
		intent.putExtra("outputY", 104);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);// 去除人脸检测
		intent.putExtra("return-data", true);
		try {
			mContext.startActivityForResult(intent, RESULT_CROPPHOTO);
		} catch (Exception e) {
			Toast.makeText(mContext, getString(R.string.not_found_crop),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results from any child are ignored, leaving the dialog open with its current
		// result.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case RESULT_GETPHOTOBYCAMERA:
				if(data == null) {
					return;
				}
				// Some camera apps return a URI. Otherwise the thumbnail in the extras is saved to
				// CAMERA_PATH so the crop action can read it as a file.
				if (data.getData() != null) {
					Debugs.e("star", "camera uri" + data.getDataString());
					cropCameraImg(data.getData());
				} else {
					// Without external storage, the thumbnail is dropped and the dialog stays
					// open.
					if (UrlGet.hasSdcard(mContext)) {
						Bundle bundle = data.getExtras();
						Bitmap bitmap = null;
						if (bundle != null) {
							bitmap = (Bitmap) bundle.get("data");
						}
						if (bitmap != null) {
							File f = new File(CAMERA_PATH);
							// Creates the folder on first use; FileOutputStream would fail if it
							// were missing.
							if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}
							try {
								FileOutputStream fos = new FileOutputStream(
										CAMERA_PATH);
								// PNG is lossless, so the quality argument of 100 has no effect.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100,
										fos);
								fos.close();
								// The crop starts only after the stream is closed, so the file is
								// complete when read.
								cropCameraImg(Uri.fromFile(f));
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}
					}
				}
				break;
			// A gallery pick comes back as a URI, and its scheme decides which crop request
			// cropPhoto uses.
			case RESULT_GETPHOTOBYNATIVE: { 
				Uri uri = data.getData();
				if(uri != null) { 
					cropPhoto(uri);
				}
				break;
			}

			// With no data or no bitmap the dialog closes with whatever result was set earlier.
			case RESULT_CROPPHOTO: {
				if(data == null) {
					finish();
					return;
				}
				Bundle extras = data.getExtras(); 
				Bitmap photo = null;
				photo = extras == null ? null : extras.getParcelable("data"); 
				if(photo == null) {
					finish();
					return;
				}
				
				int width = photo.getWidth();
				int height = photo.getHeight();
				
				// The crop app may ignore outputX and outputY, so any other size is rescaled; for
				// example, a 300x300 crop becomes 104x104.
				if(width != 104 || height != 104)
				{
					Debugs.e("star", "scale aaaaaaaaaaaa to target size");
					photo = UrlGet.scaleBitmap(photo, 104, 104);
				}
				
				// If photo is null here, the RESULT_CANCELED set in onCreate is kept.
				if (photo != null) {
					Debugs.e("star", "photo is not null");
					Intent intent = new Intent();
					// The bitmap travels as a Parcelable extra, and the fixed 104x104 size keeps
					// the result intent small.
					intent.putExtra(RESULT_PHOTO, photo);  
					setResult(RESULT_OK, intent);
				}
				finish();
				break;
			}
			}
		}
	}

	/**
	 * Holds the label view in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView nameTextView;
	}

	/**
	 * Reads mArrayList from the enclosing activity, so the list must be filled before setAdapter
	 * is called.
	 */
	public class SelectTypeAdapter extends BaseAdapter {
		public LayoutInflater cInflater;
		public Context cContext;

		public SelectTypeAdapter(Context context) {
			this.cContext = context;
			cInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public SelectInfo getItem(int pos) {
			return mArrayList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// A row's position doubles as its id.
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row is inflated; otherwise the holder stored in its
			// tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = cInflater.inflate(R.layout.imagselectdialog_item,
						parent, false);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.imageSelect_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			SelectInfo info = getItem(position);

			holder.nameTextView.setText(info.nameString);

			return convertView;
		}
	}
}
