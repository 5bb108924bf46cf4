/*
 * Shows the signed-in user's QR-code card. initView loads the layout and calls initData, which
 * asks the server for the user's QR image URL and also fills in the name and avatar from profile
 * JSON cached in shared preferences. The server reply comes back on the handler, which loads the
 * image into the code view when the code is 0. cretaeBitmap can also draw a QR code locally, with
 * a small icon in its centre.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.SharedPreferencesUtil;
import com.galdarix.clothes.utl.Untilly;
import com.galdarix.clothes.utl.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码界面
 */
public class MyCodeActivity extends BaseTitleBarActivity {

	private ImageView userIconIv, userCode;
	private TextView userNameTv;
	private HttpHelper http;
	private Gson gson;
	private Bitmap mIcon;
	private final String IMAGE_TYPE = "image/*";
	private final int IMAGE_CODE = 0;
	/**
	 * Both are static, so they are computed once when the class loads, and the file name keeps the
	 * same timestamp for the life of the process.
	 */
	static String mPath = Environment.getExternalStorageDirectory()
			+ "/lidynast/pic/";
	static String mFileName = System.currentTimeMillis() + ".png";
	/**
	 * Half the side, in pixels, of the centre square that cretaeBitmap fills with the icon.
	 */
	private static final int IMAGE_HALFWIDTH = 20;
	public static final int GET_CODE_SU = 1001;
	public static final int GET_CODE_ER = 1002;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_code);
		userIconIv = (ImageView) findViewById(R.id.userIcon_Iv);
		userNameTv = (TextView) findViewById(R.id.userName_Tv);
		userCode = (ImageView) findViewById(R.id.image_code);
		initData();
	}

	private void initData() {
        // sp, http and gson are created before the request is sent, so the handler finds them
        // ready when the reply arrives.
        sp=new SharedPreferencesUtil(this);      
        http=new HttpHelper(this,handler);
        gson=new Gson();
        //获取数据
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", sp.getValue(sp.USER));		
        http.connectUrl(HostSettings.CLOTHES_MANAGER + "/api/userinterface/getuserqr", params, GET_CODE_SU, GET_CODE_ER);
 
    	// The cached profile is read from the key made of the user id plus "_user_info"; an empty
    	// value skips the display and leaves the layout's defaults.
    	String userInfo = sp.getValue(sp.USER)+"_user_info";
    	String responseLocal = sp.getValue(userInfo);
    	if(!responseLocal.equals("")){
    		showUserInfo(responseLocal);
    	 } 
	}
	
	/**显示用户个人信息*/
	private void showUserInfo(String strJson){
		// 显示用户信息信息
		try {
			// getString throws if userName or userHeadImageUrl is missing, and the catch then
			// leaves the views untouched. An empty picture path gets the bundled default head
			// image with rounded corners; otherwise the relative path is joined to the server base
			// and loaded round.
			JSONObject mJSONObject = new JSONObject(strJson);
			String userName = mJSONObject.getString("userName");
			String picUrl = mJSONObject.getString("userHeadImageUrl");
			String userImage = "";
			if(picUrl==null||picUrl.equals("")){
				 
			}else{
			   userImage = HostSettings.CLOTHES_MANAGER + mJSONObject.getString("userHeadImageUrl");
			}
			if(userName!=null&&!"".equals(userName)){		
				userNameTv.setText("" +userName);
			}
			if(userImage!=null&&!"".equals(userImage)){
				HttpHelper.setImageRound(userIconIv, userImage,this);			 
			}else{
				Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(),
						R.drawable.no_head_pic_cion);
				userIconIv.setImageBitmap(Util.roundCorners(defaultIcon));
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}				
	}
	
	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.top_back);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(getString(R.string.code_card));
		txtRight.setVisibility(View.GONE);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			finish();
		} else if (v == imageRight) {
			 
		}

	}

	/**
	 * Encodes info as a 400 by 400 QR code with high error correction and UTF-8, then copies it
	 * pixel by pixel into an ARGB bitmap, black for set modules and white otherwise. For a
	 * 400-wide matrix the centre is 200, so pixels with x and y from 181 to 219 take icon pixels 1
	 * to 39. The scaled icon must therefore be at least 40 pixels per side, or getPixel throws.
	 */
	public Bitmap cretaeBitmap(String info, Bitmap icon) throws WriterException {
		Bitmap mBitmap = null;
		icon = Untilly.zoomBitmap(icon, IMAGE_HALFWIDTH);
		Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
		hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix bt = writer.encode(info, BarcodeFormat.QR_CODE, 400, 400, hst);
		int w = bt.getWidth();
		int h = bt.getHeight();
		int offsetW = w / 2;
		int offsetH = h / 2;
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// 二维码中心区域绘制图标
				if (x > offsetW - IMAGE_HALFWIDTH
						&& x < offsetW + IMAGE_HALFWIDTH
						&& y > offsetH - IMAGE_HALFWIDTH
						&& y < offsetH + IMAGE_HALFWIDTH) {
					pixels[y * w + x] = icon.getPixel(x - offsetW
							+ IMAGE_HALFWIDTH, y - offsetH + IMAGE_HALFWIDTH);
				} else {
					if (bt.get(x, y)) {
						pixels[y * w + x] = FOREGROUND_COLOR;
					} else {
						pixels[y * w + x] = BACKGROUND_COLOR;
					}
				}
			}
		}
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

		return mBitmap;
	}

	int[] mPixels = new int[1600];
	int FOREGROUND_COLOR = Color.BLACK;
	int BACKGROUND_COLOR = Color.WHITE;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE_ER:

				break;
			case GET_CODE_SU:
				Log.e("devtag", "msg == " + msg.obj);				
				String json = msg.obj.toString();
				com.galdarix.clothes.service.model.Message mess = gson.fromJson(json,
						com.galdarix.clothes.service.model.Message.class);
				// Only code 0 carries the image path in jsonData. That path is appended to the
				// server base and loaded into the code view, while failures and other codes leave
				// the view empty.
				if (mess.getCode() != null && mess.getCode() == 0) {
				    String url=mess.getJsonData().toString();
					if(url!=null&&!"".equals(url)){
					  Log.e("devtag", "ConnectUrl.IP_IMAGE + url == http://203.0.113.10:8090/ClothesManager" + url);
					  http.setImage(userCode,HostSettings.CLOTHES_MANAGER + url,MyCodeActivity.this);
					}
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
