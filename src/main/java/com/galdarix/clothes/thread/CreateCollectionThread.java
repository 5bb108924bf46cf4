/*
 * Turns each favorite into a collocation model on a background thread. createCollection requests
 * every goods detail from the goods service and names the model. It then builds a collage PNG
 * under PhotoWallFalls, fetching pictures through downloadBitmap and choosing a BitmapUtils layout
 * by picture count in createCollage. Favorites are handled one after another, and any exception
 * aborts the whole batch, so the handler receives either every model or only the error code.
 */
package com.galdarix.clothes.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.evbelia.productname.Utils;
import com.galdarix.clothes.model.CollocationCreateModel;
import com.galdarix.clothes.model.CollocationModel;
import com.galdarix.clothes.service.model.FavoriteInfo;
import com.galdarix.clothes.utl.BitmapUtils;
import com.galdarix.clothes.utl.JsonParseUtils;
import com.galdarix.clothes.value.HostSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 把收藏(FavoriteInfo)生成搭配：每件商品的详情取自 3D 商品服务，商品图片拼成一张本地图片。
 * 成功 1003 (obj 为 List&lt;CollocationCreateModel&gt;，与收藏顺序相同)，失败 1004
 */
public class CreateCollectionThread extends Thread {
	public static final int CREATE_COLLECTION_SU = 1003;
	public static final int CREATE_COLLECTION_ERROR = 1004;
	private List<FavoriteInfo> favoriteInfos;
	private Handler handler;
	private BitmapUtils bitmapUtils;
	/** true 时重新生成拼图，否则已有的拼图直接使用 */
	private boolean reDownLoad;

	public CreateCollectionThread(List<FavoriteInfo> favoriteInfos, Handler handler, int screenWidth,
			int screenHeigh, boolean reDownLoad) {
		this.favoriteInfos = favoriteInfos;
		this.handler = handler;
		// Sized to the screen once and reused for every collage in the batch.
		this.bitmapUtils = new BitmapUtils(screenWidth, screenHeigh);
		this.reDownLoad = reDownLoad;
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			List<CollocationCreateModel> models = new ArrayList<CollocationCreateModel>();
			// One exception here ends the loop, so later favorites are not processed.
			for (FavoriteInfo info : favoriteInfos) {
				models.add(createCollection(info));
			}
			msg.what = CREATE_COLLECTION_SU;
			msg.obj = models;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = CREATE_COLLECTION_ERROR;
		}
		handler.sendMessage(msg);
	}

	private CollocationCreateModel createCollection(FavoriteInfo info) throws Exception {
		CollocationCreateModel model = new CollocationCreateModel();
		model.setCollocationId(String.valueOf(info.getFavoriteInfoId()));
		model.setClothId(info.getThreeClothesId());
		ArrayList<CollocationModel> goodsList = new ArrayList<CollocationModel>();
		// A null id list leaves the goods list empty, so the model gets no name and an empty image
		// path.
		if (info.getThreeClothesId() != null) {
			for (String id : info.getThreeClothesId().split(",")) {
				// Skips blanks left by doubled or trailing commas, e.g. "5,,7,".
				if (id.trim().equals("")) {
					continue;
				}
				String json = Utils.getRequest(HostSettings.GOODS + "goods?goods_id=", id.trim());
				// A null reply is parsed as an empty string; if the parsed goods has no id, the
				// requested id is filled in so the goods can still be identified.
				CollocationModel goods = JsonParseUtils.getSingleClothInfo(json == null ? "" : json);
				if (goods.goods_id == null) {
					goods.goods_id = id.trim();
				}
				goodsList.add(goods);
			}
		}
		model.setGoodsList(goodsList);
		if (goodsList.size() > 0) {
			// The first title plus a count when there are more, e.g. three goods give "title 等3件";
			// a null title reads "null" through the string concatenation.
			String name = "" + goodsList.get(0).goods_title;
			model.setName(goodsList.size() > 1 ? name + " 等" + goodsList.size() + "件" : name);
		}
		// 拼图；文件名带上商品id，收藏的商品变了就是另一张图（瀑布流按路径缓存图片）
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/PhotoWallFalls/",
				"favorite_" + info.getFavoriteInfoId() + "_" + String.valueOf(info.getThreeClothesId()).hashCode() + ".png");
		// An existing collage file is reused unless reDownLoad is set.
		if (reDownLoad || !file.exists()) {
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();
			// Takes up to five pictures in goods order; failed downloads are skipped, so a later
			// goods can fill the place of a failed one.
			for (int i = 0; i < goodsList.size() && bitmaps.size() < 5; i++) {
				Bitmap bitmap = downloadBitmap(goodsList.get(i).res_pic);
				if (bitmap != null) {
					bitmaps.add(bitmap);
				}
			}
			Bitmap collage = createCollage(bitmaps);
			// With no picture at all, no file is written and the image path is empty.
			if (collage == null) {
				model.setImagePath("");
				return model;
			}
			// Creates the PhotoWallFalls folder on first use.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			collage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		}
		model.setImagePath(file.getAbsolutePath());
		return model;
	}

	/**
	 * Picks the layout by picture count; a single picture is used as is, and the caller never
	 * passes more than five.
	 */
	private Bitmap createCollage(List<Bitmap> b) {
		switch (b.size()) {
		case 0:
			return null;
		case 1:
			return b.get(0);
		case 2:
			return bitmapUtils.createTwoBitmap(b.get(0), b.get(1));
		case 3:
			return bitmapUtils.createThreeBitmap(b.get(0), b.get(1), b.get(2));
		case 4:
			return bitmapUtils.createFourBitmap(b.get(0), b.get(1), b.get(2), b.get(3));
		default:
			return bitmapUtils.createFiveBitmap(b.get(0), b.get(1), b.get(2), b.get(3), b.get(4));
		}
	}

	/**
	 * 下载图片，失败返回 null
	 */
	private Bitmap downloadBitmap(String url) {
		if (url == null || url.equals("")) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			InputStream is = conn.getInputStream();
			// decodeStream gives null for data it cannot decode, which the caller treats like a
			// failed download.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
