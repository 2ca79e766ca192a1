/*
 * Runs the login screen. It restores the saved account, password, agreement choice and server
 * address, and on a connected device with no address it sends the user to server setup first. A
 * login tap checks the agreement box and both fields, then login() posts a form with OkHttp; the
 * JSON reply goes to LoginHandler, which saves the session values and opens the next screen based
 * on bindStatus. A second path downloads an update package, checks whether installs from unknown
 * sources are allowed, and hands the file to the system installer. Permission and settings results
 * feed back into that check.
 */
package com.fendario.dafc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fendario.common.AccessSSOKeeper;
import com.fendario.common.AutoLogin;
import com.fendario.config.PropertyLoad;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.base.BindMobileActivity;
import com.fendario.dafc.base.BrowserActivity;
import com.fendario.dafc.base.EnterUserNameActivity;
import com.fendario.dafc.base.ModifyServerWebsite;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.util.CommonUtil;
import com.fendario.util.DebugUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.RequestUtil;
import com.fendario.util.WebViewCookieHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loginName and password fields are shared: onCreate fills them from storage, each login tap
 * overwrites them from the input boxes, and the reply handler saves whatever they hold when the
 * reply arrives.
 */
public class LoginActivity extends BaseActivity {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private ImageView imageView1, imageView2; //更换用户图标
    private Button btn_immediateLogin;
    
    private TextView retrievePwd, setServerWebSite;
    
