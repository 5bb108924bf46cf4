/*
 * Builds collage thumbnails that combine two to five bitmaps into one ARGB_4444 image about half
 * the screen wide. Each create method sizes the canvas from the stored screen size and fills it
 * with light grey. For each source it computes a cell as a pair of scale factors relative to that
 * source and passes them to drawImageSrc, which returns a bitmap of the cell size with the source
 * fitted and centred. The cells are then drawn at fixed offsets, which leaves gaps of about margin
 * pixels around and between them.
 */
package com.galdarix.clothes.utl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class BitmapUtils {
	/**
	 * Used only to size the canvases; each constructor sets them once.
	 */
	private int screenWidth, screenHeigh;

	/**
	 * Cells lose margin * 1.5 along an axis they share with a neighbour and margin * 2 along an
	 * axis they span alone.
	 */
	private int margin = 4;


	public BitmapUtils(int screenWidth, int screenHeigh) {
		this.screenWidth = screenWidth;
		this.screenHeigh = screenHeigh;
	}

	/**
	 * Reads the pixel width and height of the activity's default display.
	 */
	public BitmapUtils(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeigh = dm.heightPixels;
	}

	/**
	 * bitmap1 fills a full-height left column, bitmap2 and bitmap3 are stacked in the middle
	 * third, and btimap4 and bitmap5 in the right third. With screenWidth 720, w = 340 and h = 340
	 * / 3 * 2 = 226 after integer division. The left cell is about 107 x 218, and the other four
	 * are about 107 x 107, square because their height also uses w / 3.
	 */
	public Bitmap createFiveBitmap(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, Bitmap btimap4, Bitmap bitmap5) {
		int w = this.screenWidth / 2 - 20;
		// 计算出图片展示的长度
		int h = w / 3 * 2;

		Bitmap charmBitmap = null;
		charmBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(charmBitmap);
		canvas.drawColor(Color.argb(255, 249, 249, 249));
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		// 画bitmap1 的图
		Matrix matrixF = new Matrix();
		// Scale = target size / source size, so drawImageSrc multiplies back to the cell size; a
		// source 200 px wide gets 107.33 / 200 ≈ 0.537.
		float scalew = (float) ((w / 3.0 - margin * 1.5) / bitmap1.getWidth() * 1.0);
		float scaleh = (float) ((h / 1.0 - margin * 2) / bitmap1.getHeight() * 1.0);
		Bitmap bitmapt = drawImageSrc(scalew, scaleh, bitmap1);
		matrixF.postTranslate(margin + 0.25f, margin);
		canvas.drawBitmap(bitmapt, matrixF, paint);

		// 画bitmap2的图
		Matrix matrixS = new Matrix();
		scalew = (float) ((w / 3.0 - margin * 1.5) / bitmap2.getWidth() * 1.0);
		scaleh = (float) ((w / 3.0 - margin * 1.5) / bitmap2.getHeight() * 1.0);
		Bitmap bitmapS = drawImageSrc(scalew, scaleh, bitmap2);
		matrixS.postTranslate((float) (w / 3.0f + margin * 0.5 + 0.5), margin);
		canvas.drawBitmap(bitmapS, matrixS, paint);

		// 画bitmap3的图
		Matrix matrixT = new Matrix();
		scalew = (float) ((w / 3.0 - margin * 1.5) / bitmap3.getWidth() * 1.0);
		scaleh = (float) ((w / 3.0 - margin * 1.5) / bitmap3.getHeight() * 1.0);
		Bitmap bitmapT = drawImageSrc(scalew, scaleh, bitmap3);
		// Lower cells start half a margin below the vertical midpoint: 2 + 113 = 115 for h = 226.
		matrixT.postTranslate((float) (w / 3.0f + margin * 0.5 + 0.5), margin * 0.5f + h / 2.0f);
		canvas.drawBitmap(bitmapT, matrixT, paint);

		// 画Fo图
		Matrix matrixFo = new Matrix();
		scalew = (float) ((w / 3.0 - margin * 1.5) / btimap4.getWidth() * 1.0);
		scaleh = (float) ((w / 3.0 - margin * 1.5) / btimap4.getHeight() * 1.0);
		Bitmap bitmapFo = drawImageSrc(scalew, scaleh, btimap4);
		matrixFo.postTranslate((float) (w / 3.0f * 2.0f + 0.5), margin);
		canvas.drawBitmap(bitmapFo, matrixFo, paint);

		// 画fi图
		Matrix matrixFi = new Matrix();
		scalew = (float) ((w / 3.0 - margin * 1.5) / bitmap5.getWidth() * 1.0);
		scaleh = (float) ((w / 3.0 - margin * 1.5) / bitmap5.getHeight() * 1.0);
		Bitmap bitmapFi = drawImageSrc(scalew, scaleh, bitmap5);
		matrixFi.postTranslate((float) (w / 3.0f * 2.0f + 0.5), margin * 0.5f + h / 2.0f);
		canvas.drawBitmap(bitmapFi, matrixFi, paint);
		return charmBitmap;
	}

	/**
	 * A 2 x 2 grid whose height comes from the screen height, not the width: bitmap1 top-left,
	 * btimap4 bottom-left, bitmap2 top-right, bitmap3 bottom-right. For a 720 x 1280 screen, w =
	 * 340 and h = (int) 365.7 = 365, so each cell is about 164 x 176.
	 */
	public Bitmap createFourBitmap(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3, Bitmap btimap4) {
		int w = this.screenWidth / 2 - 20;
		// 计算出图片展示的长度
		int h = (int) (this.screenHeigh / 3.5);

		Bitmap charmBitmap = null;
		charmBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(charmBitmap);
		canvas.drawColor(Color.argb(255, 249, 249, 249));
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		// 画bitmap1 的图
		Matrix matrixF = new Matrix();
		float scalew = (float) ((w / 2.0 - margin * 1.5) / bitmap1.getWidth() * 1.0);
		float scaleh = (float) ((h / 2.0 - margin * 1.5) / bitmap1.getHeight() * 1.0);
		Bitmap bitmapt = drawImageSrc(scalew, scaleh, bitmap1);
		matrixF.postTranslate(margin, margin);
		canvas.drawBitmap(bitmapt, matrixF, paint);

		// 画Fo图
		Matrix matrixSe = new Matrix();
		scalew = (float) ((w / 2.0 - margin * 1.5) / btimap4.getWidth() * 1.0);
		scaleh = (float) ((h / 2.0 - margin * 1.5) / btimap4.getHeight() * 1.0);
		Bitmap bitmapFo = drawImageSrc(scalew, scaleh, btimap4);
		matrixSe.postTranslate(margin, margin * 0.5f + h / 2.0f);
		canvas.drawBitmap(bitmapFo, matrixSe, paint);

		// 画bitmap2的图
		Matrix matrixS = new Matrix();
		scalew = (float) ((w / 2.0 - margin * 1.5) / bitmap2.getWidth() * 1.0);
		scaleh = (float) ((h / 2.0 - margin * 1.5) / bitmap2.getHeight() * 1.0);
		Bitmap bitmapS = drawImageSrc(scalew, scaleh, bitmap2);
		matrixS.postTranslate((float) (w / 2f + margin * 0.5), margin);
		canvas.drawBitmap(bitmapS, matrixS, paint);

		// 画bitmap3的图
		Matrix matrixT = new Matrix();
		scalew = (float) ((w / 2.0 - margin * 1.5) / bitmap3.getWidth() * 1.0);
		scaleh = (float) ((h / 2.0 - margin * 1.5) / bitmap3.getHeight() * 1.0);
		Bitmap bitmapT = drawImageSrc(scalew, scaleh, bitmap3);
		matrixT.postTranslate((float) (w / 2f + margin * 0.5), margin * 0.5f + h / 2.0f);
		canvas.drawBitmap(bitmapT, matrixT, paint);

		return charmBitmap;
	}

	/**
	 * Same canvas as createFourBitmap, with bitmap1 spanning the left half at full height (h - 8)
	 * and bitmap2 and bitmap3 stacked on the right.
	 */
	public Bitmap createThreeBitmap(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
		int w = this.screenWidth / 2 - 20;
		// 计算出图片展示的长度
		int h = (int) (this.screenHeigh / 3.5);

		Bitmap charmBitmap = null;
		charmBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(charmBitmap);
		canvas.drawColor(Color.argb(255, 249, 249, 249));
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		// 画bitmap1 的图
		Matrix matrixF = new Matrix();
		float scalew = (float) ((w / 2.0 - margin * 1.5) / bitmap1.getWidth() * 1.0);
		float scaleh = (float) ((h / 1.0 - margin * 2) / bitmap1.getHeight() * 1.0);
		Bitmap bitmapt = drawImageSrc(scalew, scaleh, bitmap1);
		matrixF.postTranslate(margin, margin);
		canvas.drawBitmap(bitmapt, matrixF, paint);

		// 画bitmap2的图
		Matrix matrixS = new Matrix();
		scalew = (float) ((w / 2.0 - margin * 1.5) / bitmap2.getWidth() * 1.0);
		scaleh = (float) ((h / 2.0 - margin * 1.5) / bitmap2.getHeight() * 1.0);
		Bitmap bitmapS = drawImageSrc(scalew, scaleh, bitmap2);
		matrixS.postTranslate((float) (w / 2f + margin * 0.5), margin);
		canvas.drawBitmap(bitmapS, matrixS, paint);

		// 画bitmap3的图
		Matrix matrixT = new Matrix();
		scalew = (float) ((w / 2.0 - margin * 1.5) / bitmap3.getWidth() * 1.0);
		scaleh = (float) ((h / 2.0 - margin * 1.5) / bitmap3.getHeight() * 1.0);
		Bitmap bitmapT = drawImageSrc(scalew, scaleh, bitmap3);
		matrixT.postTranslate((float) (w / 2f + margin * 0.5), margin * 0.5f + h / 2.0f);
		canvas.drawBitmap(bitmapT, matrixT, paint);

		return charmBitmap;
	}

	/**
	 * Two side-by-side cells of (w / 2 - 6) x (h - 8) on a canvas half as tall as it is wide; w =
	 * 340 gives h = 170 and cells of about 164 x 162.
	 */
	public Bitmap createTwoBitmap(Bitmap bitmap1, Bitmap bitmap2) {
		int w = this.screenWidth / 2 - 20;
		// 计算出图片展示的长度
		int h = w / 2;

		Bitmap charmBitmap = null;
		charmBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(charmBitmap);
		canvas.drawColor(Color.argb(255, 249, 249, 249));
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		// 画bitmap1 的图
		Matrix matrixF = new Matrix();
		float scalew = (float) ((w / 2.0 - margin * 1.5) / bitmap1.getWidth() * 1.0);
		float scaleh = (float) ((h / 1.0 - margin * 2) / bitmap1.getHeight() * 1.0);
		Bitmap bitmapt = drawImageSrc(scalew, scaleh, bitmap1);
		matrixF.postTranslate(margin, margin);
		canvas.drawBitmap(bitmapt, matrixF, paint);

		// 画bitmap2的图
		Matrix matrixS = new Matrix();
		scalew = (float) ((w / 2.0 - margin * 1.5) / bitmap2.getWidth() * 1.0);
		scaleh = (float) ((h / 1.0 - margin * 2) / bitmap2.getHeight() * 1.0);
		Bitmap bitmapS = drawImageSrc(scalew, scaleh, bitmap2);
		matrixS.postTranslate((float) (w / 2f + margin * 0.5), margin);
		canvas.drawBitmap(bitmapS, matrixS, paint);

		return charmBitmap;
	}

	/**
	 * Returns a new bitmap of source size times scale, truncated to int, which is the caller's
	 * cell size. When the source is larger than the cell on either axis, it is scaled uniformly. A
	 * wider-than-tall source is fitted to the cell width and centred vertically; any other source
	 * is fitted to the cell height and centred horizontally. For example, 200 x 100 into 107 x 218
	 * gives s = 0.535, a 53.5 px tall image placed at y = 82.25. A source no larger than the cell
	 * is drawn at its own size, centred with integer offsets. A cell that truncates to 0 makes
	 * Bitmap.createBitmap throw.
	 */
	public Bitmap drawImageSrc(float scalew, float scaleh, Bitmap bmp) {
		int width = (int) (bmp.getWidth() * scalew);
		int height = (int) (bmp.getHeight() * scaleh);
		Bitmap alertBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

		Paint paint = new Paint();
		Canvas canvas = new Canvas(alertBitmap);
		Matrix matrixF = new Matrix();
		if (scalew < 1 || scaleh < 1) {
			if (bmp.getWidth() > bmp.getHeight()) {
				float s = (float) (alertBitmap.getWidth() * 1.0 / bmp.getWidth() * 1.0);
				matrixF.setScale(s, s);
				matrixF.postTranslate(0, (alertBitmap.getHeight() - bmp.getHeight() * s) / 2f);
			} else {
				float s = (float) (alertBitmap.getHeight() * 1.0 / bmp.getHeight() * 1.0);
				matrixF.setScale(s, s);
				matrixF.postTranslate((alertBitmap.getWidth() - bmp.getWidth() * s) / 2f, 0);
			}
		} else {
			matrixF.postTranslate((alertBitmap.getWidth() - bmp.getWidth()) / 2, (alertBitmap.getHeight() - bmp.getHeight()) / 2);
		}
		canvas.drawBitmap(bmp, matrixF, paint);
		return alertBitmap;
	}
}
