/*
 * Confirm dialog with two buttons that records which one closed it. showMessage resets the flag to
 * CANCEL_FLAG, rebuilds the layout, fills in the three texts, positions the window and shows it.
 * onClick sets the flag, highlights the pressed button and cancels the dialog. Callers then read
 * getBtnFlag. Any close that does not go through the sure button, such as the back key, leaves
 * CANCEL_FLAG in place.
 */
package com.galdarix.clothes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.clothes.R;

public class SureAndCancelDialog extends Dialog implements android.view.View.OnClickListener{

    public static final int SURE_FLAG = 0;
    public static final int CANCEL_FLAG = 1;
    private Button btnSure;
    private Button btnCancel;
    private Window window = null;
    private TextView txtContent;
    /**
     * Starts as CANCEL_FLAG and is reset to it by each showMessage, so only a press on the sure
     * button yields SURE_FLAG.
     */
    private int flag = CANCEL_FLAG;
    public SureAndCancelDialog(Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
    }
    public void showMessage(String content,String sureText,String cancelText)
    {

        flag = CANCEL_FLAG;
        initLayout();
        // Concatenating with an empty string turns a null argument into the text "null" instead of
        // throwing.
        txtContent.setText(content+"");
        btnSure.setText(""+sureText);
        btnCancel.setText(""+cancelText);

        setProperty();
        show();

    }
    /**
     * setContentView replaces the whole view on each call, so the fields and listeners are bound
     * again. This also drops the white highlight left by an earlier click.
     */
    private void initLayout() {

        setContentView(R.layout.dialog_sure_and_cancel);
        btnSure = (Button) findViewById(R.id.btn_name_true);
        btnCancel = (Button) findViewById(R.id.btn_name_cancle);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        txtContent = (TextView) findViewById(R.id.edt_memberaddname);
    }

    /**
     * Centres the window with zero offsets. It runs before show() in showMessage because a
     * window's type has to be set before the window is added.
     */
    public void setProperty()
    {
        window = getWindow();
        WindowManager.LayoutParams WindowsLayout = window.getAttributes();
        WindowsLayout.x = 0;
        WindowsLayout.y = 0;
        WindowsLayout.gravity = Gravity.CENTER;
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        window.setAttributes(WindowsLayout);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_name_true:
                flag =SURE_FLAG;
                btnSure.setBackgroundResource(R.drawable.dialog_btn_bg);
                btnSure.setTextColor(Color.WHITE);
                // cancel() rather than dismiss() is used, so any cancel listener the caller set
                // also runs once the flag has been recorded.
                cancel();
                break;
            case R.id.btn_name_cancle:
                flag =CANCEL_FLAG;
                btnCancel.setBackgroundResource(R.drawable.dialog_btn_bg);
                btnCancel.setTextColor(Color.WHITE);
                cancel();
                break;
            default:
                break;
        }
    }

    public void dismiss() {
        super.dismiss();
    }

    public int getBtnFlag()
    {
        return flag;
    }
}
