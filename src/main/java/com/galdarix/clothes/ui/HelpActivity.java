/*
 * Builds one help page per drawable in pics and pages through them with a ViewPager. All pages are
 * inflated up front and held in listPage, and the adapter only adds and removes those same views.
 * Only the last page shows the flag image, and tapping it closes the screen, as the title bar's
 * close button does.
 */
package com.galdarix.clothes.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdarix.clothes.R;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用帮助：左右翻看的帮助页，最后一页点击标记返回
 */
public class HelpActivity extends BaseTitleBarActivity {

	private ViewPager viewPager;
	private List<View> listPage;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_help);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		int[] pics = { R.drawable.home_hint, R.drawable.wardrobe_hint, R.drawable.family_hint, R.drawable.run_hint, R.drawable.my_hint };
		listPage = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < pics.length; i++) {
			// attachToRoot is false because instantiateItem adds each page to the container
			// itself.
			View page = inflater.inflate(R.layout.item_help, viewPager, false);
			ImageView imageItem = (ImageView) page.findViewById(R.id.image_help_item);
			ImageView imageFlag = (ImageView) page.findViewById(R.id.image_help_flag);
			imageItem.setImageResource(pics[i]);
			// Matches the last index only; with five pictures, i is 4.
			if (i == pics.length - 1) {
				imageFlag.setVisibility(View.VISIBLE);
				imageFlag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				imageFlag.setVisibility(View.GONE);
			}
			listPage.add(page);
		}
		viewPager.setAdapter(new PagerAdapter() {
			// Each page is returned as its own key, so an identity comparison is enough.
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return listPage.size();
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages that scroll away stay in listPage and are re-added when the user comes
				// back, so none is inflated twice.
				container.removeView(listPage.get(position));
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listPage.get(position));
				return listPage.get(position);
			}
		});
	}

	@Override
	protected void updateTitleInfo() {
		imageLeft.setImageResource(R.drawable.image_close_selector);
		imageRight.setVisibility(View.GONE);
		txtTitle.setText(R.string.use_help);
		txtRight.setVisibility(View.GONE);
	}

	@Override
	protected void hanldeOnclik(View v) {
		if (v == imageLeft) {
			finish();
		}
	}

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
