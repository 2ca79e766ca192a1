/*
 * Decides at startup where the app goes next: with no saved server address it opens the
 * server-settings screen, with no network the login screen, and otherwise it logs in silently with
 * the saved credentials. The login posts a form through OkHttp, parses the reply on the UI thread
 * and passes it to LoginHandler inside a Message. The handler stores the session data and routes
 * by bindStatus to the phone-binding screen, the main frame or back to login. The three
 * get...Activity helpers each navigate after a three-second delay and finish this activity.
 * onCreate must load the saved fields before login runs, because both the request and the handler
 * read them.
 */
package com.fendario.dafc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.common.AutoLogin;
import com.fendario.dafc.base.BindMobileActivity;
import com.fendario.dafc.base.ModifyServerWebsite;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.RequestUtil;
import com.fendario.util.WebViewCookieHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity{

    /**
     * Split by splitPoint to choose how the password is encoded; when it is null, splitPoint adds
     * nothing and the Base64 form is sent.
     */
    private String serverVersion;
    private TelephonyManager telephonyManager;
    /**
     * Sent as the imeiCode form field and passed to BindMobileActivity; both places substitute an
     * empty string when it is null.
     */
    String imeiCode;
    /**
     * Saved credentials read in onCreate; login sends them, and the handler writes them back to
     * local storage once the server accepts the login.
     */
    String loginName;
    String password;
    /**
     * Base server address; its presence decides whether startup can attempt a login at all.
     */
    String customWebsite;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        customWebsite = AccessSSOKeeper.readLocalFileInfo(this, "custom.website.server");
        loginName=AccessSSOKeeper.readLocalFileInfo(this,"loginName");
        password=AccessSSOKeeper.readLocalFileInfo(this,"userPwd");
        // An empty or missing address leaves nothing to log in against, so the user is sent to
        // enter one; without network the login screen is shown instead of a request that would
        // fail.
        if (TextUtils.isEmpty(customWebsite)) {
            getModifyServerActivity();
        } else {
            if (HttpPostRunnable.isNetworkAvailable(WelcomeActivity.this)) {
              login(customWebsite);
            } else{
                getLoginActivity();
            }
        }
    }
    /**
     * Appends each dot-separated part of version as an integer, in order; for example "3.6.1"
     * yields 3, 6, 1. A null list or version leaves the list unchanged.
     */
    private void splitPoint(List<Integer> versionList, String version) {
        if (versionList != null && version != null) {
            while (version.contains(".")) {
                String v = version.substring(0, version.indexOf("."));
                version = version.substring(version.indexOf(".") + 1);
                versionList.add(Integer.valueOf(v));
            }
            // The text after the last dot, or the whole string when it has no dot, becomes the
            // final entry.
            versionList.add(Integer.valueOf(version));
        }
    }

    private void login(String website){
        // Boolean.valueOf is true only for the text "true" in any letter case, so a missing flag
        // counts as not agreed and no request is sent.
        if (!Boolean.valueOf(AccessSSOKeeper.readLocalFileInfo(WelcomeActivity.this,"isAgreeProtol"))) {
            Toast.makeText(WelcomeActivity.this,"请您先阅读并同意用户协议！",Toast.LENGTH_LONG).show();
            getLoginActivity();
        }else{
            // Without both saved values an automatic login is impossible, so the user must enter
            // them.
            if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
                getLoginActivity();
            }else{
                final LoginHandler loginHandler=new LoginHandler();
                List<Integer> versionList = new ArrayList<>();
                splitPoint(versionList,serverVersion);
                // The default is Base64, which stays in effect when no version parts were found.
                String passwd = Base64.encodeToString(password.getBytes(),Base64.DEFAULT);
                if(versionList!=null && !versionList.isEmpty()){
                    // Base64 is sent for 3.6 (3 and 6 > 5) and for 4 (4 > 3), while 3.5.2 sends
                    // the raw password.
                    if((versionList.get(0)==3 && versionList.get(1)>5) || versionList.get(0)>3){
                        passwd=Base64.encodeToString(password.getBytes(),Base64.DEFAULT);
                    }else{
                        passwd=password;
                    }
                }
                String version=RequestUtil.getVersion(WelcomeActivity.this);
                //创建OkHttpClient对象  创建一个Request请求入队  取得Call  调用enqueue接口入队
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                        .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                        .cookieJar(new WebViewCookieHandler())
                        .build();
                //FormBody把数据传输给服务器
                FormBody formBody = new FormBody.Builder()
                        .add("loginName", loginName)
                        .add("password", passwd)
                        .add("imeiCode", imeiCode != null ? imeiCode : "")
                        .add("APPversion",version)
                        .add("appLanguage","android")
                        .build();
                String url=website.endsWith("/")?website+"android/login.do?" :website+"/android/login.do?";

                //创建Request对象
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Accept-Language","zh-Hans-CN,zh-Hans;q=0.8")
                        .addHeader("Accept","*/*")
                        .post(formBody)
                        .build();
                //得到Call对象
                Call call = okHttpClient.newCall(request);
                // Both callbacks run on an OkHttp background thread, not the UI thread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(final Call call,final IOException e) {
                        // A connection or timeout failure becomes NETWORK_ERROR, which leads to
                        // the server-settings screen.
                        loginHandler.sendEmptyMessage(HttpPostRunnable.NETWORK_ERROR);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response!=null) {
                            // string() reads and consumes the whole body, so it is read once here,
                            // off the UI thread, before the result is handed on.
                            final String result=response.body().string();
                            // Parsing and dispatch to the handler are moved to the UI thread.
                            WelcomeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject obj=new JSONObject(result);
                                        Message msg = loginHandler.obtainMessage();
                                        msg.obj = obj;
                                        loginHandler.sendMessage(msg);
                                    } catch (JSONException e) {
                                        // A reply that is not a JSON object is treated like a
                                        // network failure, so a wrong server address ends on the
                                        // server-settings screen.
                                        loginHandler.sendEmptyMessage(HttpPostRunnable.NETWORK_ERROR);
                                    }

                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the login screen after 3000 ms from the Timer's own thread, then finishes this
     * activity so Back does not return to the splash screen.
     */
    private void getLoginActivity() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this,
                        LoginActivity.class);
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Each helper creates its own Timer, so cancelling after the single run ends that
                // Timer's thread.
                timer.cancel();
            }
        }, 3000);
    }
    private void getMainActivity() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this,
                        MainFrameActivity.class);
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                timer.cancel();
            }
        }, 3000);
    }
    private void getModifyServerActivity(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this,ModifyServerWebsite.class);
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                timer.cancel();
            }
        }, 3000);
    }
    /**
     * Turns the parsed login reply into stored session data and the next screen, and turns
     * NETWORK_ERROR messages into a redirect to server settings.
     */
    private class LoginHandler extends HttpPostHandler {
        @Override
        public void MyHanderMethod(Message msg) {
            JSONObject object = (JSONObject) msg.obj;
            Intent intent=null;
            try {
                 // A userKey marks a successful login; a reply without it is only acted on if it
                 // carries "error".
                 if (object!=null && object.has("userKey")) {
                    String bindStatus=object.getString("bindStatus");
                    // Writes "0" under the key "arg2" for every successful reply, before the
                    // bindStatus branch is chosen.
                    AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this,"arg2",String.valueOf(0));
                    if (bindStatus!=null) {
                        switch (bindStatus) {
                            // Statuses "-1", "2" and "4" open the binding screen with the login
                            // name, user name, status and imeiCode, and store nothing locally.
                            case "-1":
                                intent = new Intent(WelcomeActivity.this, BindMobileActivity.class);
                                intent.putExtra("loginName",loginName);
                                intent.putExtra("userName",object.getString("userName"));
                                intent.putExtra("bindStatus", bindStatus);
                                intent.putExtra("imeiCode",imeiCode!= null ? imeiCode : "");
                                break;
                            // Status "0" stores the credentials and session first and then opens
                            // the binding screen, which also receives the userKey.
                            case "0":
                                AutoLogin.SetAutoLogin(WelcomeActivity.this, loginName, password);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "loginName",loginName);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userPwd",password);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userKey", object.getString("userKey"));
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userName", object.getString("userName"));
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userIdentity", String.valueOf(object.get("identity")));
                                intent = new Intent(WelcomeActivity.this, BindMobileActivity.class);
                                intent.putExtra("bindStatus",bindStatus);
                                intent.putExtra("imeiCode",imeiCode!= null ? imeiCode : "");
                                intent.putExtra("userKey",object.getString("userKey"));
                                intent.putExtra("loginName",loginName);
                                intent.putExtra("userName", String.valueOf(object.getString("userName")));
                                break;
                            // Statuses "1" and "3" store the credentials and session and go to the
                            // main frame.
                            case "1":
                                AutoLogin.SetAutoLogin(WelcomeActivity.this, loginName, password);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "loginName",loginName);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userPwd",password);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userKey", object.getString("userKey"));
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userName", object.getString("userName"));
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userIdentity", String.valueOf(object.get("identity")));
                                // The intent stays null here, so the block below starts nothing,
                                // and getMainActivity navigates after its delay.
                                WelcomeActivity.this.getMainActivity();
                                break;
                            case "2":
                                intent = new Intent(WelcomeActivity.this, BindMobileActivity.class);
                                intent.putExtra("loginName",loginName);
                                intent.putExtra("userName",object.getString("userName"));
                                intent.putExtra("bindStatus",bindStatus);
                                intent.putExtra("imeiCode",imeiCode!= null ? imeiCode : "");
                                break;
                            case "3":
                                AutoLogin.SetAutoLogin(WelcomeActivity.this, loginName, password);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "loginName",loginName);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userPwd",password);
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userKey", object.getString("userKey"));
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userName", object.getString("userName"));
                                AccessSSOKeeper.writeLocalFileInfo(WelcomeActivity.this, "userIdentity", String.valueOf(object.get("identity")));
                                WelcomeActivity.this.getMainActivity();
                                break;
                            case "4":
                                intent = new Intent(WelcomeActivity.this, BindMobileActivity.class);
                                intent.putExtra("loginName",loginName);
                                intent.putExtra("userName",object.getString("userName"));
                                intent.putExtra("bindStatus", bindStatus);
                                intent.putExtra("imeiCode",imeiCode!= null ? imeiCode : "");
                                break;
                        }
                        // Any bindStatus outside the listed cases leaves the intent null, so the
                        // activity stays on this screen.
                        if(intent!=null) {
                            WelcomeActivity.this.startActivity(intent);
                            WelcomeActivity.this.finish();
                        }
                    }
                }else if(object!=null && object.has("error")){
                    // A server-reported error, such as rejected credentials, sends the user to log
                    // in by hand.
                    WelcomeActivity.this.getLoginActivity();
                }
            } catch (JSONException e) {
                // getString throws when a key such as bindStatus or userName is missing; the
                // exception is only printed, and no navigation happens.
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // As overridden here, handleMessage acts only on NETWORK_ERROR: it logs a start_failed
            // analytics event and shows a toast.
            if (msg.what == HttpPostRunnable.NETWORK_ERROR) {
                MobclickAgent.onEvent(WelcomeActivity.this, "start_failed");
                Toast.makeText(WelcomeActivity.this, "连接超时，请检查网络连接或服务器地址设置！", Toast.LENGTH_SHORT).show();
                // The server address is the likely cause, so the settings screen opens after the
                // usual three-second delay.
                WelcomeActivity.this.getModifyServerActivity();
            }
        }
    }
}
