/*
 * Lists the garments of a saved outfit taken from the intent's "detail" extra, one row each, and
 * lets the user tick rows for deletion. Each checkbox writes its state into its item's isCheck
 * flag, and myClick reads those flags to choose between deleting the whole favorite and deleting
 * only some items. The handler parses the server reply. A whole deletion broadcasts the id and
 * closes the screen. A partial one removes the ticked items from the model, redraws, and sets
 * isUpdate so that closing or Back later broadcasts an update.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.model.CollocationCreateModel;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.Message;
import com.galdarix.clothes.utl.HttpHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionDetailsActivity extends BaseTitleBarActivity {
	/**
	 * Container that showInfo fills with one inflated row per garment.
	 */
	private LinearLayout linearClothDetails; // 添加item
	private CollocationCreateModel model;
	public static final int COLLOCATION_UPDATE_SU = 1001;
	public static final int COLLOCATION_DELETE_SU = 1003;
	public static final int COLLOCATION_DELETE_ERROR = 1004;

	private HttpHelper httpHelper;
	/**
	 * Filled in myClick and read by the handler, so it always holds the ids from the most recent
	 * delete request.
	 */
	private List<String> deleteId;//要删除的衣服id集合
	/**
	 * Set only after a successful partial delete; closing or pressing Back sends the update
	 * broadcast only when this is true.
	 */
	private boolean isUpdate;//搭配是否有改动

	@Override
	protected void initView() {
		setContentView(R.layout.activity_collection_details);
		httpHelper = new HttpHelper(getBaseContext(), handler);
		linearClothDetails = (LinearLayout) findViewById(R.id.linear_my_cloth_details);

		// The "detail" extra must be present and be a CollocationCreateModel, or initView fails
		// here.
		model = (CollocationCreateModel) getIntent().getExtras()
				.getSerializable("detail");

		showInfo();
	}

	private void showInfo() {
		// Clearing first lets showInfo run again after a partial delete without duplicating rows.
		linearClothDetails.removeAllViews();
		for (int i = 0; i < model.getGoodsList().size(); i++) {
			View view = LayoutInflater.from(getBaseContext()).inflate(
					R.layout.item_cloth_details, null);
			ImageView imageClothPic = (ImageView) view
					.findViewById(R.id.image_cloth_pic);
			ImageView imageIs3d = (ImageView) view.findViewById(R.id.image_is_3d );
			// Only the exact string "1" shows the 3D badge; null or any other value hides it.
			if(model.getGoodsList().get( i ).is3DCloth != null  && model.getGoodsList().get( i ).is3DCloth.equals( "1" ) ){
				imageIs3d.setVisibility( View.VISIBLE );
			}else{
				imageIs3d.setVisibility( View.GONE );
			}
			TextView txtName = (TextView) view.findViewById(R.id.txt_name);
			TextView txtStyle = (TextView) view.findViewById(R.id.txt_style);
			TextView txtMaterial = (TextView) view
					.findViewById(R.id.txt_material);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_delete);

			HttpHelper.setImage(imageClothPic, model.getGoodsList().get(i).res_pic,
					this);
			txtName.setText(""+model.getGoodsList().get(i).goods_title);
			txtStyle.setText("款式："+model.getGoodsList().get(i).goods_type);
			//判断是否为null
			if(model.getGoodsList().get(i).brand_name != null && !model.getGoodsList().get(i).brand_name.equals( "" )&& !model.getGoodsList().get(i).brand_name.equals( "null" ) ){
				txtMaterial.setText("材质："+model.getGoodsList().get(i).brand_name);
			}else{
				txtMaterial.setText("材质：无");
			}
			checkBox.setVisibility(View.VISIBLE);
			// The box is unchecked before its listener is attached, so no callback fires here; the
			// item's isCheck flag itself is not reset.
			checkBox.setChecked(false);
			// Copied into a final local so the listener updates the item for its own row.
			final int index = i;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					Log.e("CollectionDetails", "arg1="+arg1);
					model.getGoodsList().get( index ).isCheck  = arg1;

				}
			});

			linearClothDetails.addView(view);

		}
	}
	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.image_close_selector);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.my_collection);
		txtRight.setVisibility( View.GONE );

	}

	@Override
	protected void hanldeOnclik(View v) {
		// Before finishing, a changed outfit is announced so other screens can reload it.
		if (v == imageLeft) {
			if(isUpdate){
				Intent intent = new Intent("com.galdarix.clothes.update.collection");
				sendBroadcast(intent);
			}

			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Fires once per Back press (ACTION_DOWN only); super still handles the key, which
		// normally finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN && isUpdate){
			Intent intent = new Intent("com.galdarix.clothes.update.collection");
			sendBroadcast(intent);
		}
		return super.onKeyDown( keyCode, event );
	}
	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.btn_delete:
			deleteId=new ArrayList<String>();
			int chooseSize=0;
			// Builds a comma-joined list of the unchecked ids, while checked ids go to deleteId.
			// For example, A unchecked, B checked, C unchecked gives "A,C," here and [B] in
			// deleteId.
			StringBuffer sb=new StringBuffer("");
			int size=model.getGoodsList().size();
			for(int i=0;i<size;i++){
				if(model.getGoodsList().get(i).isCheck==false){
					sb.append(""+model.getGoodsList().get(i).goods_id).append(",");
					chooseSize++;
				}else{
					deleteId.add(model.getGoodsList().get(i).goods_id);
				}
			}
			Map<String, String> params=new HashMap<String, String>();
			//判断是否全部删除
			if(sb.toString().equals("")){
				params.put("favoriteid", ""+model.getCollocationId());
				httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/favorite/delete", params,COLLOCATION_DELETE_SU, COLLOCATION_DELETE_ERROR);
			}else{
				// If no item is ticked, all are in the builder, so the user is asked to choose and
				// no request is sent.
				if(chooseSize==size){
					toast.showToast("请选择要删除的衣服", getBaseContext());
					return;
				}
				// Drops the trailing comma, turning "A,C," into "A,C".
				String updateIds = sb.toString().substring(0, sb.length()-1);
				params.put("favoriteid", ""+model.getCollocationId());
				params.put("clothesid", updateIds);
				httpHelper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/favorite/delitem", params,COLLOCATION_UPDATE_SU, COLLOCATION_DELETE_ERROR);
			}

			showProgressDialog();
			break;
		case R.id.btn_test_cloth:
			int goodSsize=model.getGoodsList().size();
			// With no garments there is nothing to try on.
			if(goodSsize==0){
				return;
			}else{
				StringBuffer goodSsb=new StringBuffer();
				for(int i=0;i<goodSsize;i++){
					goodSsb.append(model.getGoodsList().get(i).goods_id).append(",");
				}
				// Same joining as above: ids "7" and "9" become "7,9".
				String goods_id=goodSsb.toString().substring(0, goodSsb.length()-1);
				openTryHome(goods_id);
			}
			break;
		case R.id.btn_buy://购买
				Intent intent = new Intent();
				intent.setClass(this, ChooseBuyActivity.class);
				Bundle bundle = new Bundle();
				// Hands the whole goods list, not just the ticked items, to the purchase screen.
				bundle.putSerializable("buyModel", model.getGoodsList());
				intent.putExtras(bundle);
				this.startActivity(intent);

			break;
		default:
			break;
		}
	}
	/**
	 * Receives HttpHelper results on the main thread, keyed by the request codes passed to
	 * connectUrl.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case COLLOCATION_DELETE_SU://删除整个搭配
			case COLLOCATION_UPDATE_SU://删除搭配中一个
				dismissProgressDialog();
				String jsonDeleteList = (String) msg.obj;
				Message messageDeleteList=gson.fromJson(jsonDeleteList, Message.class);
				dismissProgressDialog();
				// A reply without a code shows nothing and leaves the screen as is.
				if(messageDeleteList.getCode()!=null){
					if(messageDeleteList.getCode() == 0){//删除成功
						toast.showToast("删除成功", getBaseContext());
						// The what value tells which request this reply answers, since both
						// success codes share this branch.
						if(msg.what==COLLOCATION_DELETE_SU){
							// 删除整个搭配后通知并关闭页面
							Intent intent = new Intent("com.galdarix.clothes.delete.collection");
							// Carries the outfit id so listeners can drop that outfit.
							intent.putExtra("id", model.getCollocationId());
							sendBroadcast(intent);
							finish();
						}else{
							isUpdate=true;
							// 删除搭配中的衣服后更新ui
							int deleteSize=deleteId.size();
							// Removes every goods entry whose goods_id matches an id that was
							// ticked for deletion, then redraws the remaining rows.
							for(int i=0;i<deleteSize;i++){
								for(int j=0;j<model.getGoodsList().size();j++){
									if(deleteId.get(i).equals(model.getGoodsList().get(j).goods_id)){
										model.getGoodsList().remove(j);
									}
								}
							}
							showInfo();
						}
					}else{//失败
						// On a non-zero code, the server's jsonData text is shown as the error.
						toast.showToast(messageDeleteList.getJsonData().toString(), getBaseContext());
					}
				}
				break;
			case COLLOCATION_DELETE_ERROR:
				dismissProgressDialog();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	@Override
	protected void onPause() {
		// Umeng analytics session tracking is paired with onResume below.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
