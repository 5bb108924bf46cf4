/*
 * Shows the signed-in user's profile (phone, name, gender, age, height, email and avatar), lets
 * the user edit it and posts the changes to the server. initView binds the views and calls
 * initData. initData either fetches the profile through HttpHelper, whose reply comes back to the
 * handler as GET_INFO_SU or GET_INFO_ER, or, when offline, reads the profile JSON cached in sp
 * under "<userId>_user_info". The title bar's right text switches between edit and save; edit sets
 * isEdit, which gates the field clicks in myClick, and those open dialogs that post the chosen
 * value back to the same handler by message code. The avatar goes through the camera or gallery,
 * then the system crop screen, and the cropped bitmap is saved to external storage so updata can
 * send it as a multipart file with the other fields.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.AppUser;
import com.galdarix.clothes.ui.view.GenderSelectDialog;
import com.galdarix.clothes.ui.view.InputDialog;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because handler is an anonymous inner Handler that holds a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
public class MyDataActivity extends BaseTitleBarActivity {
	// 0表示相册,1打开相机
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * These codes and EDIT_PHONE_NO are all matched in onActivityResult, so the four values must
	 * stay distinct.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The camera writes its photo to this fixed name in the external storage root, and
	 * onActivityResult rebuilds the same path to crop it, so each capture overwrites the previous
	 * one.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private TextView telephoneTv;// 手机号
	private TextView userNameTv;// 用户名
	private TextView userGenderTv;// 性别
	private TextView userAgeTv;// 年龄
	private TextView userHeight;// 身高
	private ImageView userIconIv;// 头像
	/**
	 * These three lists are filled once in initData and passed to GenderSelectDialog as the
	 * choices.
	 */
	private List<String> list;// 性别
	private List<String> ageList;// 年龄
	private List<String> heightList;// 身高
	private RelativeLayout userPasswordRlt;// 修改密码
	private TextView txtEditEmail;// 编辑邮箱
	private RelativeLayout userCreateCode;// 创建二维码
	private RelativeLayout relaQuite;// 退出登录
	private Gson gson;
	private HttpHelper http;
	/**
	 * Cache key for the profile JSON, "<userId>_user_info". It is set in initData and is empty
	 * before that.
	 */
	private String localUserInfo = "";
	/**
	 * True only between pressing edit and either saving or pressing back; while false, the field
	 * rows in myClick ignore clicks.
	 */
	private boolean isEdit = false;
	/**
	 * HttpHelper.connectUrl posts one of these two codes to handler, for success or for failure.
	 */
	public static final int GET_INFO_SU = 1001;
	public static final int GET_INFO_ER = 1002;
	private static final int EDIT_PHONE_NO = 3;
	/**
	 * Single receiver for dialog picks (10001 gender, 10021 height, 10000 birth year, 10019 email,
	 * 100111 photo source, 10012 phone) and for the profile fetch result. It is created on the
	 * activity's thread, so every branch can touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				// 弹出框选择性别以后的返回信号
				String strGender = (String) msg.obj;
				if (strGender != null) {
					userGenderTv.setText(strGender);
				}
				break;
			case 10012:
				String telephoneStr = (String) msg.obj;
				telephoneTv.setText(telephoneStr);
				break;
			case 10021:
				String strHeight = (String) msg.obj;
				if (strHeight != null) {
					// The pick is round-tripped through Integer.parseInt, so only numeric strings
					// such as "170" are expected here.
					int height = Integer.parseInt(strHeight);
					userHeight.setText(height + "");
				}
				break;
			case GET_INFO_SU:
				Log.e("dev", "详情 == " + msg.obj);
				dismissProgressDialog();
				String json = msg.obj.toString();
				com.galdarix.clothes.service.model.Message mess = new com.galdarix.clothes.service.model.Message();
				JSONObject jsonO;
				try {
					// If parsing fails, the exception is only printed and mess stays as
					// constructed, so the code check below decides what is shown.
					jsonO = new JSONObject(json);
					mess.setCode(jsonO.getInt("code"));
					mess.setJsonData(jsonO.get("jsonData"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (mess.getCode() != null && mess.getCode().intValue() == 0) {
					String strJson = mess.getJsonData().toString();
					// The profile data is cached under localUserInfo so that GET_INFO_ER and an
					// offline start can redraw from it.
					sp.saveValue(localUserInfo, strJson);
					showUserInfo(strJson);
				} else {
					// For any non-zero or missing code, only placeholder hints are shown, and
					// gender defaults to 男.
					telephoneTv.setHint("请选择");
					userNameTv.setHint("请输入");
					userGenderTv.setText("男");
					userAgeTv.setHint("请选择");
					txtEditEmail.setHint("请输入");
					userHeight.setHint("请选择");
				}
				break;
			case GET_INFO_ER:
				dismissProgressDialog();
				// On a network failure, the cached profile is used first; if there is none, the
				// stored head_info name and avatar are used.
				String localData = sp.getValue(localUserInfo);
				if (localData.equals("")) {
					showLocalHeadAndName();
				} else {
					showUserInfo(localData);
				}

				break;

			case 10000:
				String strYear = (String) msg.obj;
				if (strYear != null) {
					int year = Integer.parseInt(strYear);
					// The displayed age is the current year minus the chosen birth year. With a
					// current year Y, picking Y-25 shows 25, and updata subtracts again to send
					// Y-25.
					int age = Util.getCurrentYear() - year;
					userAgeTv.setText(age + "");
				}
				break;
			case 10019:
				String name = (String) msg.obj;
				txtEditEmail.setText(name);
				break;
			case 100111:
				String type = (String) msg.obj;
				// "拍照" starts the camera, which writes to IMAGE_FILE_NAME; any other choice opens
				// the gallery picker for images.
				if (type.equals("拍照")) {
					// 调用系统的拍照功能
					Intent intentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									IMAGE_FILE_NAME)));
					startActivityForResult(intentFromCapture,
							CAMERA_REQUEST_CODE);
				} else {
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*"); // 设置文件类型
					intentFromGallery
							.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery,
							IMAGE_REQUEST_CODE);
				}

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Every key is read with getString before any view is touched, so a single missing key throws
	 * JSONException and leaves all the views unchanged.
	 */
	private void showUserInfo(String strJson) {
		try {
			JSONObject jsonObj = new JSONObject(strJson);
			String userPhone = jsonObj.getString("userPhone");
			String userName = jsonObj.getString("userName");
			String userSex = jsonObj.getString("userSex");
			String userAge = jsonObj.getString("userAge");
			String userEmail = jsonObj.getString("userEmail");
			String height = jsonObj.getString("userHeight");
			String picUrl = jsonObj.getString("userHeadImageUrl");
			String userHeadImageUrl = "";
			// A non-empty relative avatar path is prefixed with the CLOTHES_MANAGER host. The
			// result is stored under "<userId>_pic" even when empty, which overwrites any earlier
			// value.
			if (picUrl != null && !picUrl.equals("")) {
				userHeadImageUrl = HostSettings.CLOTHES_MANAGER + jsonObj.getString("userHeadImageUrl");
			}
			sp.saveValue(sp.getValue(sp.USER) + "_pic", userHeadImageUrl);
			
			Log.e("dev", "userHeadImageUrl == " + userHeadImageUrl);
			if (userPhone != null && !"".equals(userPhone)) {
				telephoneTv.setText("" + userPhone);
			} else {
				telephoneTv.setText("");
			}

			if (userName != null && !"".equals(userName)) {
				userNameTv.setText("" + userName);
			}
			Log.e("dev", "");
			if (userSex != null && !"".equals(userSex)) {
				// Sex codes are "0" for 男 and "1" for 女; anything else shows 未知, which updata
				// sends back as "2".
				if (userSex.equals("0")) {
					userGenderTv.setText("男");
				} else if (userSex.equals("1")) {
					userGenderTv.setText("女");
				} else {
					userGenderTv.setText("未知");
				}
			}
			// userAge holds a birth year, which is turned into an age for display.
			if (userAge != null && !"".equals(userAge)) {
				userAgeTv.setText(""
						+ (Util.getCurrentYear() - Integer
								.parseInt(userAge)));
			}
			if (userEmail != null && !"".equals(userEmail)) {
				txtEditEmail.setText("" + userEmail);
			}
			// 头像
			if (userHeadImageUrl != null && !"".equals(userHeadImageUrl)) {
				HttpHelper.setImageRound(userIconIv, userHeadImageUrl, this);
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.no_head_pic_cion);
				userIconIv.setImageBitmap(Util.roundCorners(bitmap));
			}
			if (height != null && !"".equals(height)) {
				userHeight.setText(""+height);
			} else {
				// "未设置" is also treated as empty by updata when it reads this field back.
				userHeight.setText("未设置");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareSDK is initialised here because the logout branch in myClick asks it for the Weibo
		// and QQ platforms.
		ShareSDK.initSDK(getBaseContext());

	}

	/**
	 * Must run after the views are bound, since the offline path writes to them at once. ageList
	 * holds every year from 1970 to the current year inclusive, and heightList holds 100 to 200.
	 */
	private void initData() {
		this.list = new ArrayList<String>();
		list.add(getString(R.string.men));
		list.add(getString(R.string.women));
		list.add(getString(R.string.unknown));
		ageList = new ArrayList<String>();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 1970; i <= year; i++) {
			ageList.add(i + "");
		}
		heightList = new ArrayList<String>();
		for (int i = 100; i < 201; i++) {
			heightList.add(i + "");
		}
		http = new HttpHelper(this, handler);
		gson = new Gson();
		// The cache key is per user, so switching accounts does not show another user's cached
		// profile.
		localUserInfo = sp.getValue(sp.USER) + "_user_info";
		// 加载网络数据
		if (!Util.isNetworkAvailable(getBaseContext())) {
			String localData = sp.getValue(localUserInfo);
			if (localData.equals("")) {
				toast.showToast("请检查网络", getBaseContext());
				showLocalHeadAndName();
			} else {
				showUserInfo(localData);
			}

		} else {
			HashMap<String, byte[]> fileParams = new HashMap<String, byte[]>();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", sp.getValue(sp.USER));
			showProgressDialog();
			// The reply arrives later in handler, and both result branches dismiss the progress
			// dialog shown here.
			http.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/finduserinfo", params, GET_INFO_SU,
					GET_INFO_ER);
		}

	}

	/**
	 * Reads an AppUser JSON stored under "<userId>head_info" (no underscore) and shows only its
	 * name and avatar; the phone is always cleared.
	 */
	private void showLocalHeadAndName() {
		String localData = sp.getValue(sp.getValue(sp.USER) + "head_info");
		if (localData.equals("")) {
			userNameTv.setText("");
			telephoneTv.setText("");
		} else {
			telephoneTv.setText("");
			AppUser user = gson.fromJson(localData, AppUser.class);
			userNameTv.setText("" + user.getUserName());
			// Unlike showUserInfo, this joins the host and the image path with a "/".
			HttpHelper.setImageRound(userIconIv, HostSettings.CLOTHES_MANAGER + "/" + user.getUserHeadImageUrl(),
					getBaseContext());
		}
	}

	/**
	 * The field rows open their editors only while isEdit is true; QR code, password and logout
	 * respond in either state, but edit mode hides them.
	 */
	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.userIcon_Iv:
			if (isEdit) {
				List<String> listData = new ArrayList<String>();
				listData.add("拍照");
				listData.add("图库");
				// The code 100111 routes the chosen photo source to the handler branch that starts
				// the camera or gallery.
				new GenderSelectDialog(this, R.style.Transparent, handler,
						listData, 100111).show();
			}
			break;
		case R.id.user_create_ewm_Rlt:
			if (Util.isNetworkAvailable(getBaseContext())) {
				Intent codeIntent = new Intent(this, MyCodeActivity.class);
				startActivity(codeIntent);
			} else {
				toast.showToast("没有网络，无法生成", getBaseContext());
			}
			break;
		case R.id.user_edit_email_Rlt:
			if (isEdit) {
				new InputDialog(this, R.style.Transparent, handler, 10019)
						.show();
			}
			break;
		case R.id.user_age_Rlt:
			if (isEdit) {
				new GenderSelectDialog(this, R.style.Transparent, handler,
						ageList, -1).show();
			}
			break;
		case R.id.user_height_Rlt:
			if (isEdit) {
				new GenderSelectDialog(this, R.style.Transparent, handler,
						heightList, 10021).show();
			}
			break;
		case R.id.txt_save_user_info:
			// Restores the view-mode title text and shows again the rows that edit mode hides.
			txtRight.setText(R.string.cloth_editor);
			userNameTv.setVisibility(View.VISIBLE);
			userPasswordRlt.setVisibility(View.VISIBLE);
			userCreateCode.setVisibility(View.VISIBLE);
			relaQuite.setVisibility(View.VISIBLE);
			break;
		case R.id.user_gender_Rlt:
			if (isEdit) {
				new GenderSelectDialog(this, R.style.Transparent, handler,
						list, 10001).show();
			}
			break;
		case R.id.user_telephone_Rlt:
			if (isEdit) {
				Intent intent = new Intent(getBaseContext(),
						EditPhoneActivity.class);
				intent.putExtra("phone", telephoneTv.getText().toString());
				startActivityForResult(intent, EDIT_PHONE_NO);
			}
			break;
		case R.id.user_password_Rlt:
			// A value of "1" or "2" under OTHER_THRID_LOGIN blocks the password screen; any other
			// value opens it when a network is available.
			if (sp.getValue(sp.OTHER_THRID_LOGIN).equals("1") ||
					sp.getValue(sp.OTHER_THRID_LOGIN).equals("2")) {
				toast.showToast("该用户不能修改密码", getBaseContext());
			} else {
				if (!Util.isNetworkAvailable(getBaseContext())) {
					toast.showToast("没有网络，无法修改密码", getBaseContext());
				} else {
					startActivity(new Intent(this, UserPasswordActivity.class));
				}
			}

			break;
		case R.id.quit_Btn:
			// Logout clears the stored app user, announces the exit by broadcast, marks USER as
			// "-1", drops the login-type flag and removes the Weibo and QQ authorisations before
			// closing.
			sp.saveValue(sp.OTHER_APP_USER, "");
			sendBroadcast(new android.content.Intent(USER_EXIT_BROCARST));
			sp.saveValue(sp.USER, "-1");// 退出登录
			sp.saveValue(sp.OTHER_THRID_LOGIN, "");
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery's content Uri goes straight into the crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
				break;
			// Because the crop request sets return-data, the cropped bitmap arrives in the result
			// extras rather than as a file.
			case RESULT_REQUEST_CODE:
				// 有可能点击舍弃
				if (data != null) {
					// 拿到图片设置
					setImageToView(data);
				}
				break;
			case EDIT_PHONE_NO:
				// EditPhoneActivity returns the new number under the "result" extra.
				String newPhone = data.getStringExtra("result");
				telephoneTv.setText(newPhone);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		// Asks the system crop activity for a 1:1 square scaled to 320x320. With return-data, that
		// small bitmap comes back inside the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Saving the crop sets headImagePath, which makes updata attach the image as a file.
			headImagePath = saveBitmap(photo);
			Log.e("dev", "headImagePath == " + headImagePath);
			userIconIv.setImageBitmap(Util.roundCorners(photo));
		}
	}

	/**
	 * Empty until a crop is saved; updata sends "userimage" as a file only when this is non-empty,
	 * and it is not reset after an upload.
	 */
	String headImagePath = "";

	public String saveBitmap(Bitmap photo) {
		// The timestamp gives each saved crop a new name, so the exists check only matters on a
		// name collision.
		File f = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
		if (f.exists()) {
			f.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so Android ignores the quality value 90 for this format.
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even after an exception, so headImagePath is set either way.
		return f.getAbsolutePath();
	}

	@Override
	protected void initView() {
		// The default avatar is shown right away and stays until showUserInfo or
		// showLocalHeadAndName replaces it.
		setContentView(R.layout.activity_userinfo);
		userIconIv = (ImageView) findViewById(R.id.userIcon_Iv);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_head_pic_cion);
		userIconIv.setImageBitmap(Util.roundCorners(bitmap));
		userNameTv = (TextView) findViewById(R.id.userName_Tv);
		telephoneTv = (TextView) findViewById(R.id.telephone_Tv);
		userGenderTv = (TextView) findViewById(R.id.user_gender_tv);
		userAgeTv = (TextView) findViewById(R.id.user_Age_Tv);
		userPasswordRlt = ((RelativeLayout) findViewById(R.id.user_password_Rlt));
		userHeight = (TextView) findViewById((R.id.user_height_Tv));
		txtEditEmail = ((TextView) findViewById(R.id.txt_email));
		userCreateCode = (RelativeLayout) findViewById(R.id.user_create_ewm_Rlt);
		relaQuite = ((RelativeLayout) findViewById(R.id.rela_quite));
		// 加载数据
		initData();
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.top_back);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(getString(R.string.my_data));
		txtRight.setText(R.string.cloth_editor);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			finish();
		} else if (v == imageRight) {

		} else if (v == txtRight) {
			if (!Util.isNetworkAvailable(getBaseContext())) {
				toast.showToast("没有网络，不能修改", getBaseContext());
			} else {
				String txt = txtRight.getText().toString().trim();
				// The current mode is read from the displayed text: the editor string means view
				// mode, and anything else means save.
				if (txt.equals(getString(R.string.cloth_editor))) {
					txtRight.setText(R.string.save);
					userPasswordRlt.setVisibility(View.INVISIBLE);
					userCreateCode.setVisibility(View.INVISIBLE);
					relaQuite.setVisibility(View.INVISIBLE);

					isEdit = true;
				} else {
					updata();
				}

			}
		}
	}

	/**
	 * Builds the request from what the views currently display, not from the fetched JSON, and
	 * maps the display placeholders back to empty values.
	 */
	private void updata() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("appuserid", "" + sp.getValue(sp.USER));
		String phone = telephoneTv.getText().toString();
		if (phone.equals("") || phone.equals("未设置")) {
			params.addBodyParameter("phone", "");
		} else {
			params.addBodyParameter("phone", "" + phone);
		}

		String sex = "";
		// The gender text is mapped to the server codes: 女 to "1", 男 to "0", anything else to "2".
		if (userGenderTv.getText().equals("女")) {
			sex = "1";
		} else if (userGenderTv.getText().equals("男")) {
			sex = "0";
		} else {
			sex = "2";
		}
		params.addBodyParameter("sex", "" + sex);
		String age = userAgeTv.getText().toString();
		if (age.equals("") || age.equals("未设置")) {
			params.addBodyParameter("age", "");
		} else {
			// The age on screen is turned back into a birth year: current year minus age.
			params.addBodyParameter("age", ""
					+ (Util.getCurrentYear() - Integer.parseInt(age)));
		}
		String height = userHeight.getText().toString();
		if (height.equals("") || height.equals("未设置")) {
			params.addBodyParameter("height", "");
		} else {
			params.addBodyParameter("height", "" + height);
		}
		String email = txtEditEmail.getText().toString();
		if (email.equals("") || email.equals("未设置")) {
			params.addBodyParameter("email", "");
		} else {
			// An invalid email stops here, before any request, and isEdit stays true so the user
			// can correct it.
			if (!Util.checkEmail(email)) {
				toast.showToast("邮箱格式有误", getBaseContext());
				return;
			}
			params.addBodyParameter("email", "" + email);
		}
		if (headImagePath == null || headImagePath.equals("")) {
			params.addBodyParameter("userimage", "");
		} else {
			// Adding a File as a body parameter makes xUtils send the request as multipart.
			params.addBodyParameter("userimage", new File(headImagePath));
		}
		showProgressDialog();
		uploadMethod(params, HostSettings.CLOTHES_MANAGER + "/api/userinterface/updateuser");
		// The screen returns to view mode at once, without waiting for the server reply.
		txtRight.setText(R.string.cloth_editor);
		userPasswordRlt.setVisibility(View.VISIBLE);
		userCreateCode.setVisibility(View.VISIBLE);
		relaQuite.setVisibility(View.VISIBLE);
		isEdit = false;

	}

	public void uploadMethod(RequestParams params, String uploadHost) {
		// 上传服务器的业务逻辑代码
		HttpUtils http = new HttpUtils(30000);
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// 开始上传
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// 上传进度
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("dev", "reply == " + responseInfo.result);

						dismissProgressDialog();
						String result = responseInfo.result;
						com.galdarix.clothes.service.model.Message messageRegist = gson
								.fromJson(result,
										com.galdarix.clothes.service.model.Message.class);
						// The reply is parsed with Gson. A null code shows a generic failure, 400
						// shows the server's jsonData text, and 0 broadcasts USER_UPDATE_INFO_SU
						// and confirms; other codes produce no message.
						if (messageRegist.getCode() == null) {
							toast.showToast("修改信息失败", getBaseContext());
						} else if (messageRegist.getCode().intValue() == 400) {
							toast.showToast(messageRegist
									.getJsonData().toString(),
									getBaseContext());
						} else if (messageRegist.getCode().intValue() == 0) {
							sendBroadcast(new android.content.Intent(
									USER_UPDATE_INFO_SU));
							toast.showToast("修改信息成功", getBaseContext());

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 上传失败
						Log.e("dev", "修改失败");
						// A transport failure only logs and dismisses the progress dialog; the
						// user sees no toast.
						dismissProgressDialog();

					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode, detected by the save text, back leaves edit mode without sending and
		// consumes the key; otherwise it behaves as the default back.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) { // 按下的如果是BACK
			String txt = txtRight.getText().toString().trim();
			if (txt.equals(getString(R.string.save))) {
				isEdit = false;
				txtRight.setText(R.string.cloth_editor);
				userPasswordRlt.setVisibility(View.VISIBLE);
				userCreateCode.setVisibility(View.VISIBLE);
				relaQuite.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Umeng session tracking is paired here and in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Public broadcast actions, sent on logout and after a successful update, so other components
	 * can register for them.
	 */
	public static final String USER_EXIT_BROCARST = "com.galdarix.clothes.user.exit";
	public static final String USER_UPDATE_INFO_SU = "com.galdarix.clothes.user.update.info";
}
