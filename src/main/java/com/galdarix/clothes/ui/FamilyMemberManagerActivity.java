/*
 * Edits one family member: name from the text box, and gender, age and height picked in
 * GenderSelectDialog, which posts the chosen string back to the handler under the code it was
 * given. The avatar comes from the camera or the gallery. onActivityResult shrinks that picture,
 * writes it as a PNG on external storage and keeps the path in imagePath. save then chooses the
 * target. It writes to the local database through FamilyMemberDao, refuses in mode 3, or posts the
 * fields and the avatar file to family/add. The screen closes only after a successful save.
 */
package com.galdarix.clothes.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.dao.FamilyMemberDao;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.ui.view.GenderSelectDialog;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.Util;
import com.galdarix.clothes.value.HostSettings;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加 / 查看编辑家庭成员。extra "flag"：0 添加，1 在线查看编辑，3 离线查看编辑；"model" 为要编辑的成员。
 * 服务器成员在线时提交 family/add（带 familyid 即修改该成员），本地成员及未登录或离线时添加的成员存本地数据库。
 */
@SuppressLint("HandlerLeak")
public class FamilyMemberManagerActivity extends BaseTitleBarActivity {
	// 0表示相册,1打开相机
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * The camera writes into this fixed file, which onActivityResult reads back; each capture
	 * overwrites the last.
	 */
	private static final String IMAGE_FILE_NAME = "familyImage.jpg";
	/**
	 * Message codes handed to GenderSelectDialog; the handler switches on them to know which field
	 * the chosen text belongs to.
	 */
	private static final int SELECT_GENDER = 10001;
	private static final int SELECT_AGE = 10020;
	private static final int SELECT_HEIGHT = 10021;
	private static final int SELECT_PHOTO = 100111;
	/**
	 * Mode from the "flag" extra. save only distinguishes 3 from the other values.
	 */
	private int flag;
	private FamilyMember model;
	private FamilyMemberDao fmd;
	private ImageView userIconIv;// 头像
	private EditText edtName;// 姓名
	private TextView userGenderTv;// 性别
	private TextView userAgeTv;// 年龄
	private TextView userHeightTv;// 身高
	private List<String> genderList;
	private List<String> ageList;
	private List<String> heightList;
	/**
	 * Empty means no new avatar. A local member then keeps its stored image, and an online save
	 * sends an empty familyimage field.
	 */
	private String imagePath = "";// 新选的头像

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SELECT_GENDER:
				userGenderTv.setText((String) msg.obj);
				break;
			case SELECT_AGE:
				userAgeTv.setText((String) msg.obj);
				break;
			case SELECT_HEIGHT:
				userHeightTv.setText((String) msg.obj);
				break;
			case SELECT_PHOTO:
				// The camera gets an output file so onActivityResult reads the picture from
				// storage instead of the result intent. "图库" and any other text open the gallery.
				if ("拍照".equals(msg.obj)) {
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
				} else {
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_family_manager);
		flag = getIntent().getIntExtra("flag", 0);
		model = (FamilyMember) getIntent().getSerializableExtra("model");
		fmd = new FamilyMemberDao(this);
		userIconIv = (ImageView) findViewById(R.id.userIcon_Iv);
		edtName = (EditText) findViewById(R.id.edit_user_name);
		userGenderTv = (TextView) findViewById(R.id.user_gender_tv);
		userAgeTv = (TextView) findViewById(R.id.user_Age_Tv);
		userHeightTv = (TextView) findViewById(R.id.user_height_Tv);
		genderList = new ArrayList<String>();
		genderList.add(getString(R.string.men));
		genderList.add(getString(R.string.women));
		genderList.add(getString(R.string.unknown));
		ageList = new ArrayList<String>();
		// Age choices run 1 to 100 and height choices 50 to 200, as strings. save sends whatever
		// text is shown in each field.
		for (int i = 1; i <= 100; i++) {
			ageList.add(i + "");
		}
		heightList = new ArrayList<String>();
		for (int i = 50; i <= 200; i++) {
			heightList.add(i + "");
		}
		// The default avatar is shown first; showMember replaces it only when a decodable or
		// loadable image exists.
		userIconIv.setImageResource(R.drawable.default_head);
		if (model != null) {
			showMember();
		}
	}

	private void showMember() {
		edtName.setText(model.getFamilyMemberName());
		if (model.getFamilyMemberSex() != null) {
			// Sex 0 maps to the first entry, 1 to the second, and any other value to unknown. A
			// null sex leaves the layout's text.
			userGenderTv.setText(genderList.get(model.getFamilyMemberSex() == 0 ? 0
					: model.getFamilyMemberSex() == 1 ? 1 : 2));
		}
		userAgeTv.setText(model.getFamilyMemberAge());
		userHeightTv.setText(model.getFamilyMemberHeight());
		String url = model.getFamilyImageUrl();
		// Empty and "-1" count as no image. A local member holds a file path, and a server member
		// holds a path appended to the server host.
		if (url != null && !url.equals("") && !url.equals("-1")) {
			if (model.isLocal()) {
				Bitmap bitmap = BitmapFactory.decodeFile(url);
				if (bitmap != null) {
					userIconIv.setImageBitmap(bitmap);
				}
			} else {
				HttpHelper.setImage(userIconIv, HostSettings.CLOTHES_MANAGER + url, this);
			}
		}
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.top_back);
		imageRight.setVisibility(View.GONE);
		if (model == null) {
			txtTitle.setText(R.string.add_member);
		} else {
			txtTitle.setText(model.getFamilyMemberName());
		}
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText(R.string.save);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			finish();
		} else if (v == txtRight) {
			save();
		}
	}

	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.userIcon_Iv:
			List<String> listData = new ArrayList<String>();
			listData.add("拍照");
			listData.add("图库");
			new GenderSelectDialog(this, R.style.Transparent, handler, listData, SELECT_PHOTO).show();
			break;
		case R.id.user_gender_Rlt:
			new GenderSelectDialog(this, R.style.Transparent, handler, genderList, SELECT_GENDER).show();
			break;
		case R.id.user_age_Rlt:
			new GenderSelectDialog(this, R.style.Transparent, handler, ageList, SELECT_AGE).show();
			break;
		case R.id.user_height_Rlt:
			new GenderSelectDialog(this, R.style.Transparent, handler, heightList, SELECT_HEIGHT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		// The gallery result carries its URI in data. The camera result is read from the fixed
		// file, so a null data is acceptable there.
		if (requestCode == IMAGE_REQUEST_CODE && data != null) {
			uri = data.getData();
		} else if (requestCode == CAMERA_REQUEST_CODE) {
			uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME));
		}
		if (uri == null) {
			return;
		}
		try {
			Bitmap photo = decodeImage(uri);
			if (photo == null) {
				return;
			}
			// Each pick is copied to a new timestamped PNG, so earlier avatar files are not
			// overwritten. The quality value does not affect PNG output.
			File f = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(f);
			photo.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			imagePath = f.getAbsolutePath();
			userIconIv.setImageBitmap(photo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按约 320 像素缩小读入图片
	 */
	private Bitmap decodeImage(Uri uri) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream is = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, opts);
		is.close();
		// Integer sample from the longest side. For example, 1280/320=4 gives about 320x240 from
		// 1280x960, and sides under 640 give 1. The decoder rounds other values down to a power of
		// two, so 2000/320=6 acts as 4.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 320);
		opts.inJustDecodeBounds = false;
		is = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		is.close();
		return bitmap;
	}

	private void save() {
		String name = edtName.getText().toString().trim();
		if (name.equals("")) {
			toast.showToast("请输入成员姓名", getBaseContext());
			return;
		}
		String gender = userGenderTv.getText().toString();
		// Sex is recovered from the shown text: men 0, women 1, and anything else, including an
		// untouched label, 2.
		int sex = gender.equals(getString(R.string.men)) ? 0 : gender.equals(getString(R.string.women)) ? 1 : 2;
		String age = userAgeTv.getText().toString();
		String height = userHeightTv.getText().toString();
		String user = sp.getValue(sp.USER);
		// Online requires both a network and a stored user id, where "" and "-1" count as no user.
		boolean online = Util.isNetworkAvailable(getBaseContext()) && !user.equals("") && !user.equals("-1");
		// && binds before ||. An existing local member, or a new member while offline, is saved to
		// the database.
		if (model != null && model.isLocal() || model == null && !online) {
			// 本地成员
			FamilyMember member = model == null ? new FamilyMember() : model;
			member.setFamilyMemberName(name);
			member.setFamilyMemberSex(sex);
			member.setFamilyMemberAge(age);
			member.setFamilyMemberHeight(height);
			if (!imagePath.equals("")) {
				member.setFamilyImageUrl(imagePath);
			}
			member.setLoginUserId(user);
			// New members are inserted and existing local ones updated. On failure the screen
			// stays open so the user can retry.
			boolean ok = model == null ? fmd.addMember(member) : fmd.updateInfo(member);
			if (ok) {
				toast.showToast("保存成功", getBaseContext());
				finish();
			} else {
				toast.showToast("保存失败", getBaseContext());
			}
		} else if (flag == 3) {
			toast.showToast("离线状态不可操作网络数据", getBaseContext());
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("appuserid", user);
			if (model != null) {
				// familyid is sent only when editing, so the same endpoint both adds and updates.
				params.addBodyParameter("familyid", "" + model.getFamilyMemberId());
			}
			params.addBodyParameter("familyname", name);
			params.addBodyParameter("familysex", "" + sex);
			params.addBodyParameter("familyage", age);
			params.addBodyParameter("familyheight", height);
			// A new avatar goes as a multipart file part; otherwise the field is sent as an empty
			// string.
			if (imagePath.equals("")) {
				params.addBodyParameter("familyimage", "");
			} else {
				params.addBodyParameter("familyimage", new File(imagePath));
			}
			showProgressDialog();
			// 20000 is the connection timeout in milliseconds. The progress dialog is dismissed in
			// both callbacks.
			new HttpUtils(20000).send(HttpRequest.HttpMethod.POST, HostSettings.CLOTHES_MANAGER + "/api/family/add",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dismissProgressDialog();
							com.galdarix.clothes.service.model.Message message = gson.fromJson(
									responseInfo.result, com.galdarix.clothes.service.model.Message.class);
							// A reply without a code counts as failure. Code 0 means success and
							// closes the screen. Any other code shows the reply's jsonData text.
							if (message.getCode() == null) {
								toast.showToast("保存失败", getBaseContext());
							} else if (message.getCode() == 0) {
								toast.showToast("保存成功", getBaseContext());
								finish();
							} else {
								toast.showToast(message.getJsonData().toString(), getBaseContext());
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissProgressDialog();
							toast.showToast("保存失败", getBaseContext());
						}
					});
		}
	}
}
