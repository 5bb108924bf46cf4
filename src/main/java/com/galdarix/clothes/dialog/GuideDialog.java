/*
 * Shows a full-screen overlay holding one hint image chosen by the mark given to the constructor,
 * and closes it when the image is tapped. The constructor only stores mark. onCreate inflates
 * dialog_guide, stretches the window to fill the screen and then runs initView, which finds the
 * image, attaches the click listener and picks the drawable.
 */
package com.galdarix.clothes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.galdarix.clothes.R;

public class GuideDialog extends Dialog implements android.view.View.OnClickListener{

    private Context mContext;

    private ImageView iv;

    /**
     * -1 means no hint is chosen, and initView then leaves the image without a background.
     */
    private int mark = -1;


    public GuideDialog(Context context,int theme,int mark){
        super(context, theme);
        mContext = context;
        this.mark = mark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide);
        // This must follow setContentView so that the full-screen size applies to the window that
        // now holds the layout.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initView();
    }


    private void initView(){
        iv = (ImageView) findViewById(R.id.iv);
        iv.setOnClickListener(this);
        Log.e("liub","mark == "+mark);
        if(-1!=mark){
            // Only 0 to 4 set a drawable. Any other value, such as 7, falls to default, so the
            // layout's image view shows without a hint.
            switch (mark){
                case 0:
                    iv.setBackgroundResource(R.drawable.home_hint);
                    break;
                case 1:
                    iv.setBackgroundResource(R.drawable.wardrobe_hint);
                    break;
                case 2:
                    iv.setBackgroundResource(R.drawable.family_hint);
                    break;
                case 3:
                    iv.setBackgroundResource(R.drawable.run_hint);
                    break;
                case 4:
                    iv.setBackgroundResource(R.drawable.my_hint);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The image is the only view given this listener, so tapping anywhere else does not close the
     * dialog.
     */
    public void onClick(View v) {
        dismiss();
	}

}
