/*
 * Plays the same title-bar role as the fragment base, but on a plain Activity and in the same
 * order: the layout comes from initView, then the title-bar lookups and one shared click listener,
 * then updateTitleInfo. It adds an HttpHelper field, a check for any connected network, and a
 * launcher that opens UnityPlayerNativeActivity for a goods id.
 */
package com.galdarix.clothes.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdarix.clothes.R;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.ToastUtils;
import com.evbelia.productname.UnityPlayerNativeActivity;

public abstract class  BaseTitleBarActivity extends Activity {
	public ToastUtils toast;
	
	public CustomProgressDialog progressDialog;
	
	public SharedPreferencesUtil sp;
	  
	public TextView txtTitle, txtRight;									//顶部titileBar
	public ImageView imageLeft, imageRight;								//顶部titileBar
	public HttpHelper helper;
	public Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		toast = new ToastUtils();
		// sp is created before initView here, so initView may read preferences, while gson and the
		// title-bar views are still null at that point.
		sp=new SharedPreferencesUtil(getBaseContext());
		initView();
		gson = new Gson();
		imageRight = (ImageView) findViewById(R.id.iv_right);
		imageLeft = (ImageView) findViewById(R.id.iv_left);
		txtTitle = (TextView) findViewById(R.id.tv_title);
		txtRight = (TextView) findViewById(R.id.tv_right);
		setClickListener(txtRight);
		setClickListener(imageRight);
		setClickListener(imageLeft);
		updateTitleInfo();
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hanldeOnclik(v);
		}
	};
	private void setClickListener(View v) {
		v.setOnClickListener(mListener);
	}

	
	protected abstract void updateTitleInfo();
	protected abstract void hanldeOnclik(View v);
	protected abstract void initView();
	public void startActivity(Context startContext,Class<?> enterView){
		Intent intent=new Intent();
		intent.setClass(startContext, enterView);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startContext.startActivity(intent);
	}
	
	public void construction(){
		Toast.makeText(getBaseContext(), "建设中", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 试家界面
	 * @param goods_id 商品 id
	 */
	public void openTryHome(String goods_id){
		// The target activity receives three string extras under the keys key, secret and
		// goods_id, and goods_id is passed through as given, so a null stays null.
		Intent intent =new Intent(this, UnityPlayerNativeActivity.class);
        intent.putExtra("key","YOUR_APP_KEY");
        intent.putExtra("secret", "YOUR_APP_SECRET");
        intent.putExtra("goods_id", goods_id);
        // This is the one-argument Activity.startActivity, not the two-argument helper above, so
        // no NEW_TASK flag is added.
        startActivity(intent);
	}
	
	
	
	/**
	 * The dialog is built once and reused until dismissProgressDialog clears it.
	 */
	public void showProgressDialog(){
		if(progressDialog==null){
			progressDialog = CustomProgressDialog.createDialog(BaseTitleBarActivity.this);
		}
		progressDialog.show();
	}
	
	/**
	 * Returns true at the first network that reports CONNECTED. A missing ConnectivityManager, a
	 * null array or no connected entry all give false.
	 */
	public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	
	public void dismissProgressDialog(){
		try {
			if(progressDialog!=null){
				progressDialog.dismiss();
				// Dropping the reference means the next show creates a fresh dialog, and any
				// exception from dismiss is swallowed.
				progressDialog=null;
			}
		} catch (Exception e) {
		//忽略关闭失败
		}
	}
}
