/*
 * Provides a shared base for fragment-hosting screens that have a title bar. In onCreate the
 * subclass first builds its layout through initView. The base then finds the title text, the right
 * text and the left and right images, and points their clicks at one listener that hands each view
 * to hanldeOnclik. Finally it calls updateTitleInfo to fill them. Helpers for launching screens,
 * showing a fixed short toast and showing a progress dialog sit beside this flow.
 */
package com.galdarix.clothes.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galdarix.clothes.R;
import com.galdarix.clothes.dialog.CustomProgressDialog;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.ToastUtils;

public abstract class  BaseFragmentActivity extends FragmentActivity {
	public ToastUtils toast;
	public CustomProgressDialog progressDialog;
	public SharedPreferencesUtil sp;
	public Gson gson;
	public TextView txtTitle, txtRight;
	public ImageView imageLeft, imageRight;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toast = new ToastUtils();
		// The layout set here must contain iv_right, iv_left, tv_title and tv_right, because the
		// lookups below run after it and setClickListener calls a method on each view found.
		initView();
		gson = new Gson();
		sp=new SharedPreferencesUtil(getBaseContext());
		imageRight = (ImageView) findViewById(R.id.iv_right);
		imageLeft = (ImageView) findViewById(R.id.iv_left);
		txtTitle = (TextView) findViewById(R.id.tv_title);
		txtRight = (TextView) findViewById(R.id.tv_right);
		setClickListener(txtRight);
		setClickListener(imageRight);
		setClickListener(imageLeft);
		updateTitleInfo();
		
	}

	/**
	 * One listener serves every title-bar view, so hanldeOnclik must tell the views apart by the
	 * View it receives.
	 */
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
		// NEW_TASK lets the launch work from a non-Activity context such as the base context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startContext.startActivity(intent);
	}
	
	public void construction(){
		Toast.makeText(getBaseContext(), "建设中", Toast.LENGTH_SHORT).show();
	}
	public void showProgressDialog(){
		if(progressDialog==null){
			progressDialog = CustomProgressDialog.createDialog(BaseFragmentActivity.this);
		}
		progressDialog.show();
	}
	public void dismissProgressDialog(){
		try {
			if(progressDialog!=null){
				progressDialog.dismiss();
				// Clearing the field makes the next showProgressDialog build a fresh dialog.
				progressDialog=null;
			}
		} catch (Exception e) {
		//忽略关闭失败
		}
	}
}