    private EditText et_loginName, et_userPassword;
     /**
      * imeiCode is sent with the login form and the binding intents, and an empty string is used
      * when it is null; customWebsite is the base server address that login() builds its request
      * path from.
      */
     String loginName, password, imeiCode, customWebsite;
    private SVProgressHUD mSVProgressHUD;
    /**
     * Dotted version text such as "3.6.1". login() splits it to choose the password format, and
     * the storage-permission result uses it to name the downloaded package.
     */
    private String serverVersion;
    /**
     * The downloaded package. updateSoft sets it on success or on a 416 reply, and installAPK
     * reads it, so installAPK needs it set first.
     */
    private File file;
    private ProgressDialog pd;
    /**
     * Download address that the storage-permission result (request code 2) passes to updateSoft.
     */
    private String updateAddress;
    private CheckBox cb_agree;
    private TextView tv_userAgree;
    /**
     * Mirrors the agreement checkbox and is stored as the text "true" or "false" under the key
     * isAgreeProtol.
     */
    private boolean isAgree;
    private TelephonyManager telephonyManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The HUD is shown by login() while a request is in flight and dismissed in
        // LoginHandler.handleMessage.
        mSVProgressHUD = new SVProgressHUD(this);
        setContentView(R.layout.activity_login);
        // An optional message from the screen that opened this one, shown as a toast only when it
        // is non-empty.
        String succTitle = this.getIntent().getStringExtra("succTitle");
        if (succTitle != null && !"".equals(succTitle)) {
            DebugUtil.toast(this, succTitle);
        }
        setServerWebSite = (TextView)findViewById(R.id.setServerWebSite);
        // initValue may hide setServerWebSite, so it runs after that view is looked up. It also
        // runs before customWebsite is read below.
        initValue();
        retrievePwd=(TextView)findViewById(R.id.retrievePwd);
        imageView1 = (ImageView)findViewById(R.id.imageView1);
        imageView2 = (ImageView)findViewById(R.id.imageView2);
        et_loginName = (EditText)findViewById(R.id.loginName);
        et_userPassword = (EditText)findViewById(R.id.userPwd);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        // Boolean.valueOf is true only for "true", ignoring case, so a missing or empty stored
        // value leaves the box unchecked.
        isAgree = Boolean.valueOf(AccessSSOKeeper.readLocalFileInfo(this,"isAgreeProtol"));
        if (isAgree){
            cb_agree.setChecked(true);
        }else {
            cb_agree.setChecked(false);
        }
        // Each toggle is written to storage at once, so the next launch restores the last choice.
        cb_agree.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    isAgree = true;//选择
                }else{
                    isAgree = false;//不选择
                }
                AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "isAgreeProtol",isAgree+"");
            }
        });
        tv_userAgree = (TextView) findViewById(R.id.tv_userAgree);
        tv_userAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this, "app_userAgreeView");
                Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
                intent.putExtra("browserUrl", "http://dl.vendor.example/appDownload/userAgreement.html");
                startActivity(intent);
            }
        });
        // These stored values prefill the input boxes, and customWebsite decides whether a login
        // request can be built at all.
        loginName = AccessSSOKeeper.readLocalFileInfo(this, "loginName");
        password = AccessSSOKeeper.readLocalFileInfo(this, "userPwd");
        customWebsite = AccessSSOKeeper.readLocalFileInfo(this, "custom.website.server");
        
        et_loginName.setText(loginName);
        et_userPassword.setText(password);
        // Online with no server address, the user goes to server setup and this screen finishes,
        // returning before any listener is wired. Offline, a disconnect toast is queued and the
        // screen stays usable.
        if(HttpPostRunnable.isNetworkAvailable(this)){
            if(TextUtils.isEmpty(customWebsite)){
                Intent intent = new Intent(this, ModifyServerWebsite.class);
                startActivity(intent);
                this.finish();
                return;
            }
        }else{
            // The handler was created on the main thread, so this message is handled after
            // onCreate returns.
            new LoginHandler().sendEmptyMessage(HttpPostRunnable.NETWORK_DISCONNECT);
        }
        eventProcessing();
    }
    
    /**
     * Appends each dot-separated part of version to versionList as an integer, left to right. For
     * example "3.6.1" gives [3, 6, 1] and "4" gives [4]. A null version or list leaves the list
     * unchanged, and a non-numeric part such as "6b" makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void splitPoint(List<Integer> versionList, String version) {
        if(version == null || versionList == null){
            return ;
        }
        // Each pass cuts off the text before the first dot and keeps the rest, so "3.6.1" becomes
        // "6.1" and then "1".
        while (version.contains(".")) {
            String left = version.substring(0, version.indexOf("."));
            String right = version.substring(version.indexOf(".") + 1);
            version = right;
            versionList.add(Integer.valueOf(left));
        }
        // The part after the last dot, or the whole string when there is no dot, is added after
        // the loop ends.
        versionList.add(Integer.valueOf(version));
    }
    
    /**
     * Does nothing unless both loginName and password are non-empty; the login button shows the
     * toasts for those cases before calling here.
     */
    private void login(){
        if(!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)){
            final LoginHandler loginHandler = new LoginHandler();
            List<Integer> versionList = new ArrayList<Integer>();
            splitPoint(versionList, serverVersion);
            // The password is sent as Base64 of its bytes unless the split server version says
            // otherwise. "3.6" gives [3, 6], and 6 > 5 keeps Base64; "4.0" keeps Base64 because 4
            // > 3; "3.5" and "2.9" send the plain text. An empty list, for example when
            // serverVersion is null, keeps Base64.
            String newPassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
            if(!versionList.isEmpty()){
                if((versionList.get(0) == 3 && versionList.get(1) > 5) || versionList.get(0) > 3){
                    newPassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
                }else{
                    newPassword = password;
                }
            }
            String version = RequestUtil.getVersion(this);
            // A new client is built for every login, with a 15-second connect limit and a
            // 20-second read limit. Cookies from the reply are handed to WebViewCookieHandler.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .cookieJar(new WebViewCookieHandler())
            .build();
            // The form carries the name, the chosen password form, imeiCode (or an empty string
            // when null), the app version from RequestUtil and the fixed value "android".
            FormBody formBody =  new FormBody.Builder()
                    .add("loginName", loginName)
                    .add("password", newPassword)
                    .add("imeiCode", imeiCode != null ? imeiCode : "")
                    .add("APPversion", version)
                    .add("appLanguage", "android")
                    .build();
            // A missing address is reported with the same timeout toast as a failed request; the
            // HUD has not been shown yet at this point.
            if(TextUtils.isEmpty(customWebsite)){
                //未设置服务器地址
                loginHandler.sendEmptyMessage(HttpPostRunnable.NETWORK_ERROR);
                return;
            }
            // A base that ends in a slash gets "android/login.do?" appended directly, and any
            // other base gets "/android/login.do?", so the join adds no doubled slash.
            String loginUrl = customWebsite.endsWith("/") ? customWebsite +"android/login.do?" : customWebsite + "/android/login.do?";
            Request request = new Request.Builder()
                    .url(loginUrl)
                    .addHeader("Accept-Language", "zh-Hans-CN,zh-Hans;q=0.8")
                    .addHeader("Accept", "*/*")
                    .post(formBody).build();
            Call call = okHttpClient.newCall(request);
            // The HUD stays up until LoginHandler.handleMessage dismisses it.
            mSVProgressHUD.showWithStatus("登录中...");
            // OkHttp runs the call on its own thread, so both callbacks below run off the main
            // thread.
            call.enqueue(new okhttp3.Callback() {
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response != null){
                        // The whole body is read on the background thread; parsing and dispatch
                        // then move to the UI thread.
                        final String result = response.body().string();
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                try {
                                    // A body that is not a JSON object, such as an HTML error
                                    // page, ends in NETWORK_ERROR instead of reaching the handler
                                    // as data.
                                    JSONObject jsonObject = new JSONObject(result);
                                    // obtainMessage leaves what at 0, and the parsed reply travels
                                    // in obj.
                                    Message msg = loginHandler.obtainMessage();
                                    msg.obj = jsonObject;
                                    loginHandler.sendMessage(msg);
                                } catch (JSONException e) {
                                    loginHandler.sendEmptyMessage(HttpPostRunnable.NETWORK_ERROR);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                
                @Override
                public void onFailure(Call call, IOException e) {
                    // Covers timeouts and refused or dropped connections. The handler queues the
                    // message onto the main thread that created it, so sending from OkHttp's
                    // thread is allowed.
                    loginHandler.sendEmptyMessage(HttpPostRunnable.NETWORK_ERROR);
                }
            });
        }
    }
    
    /**
     * Created on the main thread in onCreate or login(), so its methods run there. handleMessage
     * receives every message sent to it, and MyHanderMethod interprets a parsed login reply.
     */
    private class LoginHandler extends HttpPostHandler{
        
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, whatever its code: the HUD goes away and a
            // login_failed analytics event is recorded.
            mSVProgressHUD.dismissImmediately();
            MobclickAgent.onEvent(LoginActivity.this, "login_failed");
            // NETWORK_DISCONNECT shows the no-network toast. NETWORK_ERROR covers a failed call, a
            // non-JSON body and a missing server address, and shows the timeout toast. Other codes
            // show nothing.
            switch (msg.what) {
                case HttpPostRunnable.NETWORK_DISCONNECT:
                    Toast.makeText(LoginActivity.this, "网络不畅,请检查网络！" , Toast.LENGTH_SHORT).show();
                    break;
                case HttpPostRunnable.NETWORK_ERROR:
                    Toast.makeText(LoginActivity.this, "连接超时，请检查网络连接或服务器地址" , Toast.LENGTH_SHORT).show();
            default:
                break;
            }
        }

        @Override
        public void MyHanderMethod(Message msg) {
            // Expects msg.obj to be the JSONObject from login(). A reply with userKey counts as
            // accepted and is routed by bindStatus, and one with error shows a toast.
            JSONObject jsonObject=(JSONObject)msg.obj;
            try {
                
            
            if (jsonObject != null && jsonObject.has("userKey")) {
                // A reply with userKey but no bindStatus makes getString throw. The catch below
                // only prints it, so the screen stays with no message.
                String bindStatus = jsonObject.getString("bindStatus");
                // arg2 is reset to "0" for every accepted reply, before the branch on bindStatus.
                AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "arg2", String.valueOf(0));
                if(bindStatus != null){
                    Intent intent = null;
                    // "1" and "3" save the session and open the main frame. "0" saves the session
                    // and opens phone binding. "-1" opens phone binding without saving. "2" and
                    // "4" show a toast and stay here. Any other value does nothing.
                    switch (bindStatus) {
                        case "1":
                            intent = new Intent(LoginActivity.this, MainFrameActivity.class);
                            // Stores the credentials for auto login plus the key, name and
                            // identity from the reply. identity is read with get() and
                            // String.valueOf, so a number such as 2 is stored as "2".
                            AutoLogin.SetAutoLogin(LoginActivity.this, loginName, password);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "loginName", loginName);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userPwd", password);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userKey", jsonObject.getString("userKey"));
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userName", jsonObject.getString("userName"));
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userIdentity", String.valueOf(jsonObject.get("identity")));
                            break;
                        case "3":
                            intent = new Intent(LoginActivity.this, MainFrameActivity.class);
                            AutoLogin.SetAutoLogin(LoginActivity.this, loginName, password);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "loginName", loginName);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userPwd", password);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userKey", jsonObject.getString("userKey"));
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userName", jsonObject.getString("userName"));
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userIdentity", String.valueOf(jsonObject.get("identity")));
                            break;
                        case "-1":
                            // Passes only the name, display name, status and imeiCode; nothing is
                            // written to local storage on this route.
                            intent = new Intent(LoginActivity.this, BindMobileActivity.class);
                            intent.putExtra("loginName", loginName);
                            intent.putExtra("userName", jsonObject.getString("userName"));
                            intent.putExtra("bindStatus", bindStatus);
                            intent.putExtra("imeiCode", imeiCode != null ? imeiCode : "");
                            break;
                        // Saves the same values as "1" and also passes the user key to the binding
                        // screen.
                        case "0":
                            AutoLogin.SetAutoLogin(LoginActivity.this, loginName, password);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "loginName", loginName);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userPwd", password);
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userKey", jsonObject.getString("userKey"));
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userName", jsonObject.getString("userName"));
                            AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userIdentity", String.valueOf(jsonObject.get("identity")));
                            intent = new Intent(LoginActivity.this, BindMobileActivity.class);
                            intent.putExtra("bindStatus", bindStatus);
                            intent.putExtra("imeiCode", imeiCode != null ? imeiCode : "");
                            intent.putExtra("userKey", jsonObject.getString("userKey"));
                            intent.putExtra("loginName", loginName);
                            intent.putExtra("userName", jsonObject.getString("userName"));
                            break;
                        case "2":
                            // "2" and "4" leave intent null, so the user stays on this screen.
                            DebugUtil.toast(LoginActivity.this, "您的手机已绑定其他账号,请联系管理员解绑");
                            break;
                        case "4":
                            DebugUtil.toast(LoginActivity.this, "您的账号已绑定其他手机,请联系管理员解绑");
                            break;
                    default:
                        break;
                    }
                    // Only routes that built an intent record login_success and close this screen,
                    // which removes it from the back stack.
                    if(intent != null){
                        MobclickAgent.onEvent(LoginActivity.this, "login_success");
                        startActivity(intent);
                        LoginActivity.this.finish();
                    }
                }
            } else if(jsonObject != null && jsonObject.has("error")){
                // "userAudit" gets the account-under-review toast, and any other error text gets
                // the wrong-credentials toast. A reply with neither userKey nor error shows
                // nothing.
                if("userAudit".equals(jsonObject.getString("error"))){
                    DebugUtil.toast(LoginActivity.this, "您的账号正在审核中，请耐心等待...");
                }else{
                    DebugUtil.toast(LoginActivity.this, "账号或密码错误!");
                }
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }

        
        
    };
    
    /**
     * Wires focus checks, the login button, the server-address link and the forgot-password link.
     * onCreate calls it only when it does not redirect to server setup.
     */
    private void eventProcessing(){
        btn_immediateLogin = (Button)findViewById(R.id.immediateLogin);
        // Leaving the name box empty marks it with an error.
        et_loginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && !CommonUtil.isNotEmpty(et_loginName.getText().toString())){
                    et_loginName.setError("请输入帐号");
                }
            }
        });
        // The password box needs a name first, in both focus directions. With a name present, the
        // name icon turns blue and its error clears. Leaving the password box empty turns its icon
        // grey and marks it with an error.
        et_userPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String loginName = et_loginName.getText().toString();
                if(hasFocus){
                    if(!CommonUtil.isNotEmpty(loginName)){
                        et_loginName.setError("请先输入帐号");
                    }else{
                        imageView1.setImageDrawable(getResources().getDrawable(R.drawable.user_blue));
                        et_loginName.setError(null);
                    }
                }else{
                    if(!CommonUtil.isNotEmpty(loginName)){
                        et_loginName.setError("请先输入帐号");
                    }else{
                        imageView1.setImageDrawable(getResources().getDrawable(R.drawable.user_blue));
                        et_loginName.setError(null);
                        String password = et_userPassword.getText().toString();
                        if(!CommonUtil.isNotEmpty(password)){
                            imageView2.setImageDrawable(getResources().getDrawable(R.drawable.password_grey));
                            et_userPassword.setError("请输入密码!");
                        }
                    }
                }
            }
        });
        // Login runs only with the agreement box checked. The boxes are copied into the shared
        // fields at tap time, so the handler later saves what was typed. The name is checked
        // before the password.
        btn_immediateLogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //点击时判断是否已勾选同意用户协议
                if(cb_agree.isChecked()){
                    loginName = et_loginName.getText().toString();
                    password = et_userPassword.getText().toString();
                    if(TextUtils.isEmpty(loginName)){
                        Toast.makeText(LoginActivity.this,"请输入账号" , Toast.LENGTH_SHORT).show();
                    }else if(TextUtils.isEmpty(password)){
                        Toast.makeText(LoginActivity.this,"请输入密码" , Toast.LENGTH_SHORT).show();
                    }else{
                        login();
                    }
                }else{
                    Toast.makeText(LoginActivity.this,"请您先阅读并勾选同意用户协议!" , Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Non-empty typed values are saved first, because onCreate prefills from storage; an empty
        // box leaves the older stored value in place. Setup is then opened with from=login, and
        // this screen finishes.
        setServerWebSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(et_loginName.getText().toString())){
                    AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "loginName", et_loginName.getText().toString());
                }
                if (!TextUtils.isEmpty(et_userPassword.getText().toString())){
                    AccessSSOKeeper.writeLocalFileInfo(LoginActivity.this, "userPwd", et_userPassword.getText().toString());
                }
                Intent intent = new Intent(LoginActivity.this, ModifyServerWebsite.class);
                intent.putExtra("from", "login");
                startActivity(intent);
                LoginActivity.this.finish();
            }
        });
        retrievePassword();
    }
    /**
     *忘记密码点击事件
     */
    private void retrievePassword() {
        // finish() only marks this screen to close, so startActivity after it still opens the
        // user-name screen.
        retrievePwd.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
							Intent intent = new Intent(
									LoginActivity.this,
									EnterUserNameActivity.class);
							LoginActivity.this.finish();
							startActivity(intent);							
            }
        }); 
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Reads common.properties. When suite.isCustom is exactly "true", it hides the server-address
     * link and hands suite.custom.website.url to ServerWebsite. Any exception, including a missing
     * file, is swallowed, and the link stays visible.
     */
    private void initValue(){
        try {
            Properties properties = PropertyLoad.getProperties(getApplicationContext(), 
                "common.properties");
            String isCustom = properties.getProperty("suite.isCustom");
            if(isCustom != null && isCustom.equals("true")){
                String custom_website_url = properties.getProperty("suite.custom.website.url");
                setServerWebSite .setVisibility(View.GONE);
                ServerWebsite.setCustomServerWebsite(getApplicationContext(), custom_website_url);
            }
        } catch (Exception e) {}
    }
    
    /********************************************* 升级 ********************************************/
    private void updateSoft(final String version, String updateUrl){
        // The package goes to the external storage root when it is mounted, and to the data
        // directory otherwise. Its name comes from the version, so "3.6" gives
        // androidSuiteV3.6.apk.
        final File sdDir;
        //输出地址，判断sd卡有否挂载
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            sdDir = Environment.getExternalStorageDirectory();
        }else{
            sdDir = Environment.getDataDirectory();
        }
        // The dialog cannot be dismissed by the user. It is shown in onStart and closed on success
        // or failure.
        pd = new ProgressDialog(this);
        pd.setTitle("下载中...");
        pd.setMax(100);
        pd.setCancelable(false);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(updateUrl, sdDir.getAbsolutePath() + "/androidSuiteV" + version + ".apk", true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                pd.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Shows the percent with one decimal place; for example, current 512 of total 2048
                // shows "25.0%".
                DecimalFormat df = new DecimalFormat("0.0");
                pd.setMessage("下载进度:" + df.format((double)current / (double)total * (double)100 ) +"%");
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                pd.dismiss();
                file = responseInfo.result;
                String msg = "文件下载至" + sdDir.getAbsolutePath() + "/androidSuiteV" + version + ".apk";
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                // The toast names the saved path, and the install check follows immediately.
                checkAndroidVersion();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pd.dismiss();
                // HTTP 416 means the requested byte range cannot be served. Here it is taken to
                // mean the file at the target path is already complete, so it is installed from
                // there.
                if(error.getExceptionCode() == 416){
                    file = new File(sdDir.getAbsolutePath() + "/androidSuiteV" + version + ".apk");
                    checkAndroidVersion();
                }else{
                    Toast.makeText(LoginActivity.this, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 检查安装未知来源应用的权限
     * */
    
    private void checkAndroidVersion() {
        // On Android 8.0 and later, canRequestPackageInstalls tells whether this app may install
        // packages. If it may not, a dialog asks first, and confirming sends a request with code
        // 10010, answered in onRequestPermissionsResult. Older versions install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0以上
            boolean haveInstallPermission = LoginActivity.this.getPackageManager().canRequestPackageInstalls();
           
            if (haveInstallPermission) {// 8.0以上可安装
                installAPK();
            } else {
                new AlertDialog.Builder(this)
                        .setMessage("升级新版本安装应用需要打开未知来源权限，请去设置中开启权限")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(LoginActivity.this,
                                        new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                            }
                        }).show();
            }
        } else {// 8.0以下直接安装
            installAPK();
        }
    }
    /**
     * Opens the system installer on file with the package-archive MIME type. From Android 7.0, a
     * plain file URI cannot be shared with another app, so a FileProvider content URI with a read
     * grant is used. Its authority, the package name plus ".fileProvider", must match the provider
     * declared in the manifest.
     */
    private void installAPK() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(LoginActivity.this, getPackageName() + ".fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 starts the download with serverVersion and updateAddress once storage access is
        // granted. Code 10010 installs when granted; otherwise it opens the unknown-sources
        // settings page for this app with code 10012.
        switch (requestCode) {
            case 2:
                //判断是否有权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 获取到权限，开始下载
                    updateSoft(serverVersion, updateAddress);
                } else {
                    // 未获取到权限，提示用户
                    Toast.makeText(this, "暂无读写SD卡权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 10010: {
                //判断是否有权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 获取到权限，开始安装
                    installAPK();
                } else {
                    // The "package:" scheme points the settings page at this app instead of the
                    // general list.
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    //注意这个是8.0新API
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 10012);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from that settings page, whatever the result code, reruns the check. An
        // allowed install proceeds, and a refusal shows the dialog again.
        if (requestCode == 10012) {
            checkAndroidVersion();
        }
    }
}
