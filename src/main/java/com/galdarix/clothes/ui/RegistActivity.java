/*
 * Runs a registration flow in four panels, shown one at a time: account name and password, then
 * phone number and SMS dynamic code, then optional email, gender and birth year, then a finish
 * panel. Which panel is visible is the only record of the current stage. myClick checks the input
 * and starts an HttpHelper request with a pair of success and failure codes. The Handler parses
 * the JSON reply and moves to the next panel. userName, passWord and phoneNo are kept from the
 * earlier stages and sent in the final request, so the stages must be passed in order.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.UserAndThirdPartVO;
import com.galdarix.clothes.ui.view.GenderSelectDialog;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseTitleBarActivity {
	private TextView txtError,txtBirthday,txtGenger;
	private TimeCount time;
	private Button btnGetCode;
	/**
	 * Captured at stage one (userName, passWord) and stage two (phoneNo), then reused by the final
	 * registration request and saved after it succeeds.
	 */
	private String userName,passWord,phoneNo;
	private EditText editUserName,editPasswrod,editSurtPassword,editPhone,editCode,editEmail;
	/**
	 * Panel visibility is the stage state: the click and back-key logic test these panels in order
	 * to find the current stage.
	 */
	private LinearLayout linearFirst,linearSecond,linearThrid,linearEnd;
	/**
	 * list holds the gender choices and yearList the birth years offered by GenderSelectDialog;
	 * both are filled by initData.
	 */
	private List<String> list,yearList;
	/**
	 * Each request passes one SU and one ERROR code to HttpHelper.connectUrl, and the reply is
	 * posted to handler under that code; the ERROR cases only dismiss the progress dialog.
	 */
	public static final int GET_CODE_SU=1001;
	public static final int GET_CODE_ERROR=1002;
	public static final int TEST_CODE_IS_RIGHT_SU=1003;
	public static final int TEST_CODE_IS_RIGHT_ERROR=1004;
	public static final int REGIST_SU=1005;
	public static final int REGIST_ERROR=1006;
	public static final int TEST_USERNAME_SU=1007;
	public static final int TEST_USERNAME_ERROR=1008;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * replies are handled on the UI thread where views may be touched.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_CODE_SU:
					dismissProgressDialog();
					// msg.obj is the raw reply text, which gson maps onto Message; code 0 means
					// the SMS was sent and starts the 60-second countdown on the button.
					String jsonCode=(String) msg.obj;	
					com.galdarix.clothes.service.model.Message message=gson.fromJson(jsonCode, com.galdarix.clothes.service.model.Message.class);
					// getCode is null-checked first because comparing it with 0 unboxes it, and a
					// null would throw.
					if(message.getCode()!=null&&message.getCode()==0){
						toast.showToast("发送成功", getBaseContext());
						time.start();
					}else{
						if (message.getCode()!= null) {
							// For a non-zero code, the server's jsonData text is shown as the
							// error.
							toast.showToast(message.getJsonData().toString(), getBaseContext());
						}else {
							toast.showToast("发送失败", getBaseContext());
						}
						
					}
					break;
				case GET_CODE_ERROR:
					dismissProgressDialog();
					break;
				case TEST_CODE_IS_RIGHT_SU:
					dismissProgressDialog();
					String jsonTest=(String) msg.obj;
					com.galdarix.clothes.service.model.Message messageTest=gson.fromJson(jsonTest, com.galdarix.clothes.service.model.Message.class);

					// Code 0 advances from the phone panel to the profile panel, 1 and 2 show
					// their own messages, and any other non-null code does nothing visible.
					if(messageTest.getCode()!=null){
						if(messageTest.getCode()==0){
							linearSecond.setVisibility(View.GONE);
							linearThrid.setVisibility(View.VISIBLE);
						}else if(messageTest.getCode()==1){
							toast.showToast("动态码错误", getBaseContext());
						}else if(messageTest.getCode()==2){
							toast.showToast("动态码失效", getBaseContext());
						}
						
					}else {
						toast.showToast("验证失败", getBaseContext());
					}
					break;
				case TEST_CODE_IS_RIGHT_ERROR:
					dismissProgressDialog();
					break;
				case REGIST_SU:
					dismissProgressDialog();
					String jsonRegist=(String) msg.obj;
					com.galdarix.clothes.service.model.Message messageRegist=gson.fromJson(jsonRegist, com.galdarix.clothes.service.model.Message.class);

					if(messageRegist.getCode()!=null){
						// 400 shows the server's text; 0 is success; other non-null codes leave
						// the panel unchanged with no message.
						if(messageRegist.getCode()==400){
							toast.showToast(messageRegist.getJsonData().toString(), getBaseContext());
						}else if(messageRegist.getCode()==0){
							toast.showToast("注册成功", getBaseContext());
							linearEnd.setVisibility(View.VISIBLE);
							linearThrid.setVisibility(View.GONE);
							imageLeft.setImageResource(R.drawable.image_close_selector);
							
							
							// data is the string form of jsonData with every "=" replaced by ":",
							// and it is stored as-is below; the user ID is not taken from it but
							// read by parsing the raw reply again with org.json.
							String data = messageRegist.getJsonData().toString();
							UserAndThirdPartVO model = new UserAndThirdPartVO();
							data=data.replace("=", ":");
							try {
								JSONObject json = new JSONObject(jsonRegist);
								JSONObject object = new JSONObject(json.getString("jsonData")); 	
								model.setUserID(object.getInt("userID"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Saves the name and password from stage one together with the new
							// user ID; the "" prefix turns each value into a string before it is
							// stored.
							sp.saveValue(sp.USERNAME,""+userName);
							sp.saveValue(sp.USER, ""+model.getUserID());
							sp.saveValue(sp.PASSWORD, ""+passWord);
							sp.saveValue(sp.OTHER_THRID_DATA, data);
							
							sendBroadcast(new Intent("com.galdarix.clothes.login.su"));
							
						}	
					}else {
						toast.showToast("注册失败", getBaseContext());
					}
					
					break;
				case REGIST_ERROR:
					dismissProgressDialog();
					break;
				case TEST_USERNAME_SU:
					dismissProgressDialog();
					String jsonCodeUser=(String) msg.obj;
					com.galdarix.clothes.service.model.Message messageUser=gson.fromJson(jsonCodeUser, com.galdarix.clothes.service.model.Message.class);
					// Code 0 means the name is free: move to the phone panel and swap the close
					// icon for a back arrow.
					if(messageUser.getCode()!=null&&messageUser.getCode()==0){
						linearFirst.setVisibility(View.GONE);
						linearSecond.setVisibility(View.VISIBLE);
						imageLeft.setImageResource(R.drawable.top_back);
					}else{
						if (messageUser.getCode()!= null) {
							toast.showToast(messageUser.getJsonData().toString(), getBaseContext());
						}else {
							toast.showToast("用户名检测失败", getBaseContext());
						}
						
					}
					break;
				case TEST_USERNAME_ERROR:
					dismissProgressDialog();
					break;
				// msg.obj holds the birth-year text to show; a null leaves the field as it was.
				case 10000:
					String birdthday = (String) msg.obj;
					if (birdthday != null) {
						txtBirthday.setText(birdthday + "");
					}
					break;
				// 10001 is the code passed to the gender dialog in myClick, so the chosen gender
				// text arrives here.
				case 10001:
					String gender =(String) msg.obj;
					if (gender != null) {
						txtGenger.setText(gender);
					}
					break;

				default:
					break;
				}
		}
		
	};



	@Override
	protected void initView() {
		// Binds every panel and field used later; a missing id would leave a null that fails on
		// first use.
		setContentView(R.layout.activity_regist);
		linearFirst=(LinearLayout) findViewById(R.id.linear_regist_first);
		txtError=(TextView) findViewById(R.id.txt_error);
		
		editUserName=(EditText) findViewById(R.id.user_name);
		editPasswrod=(EditText) findViewById(R.id.user_password);
		editSurtPassword=(EditText) findViewById(R.id.user_sure_password);

		linearSecond=(LinearLayout) findViewById(R.id.linear_regist_second);
		editPhone=(EditText) findViewById(R.id.edit_phone);
		editCode=(EditText) findViewById(R.id.edit_code);
		
		linearThrid=(LinearLayout) findViewById(R.id.linear_regist_thrid);
		editEmail=(EditText) findViewById(R.id.edit_email);
		txtGenger=(TextView) findViewById(R.id.txt_gender);
		txtBirthday=(TextView) findViewById(R.id.txt_birthday);
		
		linearEnd=(LinearLayout) findViewById(R.id.linear_regist_su);
		
		btnGetCode=(Button) findViewById(R.id.btn_get_code);
		
		// 60000 ms total with 1000 ms ticks, so the button counts down about 60 times before it is
		// enabled again.
		time = new TimeCount(60000, 1000);

		// Must run before any dialog opens, since the gender and year dialogs are handed list and
		// yearList.
		initData();
	}



	@Override
	protected void updateTitleInfo() {
		// Stage one starts with the close icon; later stages switch it to top_back and going back
		// to stage one restores it.
		imageLeft.setImageResource(R.drawable.image_close_selector);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.regist);
		txtRight.setVisibility(View.GONE);
	}



	@Override
	protected void hanldeOnclik(View v) {
		// The left title image acts as back for the current stage; on the finish panel it
		// broadcasts a close for LoginActivity and then finishes.
		if(v==imageLeft){
			if(linearFirst.getVisibility()==View.VISIBLE){
				finish();
			}else if(linearSecond.getVisibility()==View.VISIBLE){
				linearFirst.setVisibility(View.VISIBLE);
				linearSecond.setVisibility(View.GONE);
				imageLeft.setImageResource(R.drawable.image_close_selector);
			}else if(linearThrid.getVisibility()==View.VISIBLE){
				linearSecond.setVisibility(View.VISIBLE);
				linearThrid.setVisibility(View.GONE);
			}else if(linearEnd.getVisibility()==View.VISIBLE){
				sendBroadcast(new Intent("com.galdarix.clothes.ui.close.LoginActivity"));
				finish();
			}
		}
	}
	/**
	 * Each button's branch checks its inputs and shows a toast on the first failure, so at most
	 * one request starts per click.
	 */
	public void myClick(View view){
		switch (view.getId()) {
		case R.id.btn_get_code:
			// The phone number is read again on every click, so the code is sent to the number
			// currently typed.
			phoneNo=editPhone.getText().toString();
			if(phoneNo!=null&&!phoneNo.equals("")){
				if(Util.isMobileNO(phoneNo)){
					if(isNetworkAvailable()){
						Map<String, String> params=new HashMap<String, String>();
						params.put("userphone", phoneNo);
						// A new HttpHelper is created for each request and given handler, so its
						// reply comes back under the codes passed here.
						helper=new HttpHelper(getBaseContext(), handler);
						helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/regiestusercode", params, GET_CODE_SU, GET_CODE_ERROR);
						showProgressDialog();
					}else{
						toast.showToast("请检查网络", getBaseContext());
					}
					
				}else{
					toast.showToast("手机号输入有误", getBaseContext());
				}
				
			}else {
				toast.showToast("请输入手机号", getBaseContext());
			}
			
			break;
		case R.id.btn_second_next:
			// The phone number is re-read and checked again, so the code is verified against the
			// current number, which the final request also uses.
			phoneNo=editPhone.getText().toString();
			if(phoneNo!=null&&!phoneNo.equals("")){
				if(Util.isMobileNO(phoneNo)){
					String code=editCode.getText().toString();
					if(code!=null&&!code.equals("")){
						if(isNetworkAvailable()){
							Map<String, String> paramsTest=new HashMap<String, String>();
							paramsTest.put("userphone", phoneNo);
							paramsTest.put("code", code);
							helper=new HttpHelper(getBaseContext(), handler);
							helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/checkcode", paramsTest, TEST_CODE_IS_RIGHT_SU, TEST_CODE_IS_RIGHT_ERROR);
							showProgressDialog();
						}else{
							toast.showToast("请检查网络", getBaseContext());
						}
					}else {
						toast.showToast("请输入动态码", getBaseContext());
					}
				}else{
					toast.showToast("手机号输入有误", getBaseContext());
				}
			}else {
				toast.showToast("请输入手机号", getBaseContext());
			}
			break;
		case R.id.btn_user_name_delete:
			editUserName.setText("");
			break;
		case R.id.btn_user_password_delete:
			editPasswrod.setText("");
			break;
		case R.id.btn_user_sure_password_delete:
			editSurtPassword.setText("");
			break;

		case R.id.btn_first_next:
			// Checks run in order: name non-empty, PublicUtils.checkInput, length 4 to 12;
			// password the same with length 6 to 12; then the confirmation must match. For
			// example, "abc" fails the length check with 用户名格式错误.
			userName=editUserName.getText().toString().trim();
		
			passWord=editPasswrod.getText().toString().trim();

			String surePassWord=editSurtPassword.getText().toString().trim();
			if(userName!=null&&!userName.equals("")){
				if(PublicUtils.checkInput(userName)){
					if(userName.length()>=4&&userName.length()<=12){
						if(passWord!=null&&!passWord.equals("")){
							if(PublicUtils.checkInput(passWord)){
								// Length is measured after trim, so a password of "abc12" (5
								// characters) shows 密码格式错误.
								if(passWord.length()>=6&&passWord.length()<=12){
									if(surePassWord!=null&&!surePassWord.equals("")){
										if(PublicUtils.checkInput(surePassWord)){
											if(surePassWord.equals(passWord)){
												if(isNetworkAvailable()){
													Map<String, String> paramsu=new HashMap<String, String>();
													paramsu.put("username", userName);
													helper=new HttpHelper(getBaseContext(), handler);
													// Only the name goes to the server for a duplicate
													// check; passWord stays in the field until the final
													// request.
													helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/checkuserrepeat", paramsu, TEST_USERNAME_SU, TEST_USERNAME_ERROR);
													showProgressDialog();
												}else{
													toast.showToast("请检查网络", getBaseContext());
												}
												
											}else{
												toast.showToast("两次输入的密码不一致", getBaseContext());
											}
										}else{
											toast.showToast("密码不能包含汉字", getBaseContext());
										}
									}else{
										toast.showToast("请输入确认密码", getBaseContext());
									}
								}else{
									toast.showToast("密码格式错误", getBaseContext());
								}
							}else{
								toast.showToast("密码不能包含汉字", getBaseContext());
							}
						}else{
							toast.showToast("请输入密码", getBaseContext());
						}
					}else{
						toast.showToast("用户名格式错误", getBaseContext());
					}
				}else {
					toast.showToast("用户名不能包含汉字", getBaseContext());
				}
				
			}else {
				toast.showToast("请输入用户名", getBaseContext());
			}
			break;
		case R.id.rela_gender://性别
				// The gender dialog gets code 10001, which handler maps to the gender field; the
				// year dialog is given -1.
				new GenderSelectDialog(RegistActivity.this, R.style.Transparent, handler, list,10001).show();
			break;
		case R.id.rela_birthday://年龄
				new GenderSelectDialog(RegistActivity.this, R.style.Transparent, handler, yearList,-1).show();
			break;
		case R.id.btn_thrid_done:
			// The placeholder texts mean nothing was chosen and are sent as empty strings.
			String gender=txtGenger.getText().toString().trim();
			if (gender == null || gender.equals("性别（选填）")) {
				gender="";
			}
			String birthday=txtBirthday.getText().toString().trim();
			if (birthday == null || birthday.equals("出生年份（选填）")) {
				birthday="";
			}
			String email=editEmail.getText().toString().trim();
			if(email==null||email.equals("")){
				email="";
			}
			// 邮箱格式验证
			if(!email.equals("")){
				if (!Util.checkEmail(email)) {
					toast.showToast("邮箱格式有误", getBaseContext());
					return;
				}
			}
			
			// sex is 0 for men and 1 for women; any other text, including unknown or empty, stays
			// 2.
			int sex=2;
			if(gender.equals(getString(R.string.men))){
				sex=0;
			}else if(gender.equals(getString(R.string.women))){
				sex=1;
			}
			
			// The final form combines stage-one credentials, the stage-two phone number and this
			// panel's fields; the birth year is sent under the key "age".
			if(isNetworkAvailable()){
				Map<String, String> paramsRegist=new HashMap<String, String>();
				paramsRegist.put("username", userName);
				
				paramsRegist.put("password", passWord);
				
				paramsRegist.put("phone", phoneNo);
				
				paramsRegist.put("age", birthday);
				
				paramsRegist.put("email", email);
				paramsRegist.put("usersex", sex+"");
				
				helper=new HttpHelper(getBaseContext(), handler);
				helper.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/appregiest", paramsRegist, REGIST_SU, REGIST_ERROR);
				showProgressDialog();
			}else{
				toast.showToast("请检查网络", getBaseContext());
			}
			
			break;
		case R.id.btn_add_info:
			// Both finish buttons broadcast a close for LoginActivity; this one also opens
			// MyDataActivity before finishing.
			sendBroadcast(new Intent("com.galdarix.clothes.ui.close.LoginActivity"));
			Intent meIntent=new Intent(RegistActivity.this,MyDataActivity.class);
			startActivity(meIntent);
			finish();
			break;
		case R.id.btn_over:
			sendBroadcast(new Intent("com.galdarix.clothes.ui.close.LoginActivity"));
			finish();
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back one panel and consumes the event; on stage one, and on the
		// finish panel after its broadcast, the default handling runs.
		boolean handle = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(linearSecond.getVisibility()==View.VISIBLE){
				linearFirst.setVisibility(View.VISIBLE);
				linearSecond.setVisibility(View.GONE);
				imageLeft.setImageResource(R.drawable.image_close_selector);
				return handle;
			}else if(linearThrid.getVisibility()==View.VISIBLE){
				linearSecond.setVisibility(View.VISIBLE);
				linearThrid.setVisibility(View.GONE);
				return handle;
			}else if(linearEnd.getVisibility()==View.VISIBLE){
				sendBroadcast(new Intent("com.galdarix.clothes.ui.close.LoginActivity"));
			}
		}
		handle = super.onKeyDown(keyCode, event);
		return handle;
	}
	
	
	/**
	 * Gender choices are men, women and unknown; the years run from 1970 to 2015, 46 entries,
	 * because the loop stops before 2016.
	 */
	private void initData() {
		list = new ArrayList<String>();
		list.add(getString(R.string.men));
		list.add(getString(R.string.women));
		list.add(getString(R.string.unknown));
		
		yearList=new ArrayList<String>();
		int year=1970;
		for(int i=year;i<2016;i++){
			yearList.add(i+"");
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetCode.setText("重新获取");
			btnGetCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is made unclickable on every tick and shows the whole seconds left, so
			// 59500 ms shows "59秒".
			btnGetCode.setClickable(false);
			btnGetCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	@Override
	protected void onPause() {
		// The Umeng session calls in onPause and onResume pair up so MobclickAgent can time this
		// screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
