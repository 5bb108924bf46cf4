/*
 * Shows four full-screen welcome pictures in a swipeable pager. Once the user reaches the last
 * picture, a button starts MainActivity with this activity's own intent extras and closes the
 * welcome screen. The pictures are built once in onCreate into listPic. The adapter, the page
 * listener and the button all read that list, so its size decides both the page count and which
 * page shows the button. Analytics session calls bracket onResume and onPause.
 */
package com.galdarix.clothes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galdarix.clothes.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的欢迎页，翻到最后一页后进入主界面
 */
public class WelcomeActivity extends Activity {

	private ViewPager viewPager;
	private Button btnEnter;
	private List<View> listPic;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		btnEnter = (Button) findViewById(R.id.btn_enter);

		// The array order is the page order. Adding a drawable adds a page, and the enter button
		// then moves to the new last page.
		int[] pics = { R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3, R.drawable.welcome_4 };
		listPic = new ArrayList<View>();
		for (int pic : pics) {
			ImageView im = new ImageView(this);
			// FIT_XY stretches each picture to fill the page, whatever its aspect ratio.
			im.setScaleType(ImageView.ScaleType.FIT_XY);
			im.setImageResource(pic);
			listPic.add(im);
		}
		// The adapter hands out the prebuilt ImageViews themselves as page keys, so
		// isViewFromObject is a plain identity check. destroyItem only detaches a view, which
		// stays in listPic to be added again later.
		viewPager.setAdapter(new PagerAdapter() {
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return listPic.size();
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(listPic.get(position));
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listPic.get(position));
				return listPic.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// With four pages only position 3 shows the button. The listener fires only on a
				// page change, so on the first page the button keeps whatever visibility the
				// layout gives it.
				btnEnter.setVisibility(position == listPic.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		btnEnter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 启动本应用的 extras（如其他应用传入的 userName、nike）交给主界面
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				Intent in = getIntent();
				if (in != null && in.getExtras() != null) {
					intent.putExtras(in.getExtras());
				}
				startActivity(intent);
				// Finishing takes the welcome screen off the back stack, so Back from the main
				// screen does not return here.
				finish();
			}
		});
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
