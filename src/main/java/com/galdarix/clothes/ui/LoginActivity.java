/*
 * Runs the login screen. A username/password login first posts to the clothes-manager userlogin
 * endpoint, and mHandler parses the JSON reply: code 0 finishes the login at once, while no code
 * or 400 falls through to transmitData. transmitData signs in against the IDS service on a
 * LoginTask background thread and, on code 200, registers the account through the ssologin
 * endpoint. Third-party sign-in reaches the same ssologin call through an OTHER_LOGIN_ACTION
 * broadcast caught by closeLoginActivity. Each success stores the user id and reply data in sp,
 * broadcasts the login success action and closes the screen, and haierLogin, loginFlag and
 * errorCode carry state between these asynchronous steps.
 */
package com.galdarix.clothes.ui;

import com.galdarix.clothes.value.HostSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.galdarix.clothes.R;
import com.galdarix.clothes.official.login.IDSAPIClient;
import com.galdarix.clothes.parent.BaseTitleBarActivity;
import com.galdarix.clothes.service.model.UserAndThirdPartVO;
import com.galdarix.clothes.utl.HttpHelper;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.utl.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseTitleBarActivity {

    /**
     * Message codes given to HttpHelper as the what values for success and failure; mHandler
     * switches on them, with LOGIN_SU/LOGIN_ERROR serving the userlogin request and
     * OTHER_LOGIN_SU/OTHER_LOGIN_ERROR serving every ssologin request.
     */
    public static final int OTHER_LOGIN_SU = 1003;
    public static final int OTHER_LOGIN_ERROR = 1004;
    public static final int LOGIN_SU = 1001;
    public static final int LOGIN_ERROR = 1002;
    private IDSAPIClient client; // Id服务器
    private EditText editUserName, editPassWord;
    /**
     * The QQ and Sina buttons set haierLogin to 1, and an IDS login that returns code 200 sets it
     * to 2; OTHER_LOGIN_SU saves the typed username and password only when it is 2. loginFlag is 0
     * only after the QQ button, and any other value makes the receiver read the Sina Weibo
     * account.
     */
    private int haierLogin = -1, loginFlag = -1;
    /**
     * Last non-null code from the userlogin reply; LoginTask shows the wrong-password message when
     * it is 400 and a generic failure otherwise.
     */
    private int errorCode;

    /**
     * Broadcast actions matched by closeLoginActivity: the first closes this screen, the second
     * starts the third-party ssologin call.
     */
    public static final String CLOSE_LOGINACTIVITY = "com.galdarix.clothes.ui.close.LoginActivity";
    public static final String OTHER_LOGIN_ACTION = "com.galdarix.clothes.ui.other.login";

    /** 第三方平台登录回调 */
    private PlatformActionListener loginListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
        }

        @Override
        public void onComplete(Platform platform, int action,
                HashMap<String, Object> res) {
            // 8: 获取用户信息完成
            if (action == 8) {
                // closeLoginActivity catches this broadcast and reads the platform's stored id and
                // nickname; errors and cancels send nothing, so no request follows them.
                sendBroadcast(new Intent(OTHER_LOGIN_ACTION));
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here, before the receiver looks up any Platform.
        ShareSDK.initSDK(getBaseContext());
    }

    /** 界面控件点击响应方法 */
    public void onClick(View view) {
        toast.showToast("登录成功", getBaseContext());
        finish();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);

        editUserName = (EditText) findViewById(R.id.edit_user_name);
        editPassWord = (EditText) findViewById(R.id.edit_user_password);
    }

    @Override
    protected void updateTitleInfo() {
        imageLeft.setImageResource(R.drawable.top_back);
        imageRight.setVisibility(View.GONE);
        txtTitle.setText(R.string.login);
        txtRight.setText(R.string.regist);

    }

    @Override
    protected void hanldeOnclik(View v) {
        // The left image closes the screen and the right text opens registration; updateTitleInfo
        // hides the right image, so its branch does nothing.
        if (v == imageLeft) {
            finish();
        } else if (v == imageRight) {

        } else if (v == txtRight) {
            startActivity(new Intent(this, RegistActivity.class));
        }

    }

    /** 控件点击方法 */
    public void myClick(View view) {
        switch (view.getId()) {
        case R.id.btn_user_name_delete:// 用户名文本框删除按钮
            editUserName.setText("");
            break;
        case R.id.btn_user_password_delete:// 用户密码文本框删除按钮
            editPassWord.setText("");
            break;
        case R.id.btn_login:// 点击登录按钮
            // Checks run in this order: non-empty username, PublicUtils.checkInput on it,
            // non-empty password, checkInput on it, then the network. The first failing check
            // shows its toast and no request is sent, and because both values are trimmed a
            // username of only spaces counts as empty.
            String userName = editUserName.getText().toString().trim();
            if (userName != null && !userName.equals("")) {
                if (PublicUtils.checkInput(userName)) {
                    String passWord = editPassWord.getText().toString().trim();
                    if (passWord != null && !passWord.equals("")) {
                        if (PublicUtils.checkInput(passWord)) {

                            if (isNetworkAvailable()) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("username", userName);
                                params.put("userpassword", passWord);
                                // The reply arrives in mHandler as LOGIN_SU with the body in
                                // msg.obj, or as LOGIN_ERROR; the progress dialog shown next stays
                                // up until one of those paths dismisses it.
                                new HttpHelper(getBaseContext(), mHandler).connectUrl(
                                        HostSettings.CLOTHES_MANAGER + "/api/userinterface/userlogin", params,
                                        LOGIN_SU, LOGIN_ERROR);
                                showProgressDialog();
                            } else {
                                toast.showToast("请检查网络", getBaseContext());
                            }
                        } else {
                            toast.showToast("密码不能包含汉字", getBaseContext());
                        }
                    } else {
                        toast.showToast("请输入密码", getBaseContext());
                    }
                } else {
                    toast.showToast("用户名不能包含汉字", this.getBaseContext());
                }

            } else {
                toast.showToast("请输入用户名", getBaseContext());
            }
            break;
        case R.id.btn_lose_password:// 点击忘记密码
            startActivity(new Intent(LoginActivity.this,
                    FindPassWordActivity.class));
            break;
       
        case R.id.btn_qq:// QQ登录
            // These buttons only record which platform was picked and show an unavailable toast.
            // The Sina button leaves loginFlag as it was, so a QQ press made earlier still steers
            // the receiver to QQ.
            haierLogin = 1;
            loginFlag = 0;
            toast.showToast("抱歉，暂时不可用", getBaseContext());
            break;
        case R.id.btn_sina:// 新浪微博
            haierLogin = 1;
            toast.showToast("抱歉，暂时不可用", getBaseContext());
            break;
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_LOGINACTIVITY);
        intentFilter.addAction(OTHER_LOGIN_ACTION);
        // Registered here and released in onDestroy, so both actions are handled from the first
        // resume until the activity is destroyed.
        registerReceiver(closeLoginActivity, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeLoginActivity);
        super.onDestroy();
    }

    private BroadcastReceiver closeLoginActivity = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Actions are compared with endsWith, so any action string ending in either constant
            // matches.
            if (intent.getAction().endsWith(
                    LoginActivity.CLOSE_LOGINACTIVITY)) {
                finish();
            } else if (intent.getAction().endsWith(
                    LoginActivity.OTHER_LOGIN_ACTION)) {
                showProgressDialog();
                String id, name;
                // loginFlag 0 picks the QQ account; any other value, including the initial -1,
                // reads the Sina Weibo account.
                if (loginFlag == 0) {
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    id = qq.getDb().getUserId();
                    name = qq.getDb().get("nickname");
                } else {
                    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                    id = sina.getDb().getUserId();
                    name = sina.getDb().get("nickname");
                }
                Map<String, String> params = new HashMap<String, String>();
                // The nickname is sent as username and the platform user id as openid; the reply
                // is handled under OTHER_LOGIN_SU.
                params.put("username", name);
                params.put("openid", id);
                new HttpHelper(getBaseContext(), mHandler).connectUrl(
                        HostSettings.CLOTHES_MANAGER + "/api/userinterface/ssologin", params,
                        OTHER_LOGIN_SU, OTHER_LOGIN_ERROR);

            }
        }
    };
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case LOGIN_SU:
                String json = (String) msg.obj;
                com.galdarix.clothes.service.model.Message mess = gson.fromJson(
                        json, com.galdarix.clothes.service.model.Message.class);
                // A reply with no code and one with code 400 both fall back to the IDS login in
                // transmitData, and errorCode keeps the 400 so LoginTask can report a wrong
                // password if that login also fails. Code 0 is a direct success, and any other
                // code only closes the progress dialog.
                if (mess.getCode() == null) {
                    transmitData();
                } else {
                    errorCode = mess.getCode();
                    if (mess.getCode() == 400) {
                        transmitData();
                    } else if (mess.getCode() == 0) {
                        dismissProgressDialog();
                        imageLeft.setImageResource(R.drawable.image_close_selector);
                        String json2 = mess.getJsonData().toString();
                        UserAndThirdPartVO user = new UserAndThirdPartVO();
                        {
                            // Each '=' in the jsonData text becomes ':', so a value rendered as
                            // {userID=5} is stored as {userID:5}. The user id itself is read
                            // separately from the raw reply's jsonData field.
                            json2 = json2.replace("=", ":");
                            try {
                                JSONObject object = new JSONObject(json);
                                JSONObject jsonData = new JSONObject(
                                        object.getString("jsonData"));
                                user.setUserID(jsonData.getInt("userID"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A direct login stores the typed username and blanks the password and
                        // third-party flag. It then saves the id and data before it broadcasts
                        // success and finishes.
                        sp.saveValue(sp.USERNAME, ""
                                + editUserName.getText().toString().trim());
                        sp.saveValue(sp.PASSWORD, "");
                        sp.saveValue(sp.OTHER_THRID_LOGIN, "");
                        sp.saveValue(sp.USER, user.getUserID() + "");
                        sp.saveValue(sp.OTHER_THRID_DATA, json2);
                        toast.showToast("登录成功", getBaseContext());
                        sendBroadcast(new Intent("com.galdarix.clothes.login.su"));
                        finish();
                    }
                    // Closes the dialog for every non-null code once its branch has run.
                    dismissProgressDialog();
                }
                break;
            case LOGIN_ERROR:
                dismissProgressDialog();
                break;
            case OTHER_LOGIN_SU:
                // For the ssologin reply, a missing code is a failure, 400 shows the server's
                // jsonData text as the message, and 0 completes the login.
                dismissProgressDialog();
                String jsonO = (String) msg.obj;
                com.galdarix.clothes.service.model.Message messO = gson.fromJson(
                        jsonO, com.galdarix.clothes.service.model.Message.class);
                if (messO.getCode() == null) {
                    toast.showToast("登录失败", getBaseContext());
                } else {
                    if (messO.getCode() == 400) {
                        toast.showToast(messO.getJsonData().toString(),
                                getBaseContext());
                    } else if (messO.getCode() == 0) {
                        imageLeft.setImageResource(R.drawable.image_close_selector);
                        String json2 = messO.getJsonData().toString();
                        UserAndThirdPartVO user = new UserAndThirdPartVO();
                        {
                            json2 = json2.replace("=", ":");
                            try {
                                JSONObject object = new JSONObject(jsonO);
                                JSONObject jsonData = new JSONObject(
                                        object.getString("jsonData"));
                                user.setUserID(jsonData.getInt("userID"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // haierLogin 2 means this ssologin followed an IDS account login, so the
                        // typed credentials are kept and flag 2 is saved. Otherwise flag 1 is
                        // saved and the stored username and password are left as they were.
                        if (haierLogin == 2) {
                            sp.saveValue(sp.OTHER_THRID_LOGIN, "2");
                            sp.saveValue(sp.USERNAME, ""
                                    + editUserName.getText().toString().trim());
                            sp.saveValue(sp.PASSWORD,
                                    ""
                                            + editPassWord.getText().toString()
                                                    .trim());
                        } else {
                            sp.saveValue(sp.OTHER_THRID_LOGIN, "1");
                        }
                        sp.saveValue(sp.USER, user.getUserID() + "");
                        sp.saveValue(sp.OTHER_THRID_DATA, json2);
                        toast.showToast("登录成功", getBaseContext());
                        sendBroadcast(new Intent("com.galdarix.clothes.login.su"));
                        finish();
                    }
                }
                break;
            case OTHER_LOGIN_ERROR:
                dismissProgressDialog();
                break;
            }
        }
    };

    /**
     * Builds an ampersand-joined query of userName, password, clientIP, coSessionId and version,
     * then sends it to the IDS loginByUP service through LoginTask. An e-mail or mobile number is
     * wrapped as loginType/loginKey, so a mobile number N becomes loginType=mobile;loginKey=N, and
     * other names go unchanged.
     */
    protected void transmitData() {
        String userName = editUserName.getText().toString().trim();
        String password = editPassWord.getText().toString().trim();
        if (Util.checkEmail(userName)) {
            userName = "loginType=email;loginKey=" + userName;
        } else if (Util.isMobileNO(userName)) {
            userName = "loginType=mobile;loginKey=" + userName;
        }
        String clientIP = "192.168.10.108";
        // A new random UUID is made for each attempt and used as the session id; it is also
        // appended after the version value.
        UUID uuid = UUID.randomUUID();
        String coSessionId = uuid.toString();
        StringBuffer bf = new StringBuffer();
        bf.append("userName=").append(userName).append("&");
        bf.append("password=").append(password).append("&");
        bf.append("clientIP=").append(clientIP).append("&");
        bf.append("coSessionId=").append(coSessionId).append("&");
        bf.append("version=v5.0").append(coSessionId);
        String data = bf.toString();
        String LOGIN = HostSettings.IDS + "/ids/service?idsServiceType=httpssoservice&serviceName=loginByUP";
        String SECRETKEY = "YOUR_SECRET_KEY";
        // The client is kept in a field because LoginTask reads it on its background thread.
        client = new IDSAPIClient(LOGIN, SECRETKEY, "MD5", "json");
        try {
            LoginTask task = new LoginTask();
            task.execute(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the IDS request off the main thread, and doInBackground returns null when processor
     * throws. onPostExecute runs back on the main thread and turns the result into toasts or the
     * follow-up ssologin call.
     */
    class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                result = client.processor("YOUR_APP_ID", params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The login fails on a null result, on unparseable JSON, or on any code other than
            // 200. In the first two cases errorCode from the earlier userlogin reply picks the
            // wrong-password text or the generic failure text.
            if (result == null) {
                if (errorCode == 400) {
                    toast.showToast("用户名或密码错误", getBaseContext());
                } else {
                    toast.showToast("登录失败", getBaseContext());
                }
                dismissProgressDialog();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 200) {
                        // Setting 2 before the ssologin call makes OTHER_LOGIN_SU store the typed
                        // credentials, and the username is sent as both username and openid. The
                        // progress dialog stays open until the ssologin reply is handled.
                        haierLogin = 2;
                        toast.showToast("登录成功", getBaseContext());
                        String user = editUserName.getText().toString().trim();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("username", user);
                        params.put("openid", user);
                        new HttpHelper(getBaseContext(), mHandler).connectUrl(
                                HostSettings.CLOTHES_MANAGER + "/api/userinterface/ssologin", params,
                                OTHER_LOGIN_SU, OTHER_LOGIN_ERROR);

                    } else {
                        dismissProgressDialog();
                        if (errorCode == 400) {
                            toast.showToast("用户名或密码错误", getBaseContext());
                        } else {
                            toast.showToast("登录失败", getBaseContext());
                        }
                    }
                } catch (Exception ex) {
                    dismissProgressDialog();
                    toast.showToast("登录失败", getBaseContext());
                }
            }

        }
    }
}
