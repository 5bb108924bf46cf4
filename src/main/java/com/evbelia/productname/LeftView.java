/*
 * Layout view whose constructor casts its context to the nested HideBtn interface. It must
 * therefore be inflated in a context that implements HideBtn, or construction throws
 * ClassCastException.
 */
package com.evbelia.productname;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LeftView extends LinearLayout  {
	private Context context;
	HideBtn hideBtn;
	ImageView iv_adjust,iv_show,iv_sy,iv_tuo,iv_changebg;
	TextView tv_count;
	public LeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		hideBtn=(HideBtn) context;
	}
	
	

	public interface HideBtn{
		public void hideBtn();
	}
}
