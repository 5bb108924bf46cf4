/*
 * Single-button notice dialog that reports whether its button was pressed. showMessage resets the
 * flag to -1, rebuilds the layout, sets the message and button text, adjusts the window and shows
 * it. Pressing the button sets SURE_FLAG and cancels. Any other close, such as the back key,
 * leaves -1 for getBtnFlag to return.
 */
package com.galdarix.clothes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galdarix.clothes.R;

public class UserSureDialog extends Dialog implements android.view.View.OnClickListener{

    public static final int SURE_FLAG = 0;
    public static final int CANCEL_FLAG = 1;
    private Button btnSure;
    private Window window = null;
    private TextView txtContent;
    /**
     * -1 means the button has not been pressed since the last showMessage.
     */
    private int flag = -1;
    private Context context;
    public UserSureDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }
    public void showMessage(String content,String sureText)
    {

        flag = -1;
        initLayout();
        // A null content or button text shows as "null" because of the string concatenation.
        txtContent.setText(content+"");
        btnSure.setText(""+sureText);

        setProperty();
        show();

    }
    private void initLayout() {

        setContentView(R.layout.dialog_user_sure);
        btnSure = (Button) findViewById(R.id.btn_name_true);
        btnSure.setOnClickListener(this);
        txtContent = (TextView) findViewById(R.id.edt_memberaddname);
    }

    public void setProperty()
    {
        window = getWindow();
        WindowManager.LayoutParams WindowsLayout = window.getAttributes();
        WindowsLayout.x = 0;
        WindowsLayout.y = 0;
        WindowsLayout.gravity = Gravity.CENTER;
        // An Activity context can show an ordinary dialog window. Any other context needs an
        // overlay window type, which is TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT
        // before that.
        if (!(context instanceof Activity))
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        window.setAttributes(WindowsLayout);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_name_true:
                flag =SURE_FLAG;
                // The flag is set before cancel(), so a cancel listener that calls getBtnFlag sees
                // SURE_FLAG.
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
