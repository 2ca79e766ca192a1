/*
 * Shows a device-binding screen whose text and buttons depend on a bind status passed in the
 * launching intent, and lets the user either bind this phone or return to login. onCreate reads
 * the extras into fields, and a switch then picks the message and wires the buttons. Only status
 * "0" sends a request: it posts the stored IMEI code, user key and login name on a worker thread
 * through ThreadPoolUtils. MyHandler receives the reply and opens the main frame when any non-null
 * JSON object arrives. Statuses "2" and "4" reuse the bind button as a return-to-login button.
 */
package com.fendario.dafc.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity {

    private Button bindButton;
    private Button goBack;
    private TextView bindMessage;
    /**
     * These are filled from the intent extras in onCreate. imeiCode, userKey and loginName are
     * kept as fields because the status "0" click listener reads them later, when it builds the
     * bind request.
     */
    String bindStatus;
    String imeiCode;
    String userKey;
    String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindmobile);
        bindButton = (Button) findViewById(R.id.bindButton);
        goBack = (Button) findViewById(R.id.goBack);
        bindMessage = (TextView) findViewById(R.id.bindMessage);
        Intent intent = this.getIntent();
        if(intent!=null) {
            bindStatus = intent.getStringExtra("bindStatus");
            imeiCode = intent.getStringExtra("imeiCode");
            userKey = intent.getStringExtra("userKey");
            loginName = intent.getStringExtra("loginName");
            String userName = intent.getStringExtra("userName");

            // Each case sets a message prefixed with the user name. Buttons are made visible only
            // in the cases that use them, so status "-1" shows text alone and any unlisted status
            // leaves the screen unchanged.
            switch (bindStatus){
                case "-1":
                    String message1 = userName + " 获取手机信息错误，请退出该应用！";
                    bindMessage.setText(message1);
                    break;
                case "0":
                    String message2 = userName + " 您好，由于您的手机尚未绑定帐号，您必须绑定之后才可以登录。";
                    bindMessage.setText(message2);
                    bindButton.setVisibility(View.VISIBLE);
                    bindButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // These are the keys sent to the bindIMEI action. The values are the
                            // extras captured in onCreate, so a missing extra is sent as null.
                            Map<String,Object> paramMap = new HashMap<>();
                            paramMap.put("imeiCode",imeiCode);
                            paramMap.put("userKey",userKey);
                            paramMap.put("loginName",loginName);
                            MyHandler myHandler = new MyHandler();
                            ThreadPoolUtils.execute(new HttpPostRunnable("android","bindIMEI"
                                    ,paramMap,null,BindMobileActivity.this,myHandler));
                        }
                    });
                    // Returning to login here starts LoginActivity, finishes this activity and
                    // then clears the SSO state kept by AccessSSOKeeper for this context.
                    goBack.setVisibility(View.VISIBLE);
                    goBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i=new Intent(BindMobileActivity.this,LoginActivity.class);
                            startActivity(i);
                            finish();
                            AccessSSOKeeper.clear(BindMobileActivity.this);
                        }
                    });
                    break;
                case "2":
                    String message3 = userName + " 您好，由于该手机已经与其他帐号绑定，您不能使用该手机登录您的帐号，请使用该手机绑定的帐号进行登录。";
                    bindMessage.setText(message3);
                    // The bind button is relabelled as a return-to-login action because this
                    // status offers no binding.
                    bindButton.setText("返回登录");
                    bindButton.setVisibility(View.VISIBLE);
                    bindButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i=new Intent(BindMobileActivity.this,LoginActivity.class);
                            startActivity(i);
                            finish();
                            AccessSSOKeeper.clear(BindMobileActivity.this);
                        }
                    });
                    break;
                case "4":
                    String message4 = userName + " 您好，由于该账号已经与其他手机绑定，您不能使用该手机登录这个帐号，请使用其他账号登录。";
                    bindMessage.setText(message4);
                    bindButton.setText("返回登录");
                    bindButton.setVisibility(View.VISIBLE);
                    bindButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is the same return path as status "2", except that the SSO
                            // state is cleared before the login activity is started.
                            AccessSSOKeeper.clear(BindMobileActivity.this);
                            Intent i=new Intent(BindMobileActivity.this,LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }
    class MyHandler extends HttpPostHandler {
        @Override
        public void MyHanderMethod(Message msg) {
            // msg.obj is cast to the parsed JSON reply. Only its non-null presence is checked, not
            // its contents, before MainFrameActivity is opened and this screen finishes.
            JSONObject jsonObj=(JSONObject)msg.obj;
            if(jsonObj!=null){
                Intent i=new Intent(BindMobileActivity.this,MainFrameActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

}
