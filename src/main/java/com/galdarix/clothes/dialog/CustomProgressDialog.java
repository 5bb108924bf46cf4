/*
 * createDialog builds the dialog with its own style and layout, ignores touches outside it and
 * centers it. When the context is not an Activity, the window becomes a system alert. onStart and
 * onStop start and clear the loading image's animation each time the dialog is shown or hidden.
 */
package com.galdarix.clothes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galdarix.clothes.R;

/**
 * The turning "loading" image shown while a request runs. The back key closes it.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		if (!isActivity(context)) {
			// shown from a receiver or a system dialog: no activity window to attach to
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		return dialog;
	}

	private static boolean isActivity(Context context) {
		// Unwraps ContextWrapper layers through getBaseContext. A theme wrapper around an Activity
		// returns true, while an Application, whose base is not a wrapper, ends the loop and
		// returns false.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return true;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_anim));
	}

	@Override
	protected void onStop() {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		imageView.clearAnimation();
		super.onStop();
	}
}
