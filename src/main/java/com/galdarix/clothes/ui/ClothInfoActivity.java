/*
 * Shows one ClothesInfo from the "info" extra inside a ClothEditView and lets the user replace its
 * picture. The view talks back through the handler. Message 100 closes the screen, and message
 * 100111 carries "拍照" or "图库" to start the camera or the gallery. onActivityResult hands the
 * result to onPhotoResult, which saves the picture and two thumbnails to app storage and records
 * their paths and size in the static fields. clearPhoto resets those fields in onCreate, so values
 * left over from an earlier edit are not carried into this one.
 */
package com.galdarix.clothes.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdarix.clothes.R;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.ui.view.ClothEditView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 衣物详情：用ClothEditView查看和修改一件衣物
 */
public class ClothInfoActivity extends Activity implements View.OnClickListener {

	/** 新拍或选的图片及两张缩略图的本地路径，没换图片时为null（ClothEditView保存时读取） */
	public static String path1, path2, path3;
	/** 正在修改的衣物id */
	public static int clothId;
	/** 新图片的宽高 */
	public static int width, height;

	/**
	 * Request codes for startActivityForResult. onPhotoResult ignores any other code.
	 */
	public static final int TAKE_PHOTO = 1;
	public static final int PICK_PHOTO = 2;

	/** 图库图片按2的倍数缩小，缩小后最长边不小于此值 */
	private static final int IMAGE_SIZE = 800;
	/** 两张缩略图的宽度 */
	private static final int THUMBNAIL_ONE = 240, THUMBNAIL_TWO = 120;

	private ImageView ivLeft;

	private ClothEditView cev;

	/**
	 * Created on the main thread, so messages from the edit view are handled on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 修改成功
				finish();
				break;
			case 100111:
				// "拍照" 或 "图库"
				choosePhoto(ClothInfoActivity.this, msg.obj + "");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clothinfo);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivLeft.setOnClickListener(this);
		ClothesInfo info = (ClothesInfo) getIntent().getSerializableExtra("info");
		// Must run before the edit view is built, so stale paths from a previous edit are not
		// saved with this cloth.
		clearPhoto();
		// info is used without a null check, so the "info" extra is required.
		clothId = info.getClothesInfoId();
		cev = new ClothEditView(this, handler);
		cev.setData(info.getSysClothesPropertieList(), info.getFamilyMember(), info.getSysWardrobe(), info);
		((LinearLayout) findViewById(R.id.linear_details)).addView(cev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = onPhotoResult(this, requestCode, resultCode, data);
		if (photo != null) {
			// Only the preview changes here; the paths and size are already stored in the static
			// fields.
			cev.iv_img.setImageBitmap(photo);
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * 清除上次选的图片
	 */
	public static void clearPhoto() {
		path1 = null;
		path2 = null;
		path3 = null;
		width = 0;
		height = 0;
	}

	/**
	 * 打开相机（"拍照"）或图库（"图库"），结果在onPhotoResult中处理
	 */
	public static void choosePhoto(Activity activity, String way) {
		if ("拍照".equals(way)) {
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
		} else if ("图库".equals(way)) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, PICK_PHOTO);
		}
	}

	/**
	 * 保存拍到的图片（相机返回的 "data"）或图库中选中的图片（缩小后）和两张缩略图，记下路径和宽高
	 * @return 保存的图片；不是图片结果或读取失败时为null
	 */
	public static Bitmap onPhotoResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// A canceled result, a missing intent, or a request code from elsewhere returns null and
		// leaves the previous paths untouched.
		if (resultCode != RESULT_OK || data == null || (requestCode != TAKE_PHOTO && requestCode != PICK_PHOTO)) {
			return null;
		}
		try {
			Bitmap photo;
			if (requestCode == TAKE_PHOTO) {
				// The camera intent has no output file, so only the small bitmap in the "data"
				// extra comes back.
				photo = (Bitmap) data.getExtras().getParcelable("data");
			} else {
				photo = decode(activity.getContentResolver().openInputStream(data.getData()));
			}
			if (photo == null) {
				return null;
			}
			// The millisecond timestamp gives the three files a shared base name T: T.jpg, T_1.jpg
			// and T_2.jpg.
			String name = System.currentTimeMillis() + "";
			File dir = activity.getFilesDir();
			path1 = save(photo, new File(dir, name + ".jpg"));
			path2 = save(scale(photo, THUMBNAIL_ONE), new File(dir, name + "_1.jpg"));
			path3 = save(scale(photo, THUMBNAIL_TWO), new File(dir, name + "_2.jpg"));
			// These are the dimensions of the stored picture after any downscaling, not of the
			// source file.
			width = photo.getWidth();
			height = photo.getHeight();
			return photo;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The whole stream is read into memory first because the bytes are decoded twice: once for
	 * bounds only, then for pixels.
	 */
	private static Bitmap decode(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		byte[] bytes = out.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the longest side, halved again, stays at least IMAGE_SIZE.
		// For a 4000-pixel side: 4000/2=2000 gives 2, 4000/4=1000 gives 4, and 4000/8=500 stops,
		// so the image decodes at 1000 pixels. If bounds decoding fails, outWidth and outHeight
		// are -1 and the sample size stays 1.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= IMAGE_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	private static Bitmap scale(Bitmap bitmap, int w) {
		// Integer math keeps the aspect ratio. For example, 1000x750 scaled to width 240 gives
		// height 750*240/1000=180.
		int h = bitmap.getHeight() * w / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	private static String save(Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// Always written as JPEG at quality 90, whatever the source format.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.flush();
		out.close();
		return file.getAbsolutePath();
	}
}
