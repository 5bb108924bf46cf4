/*
 * Activity base class holding a network flag and a title string in BuyTitle; onCreate only calls
 * the platform Activity.
 */
package com.evbelia.productname;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	boolean isNet;
	protected String BuyTitle="商品购买";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
