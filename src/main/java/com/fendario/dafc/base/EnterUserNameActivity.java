/*
 * First step of a password-recovery flow: the user enters a login name and a locally generated
 * image captcha, and the name is sent to the validateUser action. The captcha comes from the
 * SecurityCodeUtil singleton, and its text is kept in securityCode and compared with the typed
 * value before any request is made. MyHandler reads the returned account details. When a phone or
 * email is on file, it passes the user key, name, phone and email to VerifyIdentityActivity;
 * otherwise it returns to the login screen.
 */
package com.fendario.dafc.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.util.CommonUtil;
import com.fendario.util.DebugUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.JSONHelper;
import com.fendario.util.SecurityCodeUtil;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写登陆用户名
 */
public class EnterUserNameActivity extends BaseActivity {

    private EditText et_userName;
    private EditText et_verificateCode;
    private BannerWidget bannerId;
    private ImageView backId;
    private ImageView iw_fetch_verificateCode;
    /**
     * Holds the text of the captcha currently shown. It is replaced together with the bitmap each
     * time a new image is drawn, so it matches the visible image.
     */
    private String securityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterusername);
        eventProcessing();
    }

    private void eventProcessing() {
        iw_fetch_verificateCode = (ImageView) findViewById(R.id.fetch_verficateCode);
        bannerId = (BannerWidget) findViewById(R.id.bannerId);
        backId = bannerId.getImageId();
        // The banner's back image opens LoginActivity explicitly and then finishes this screen.
        backId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(EnterUserNameActivity.this,LoginActivity.class);
                startActivity(i);
                finish();
            }
        });
        findViewById(R.id.change_verficateCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCode is read after createCodeBitmap so that the stored text belongs to the
                // bitmap just drawn.
                Bitmap b = SecurityCodeUtil.getInstance().createCodeBitmap();
                securityCode = SecurityCodeUtil.getInstance().getCode();
                iw_fetch_verificateCode.setImageBitmap(b);
            }
        });
        // The first captcha is drawn during setup, so one is shown before the user taps refresh.
        Bitmap b = SecurityCodeUtil.getInstance().createCodeBitmap();
        securityCode = SecurityCodeUtil.getInstance().getCode();
        iw_fetch_verificateCode.setImageBitmap(b);

        et_verificateCode=(EditText) findViewById(R.id.verificateCode);
        findViewById(R.id.next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_userName = (EditText) findViewById(R.id.loginName);
                String loginName = et_userName.getText().toString();
                // The empty checks run first, so each blank field gets its own error message; only
                // then is the captcha compared.
                if (!CommonUtil.isNotEmpty(loginName)) {
                    et_userName.setError("请输入登录账号！");
                    return;
                }
                if (!CommonUtil.isNotEmpty(et_verificateCode.getText().toString())) {
                    et_verificateCode.setError("请输入验证码！");
                    return;
                }
                if(verifyData()){
                    Map<String,Object> paramMap = new HashMap<>();
                    paramMap.put("loginName",loginName);
                    MyHandler mHandler = new MyHandler();
                    ThreadPoolUtils.execute(new HttpPostRunnable("android","validateUser",paramMap,null,EnterUserNameActivity.this,mHandler));
                }else{
                    et_verificateCode.setError("验证码输入错误！");
                    return;
                }

            }
            /**
             * 数据校验
             */
            private boolean verifyData() {
                String verificateCode = et_verificateCode.getText().toString();
                // The comparison ignores case, so a captcha drawn as "aB3d" is accepted when typed
                // as "AB3D".
                return CommonUtil.isNotEmpty(verificateCode) && securityCode.equalsIgnoreCase(verificateCode);
            }
        });

    }
    private class MyHandler extends HttpPostHandler{
        @Override
        public void MyHanderMethod(Message msg) {
            JSONObject jsonObject = (JSONObject)msg.obj;
            // Proceeds only when the reply carries a userKey. The four getString calls then throw
            // JSONException if any other key is absent; the exception is printed and the user
            // stays on this screen.
            if(JSONHelper.isNotEmpty(jsonObject,"userKey")){
                try {
                    String userKey = jsonObject.getString("userKey");
                    String userName = jsonObject.getString("userName");
                    String mobilePhone = jsonObject.getString("userPhone");
                    String email = jsonObject.getString("userEmail");
                    // With neither a phone nor an email on file, the user is sent back to login
                    // and shown a long toast explaining that recovery is unavailable.
                    if(TextUtils.isEmpty(mobilePhone) && TextUtils.isEmpty(email)){
                        Intent i=new Intent(EnterUserNameActivity.this,LoginActivity.class);
                        startActivity(i);
                        finish();
                        Toast.makeText(EnterUserNameActivity.this,"没有绑定的手机和邮箱，无法使用找回密码功能，请联系管理员！",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The extras carry the account details on to VerifyIdentityActivity, and this
                    // activity finishes after starting it.
                    Intent intent = new Intent(EnterUserNameActivity.this, VerifyIdentityActivity.class);
                    intent.putExtra("userKey", userKey);
                    intent.putExtra("userName",userName);
                    intent.putExtra("userPhone", mobilePhone);
                    intent.putExtra("userEmail", email);
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // Shown whenever the reply lacks a userKey.
                DebugUtil.toast(EnterUserNameActivity.this, "没有找到账户信息！");
            }
        }
    }

}
