package com.galdarix.clothes.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.clothes.R;

/**
 * A toast drawn with the app's own layout (my_toast), in the middle of the screen.
 */
public class MyToast {

	public static void show(Context context, String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		TextView txtToast = (TextView) view.findViewById(R.id.txt_toast);
		txtToast.setText(text);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
}
