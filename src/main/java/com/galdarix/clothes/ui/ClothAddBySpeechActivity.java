/*
 * Lets the user speak a cloth description, shows the first recognition result, and turns that text
 * into a ClothInfo through Util.discernClothInfo. A recognized result is passed as the
 * serializable extra "info" to ClothAddByScanActivity, and this screen then finishes. An
 * unrecognized result leaves the user here with a toast so they can speak again. A new recognition
 * dialog is built on each tap, and the last one built is dismissed when the screen is destroyed.
 */
package com.galdarix.clothes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.galdarix.clothes.R;
import com.galdarix.clothes.model.ClothInfo;
import com.galdarix.clothes.utl.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 语音添加衣物：说出衣物的颜色、材质、款式，识别出后打开添加衣物页面并预选这些属性
 */
public class ClothAddBySpeechActivity extends Activity implements View.OnClickListener {

	private ImageView ivLeft, imgStartSpeech;
	private TextView speechResult;
	/**
	 * Replaced on every tap of the start button, so onDestroy dismisses only the latest instance.
	 */
	private BaiduASRDigitalDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_speech);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		imgStartSpeech = (ImageView) findViewById(R.id.img_startSpeech);
		speechResult = (TextView) findViewById(R.id.speech_result);
		ivLeft.setOnClickListener(this);
		imgStartSpeech.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.img_startSpeech:
			mDialog = new BaiduASRDigitalDialog(this, new Bundle());
			mDialog.setDialogRecognitionListener(new DialogRecognitionListener() {

				@Override
				public void onResults(Bundle results) {
					// Candidates arrive under "results_recognition". A null bundle or an empty
					// list ends the callback without touching the screen.
					ArrayList<String> rs = results != null ? results.getStringArrayList("results_recognition") : null;
					if (rs == null || rs.size() <= 0) {
						return;
					}
					// Only the first candidate is used, both for display and for parsing.
					speechResult.setText(rs.get(0));
					ClothInfo info = Util.discernClothInfo(rs.get(0));
					if (info != null) {
						Bundle b = new Bundle();
						b.putSerializable("info", info);
						Intent i = new Intent(ClothAddBySpeechActivity.this, ClothAddByScanActivity.class);
						i.putExtras(b);
						startActivity(i);
						// Finishing removes this screen from the back stack, so going back from
						// the add screen skips the speech prompt.
						finish();
					} else {
						Toast.makeText(ClothAddBySpeechActivity.this, "未识别到“红色”、“羊绒”、“大衣”", Toast.LENGTH_SHORT).show();
					}
				}
			});
			mDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The analytics session starts here and is closed in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
