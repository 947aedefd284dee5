/*
 * Abstract base for the input managers of an add-record screen: it keeps the hosting activity and
 * acts as a TextWatcher, so any text edit sets a change flag that isChange reports, and it shows
 * toasts that follow the app's screen orientation. Subclasses register themselves as the watcher
 * and supply view lookup, visibility, value restore and saving.
 */
package com.pridelin.barcode.addqrcode;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.pridelin.barcode.MyApplication;
import com.pridelin.barcode.ctrl.Debugs;
import com.pridelin.barcode.ctrl.RotateLayout;
import com.pridelin.barcode.db.DbFun;
import com.pridelin.barcode.member.BarInfo;

public abstract class BaseTypeManage implements TextWatcher{
	
	public Activity mContext;
	
	/**
	 * Starts false and becomes true on the first text change after a subclass attaches this
	 * watcher.
	 */
	public boolean mbChange = false;
	
	/**
	 * Lets subclasses attach the watcher only once.
	 */
	public boolean mHasAddListener = false;
	
	public MyApplication myApplication;
	public Toast mToast;
	
	
	public BaseTypeManage(Activity context){
		this.mContext = context;
		myApplication = MyApplication.getInstance();
	}
	
	/**
	 * 查找内容是否更改过
	 * @return
	 */
	public boolean isChange(){
		return mbChange;
	}

	@Override
	public void afterTextChanged(Editable s) {}


	public abstract void removeTextWatchListener();
	
	public abstract void addTextWatchListener();

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Debugs.e("star","textchange");
		mbChange = true;
	}
	
	public void showOriToast(String message){
		
		// Cancelling the earlier toast lets the new message replace it at once instead of queueing
		// behind it.
		if(mToast!=null){
			mToast.cancel();
		}
		Debugs.e("showOriToast",myApplication.getCurrentScrrenOrientation()+"|1");
		// In ORIENTATION_VIRICAL, the toast is wrapped in a RotateLayout turned 90
		// degrees and placed right-centre, 100 px from the edge.
		if(myApplication.getCurrentScrrenOrientation()==MyApplication.ORIENTATION_VIRICAL){
			mToast=Toast.makeText(mContext, message,Toast.LENGTH_SHORT);
			View v=mToast.getView();
			RotateLayout rot=new RotateLayout(mContext, v);
			rot.setAngle(90);
			mToast.setView(rot);  
			mToast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 100, 0); 
	        mToast.show();
		 }else{
		        
			 
				mToast=Toast.makeText(mContext, message, Toast.LENGTH_SHORT); 
		        mToast.show();
			
		 }
	}
	
	public abstract BarInfo saveResult(DbFun dbFun,BarInfo barInfo);

	public abstract void findView();

	/**
	 * 返回当前展示的值
	 * @return
	 */
	public abstract String getValue();
	
	public abstract void setVisiable(boolean visiable);
	
	/**恢复数据 */
	public abstract void restoreValue(String value);
}
