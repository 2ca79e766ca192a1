/*
 * Lets the signed-in user save a phone number and/or an email address, confirmed with their
 * password. onActivityCreated prefills both fields from the bundle and wires two back controls and
 * a save button. The save handler validates input with checkMobileNumber and validateEmail, builds
 * a parameter map and posts it to the savePhoneAndEmail action on a worker thread. MyHandler
 * receives the JSON reply and either returns to MineFragment on success or shows a toast naming
 * the outcome.
 */
package com.fendario.dafc.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.util.DebugUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobilePhoneFragment extends MainFragment {
    private Button editButton;
    private ImageView backId;
    private TextView userMobileId ;
    private TextView emailId ;
    private BannerWidget bannerId;
    private TextView passwordId ;
    /**
     * The no-argument constructor sets the layout that MainFragment inflates through resourceId.
     */
    public BindMobilePhoneFragment() {
        super();
        resourceId=R.layout.activity_bindmobilephone;
    }
    @SuppressLint("ValidFragment")
    public BindMobilePhoneFragment(Bundle bundle) {
        this();
        this.bundle = bundle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Missing keys become empty strings, so setText and the later equals("") checks never see
        // null.
        String phone = bundle.getString("phone")==null?"":bundle.getString("phone");
        String email = bundle.getString("email")==null?"":bundle.getString("email");
        bannerId = (BannerWidget) findViewById(R.id.bannerId);
        backId = bannerId.getImageId();
        userMobileId = (TextView) findViewById(R.id.userMobileId);
        userMobileId.setText(phone);
        emailId = (TextView) findViewById(R.id.emailId);
        emailId.setText(email);
        backId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        passwordId = (TextView) findViewById(R.id.passwordId);
        // This view is separate from the banner's back image and swaps the main content back to
        // MineFragment.
        ImageView back = (ImageView) findViewById(R.id.backId);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceMainFragment(new MineFragment());
            }
        });
        editButton = (Button) findViewById(R.id.immediateLogin);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobilePhone = userMobileId.getText().toString();
                String email = emailId.getText().toString();
                String password = passwordId.getText().toString();
                Map<String ,Object> paramMap = new HashMap<String ,Object>();
                if (mobilePhone.equals("") && email.equals("")) {
                    DebugUtil.toast(getActivity(), "请输入手机号码或邮箱！");
                    return;
                }
                if (password == null || password.equals("")) {
                    passwordId.setError("请输入密码");
                    return;
                }
                if (!mobilePhone.equals("") && !checkMobileNumber(mobilePhone)) {
                    userMobileId.setError("请输入正确的手机号码!");
                    return;
                }
                if(!mobilePhone.equals("")) {
                    paramMap.put("phoneInfo", mobilePhone);
                }
                if (!email.equals("") &&!validateEmail(email)) {
                    emailId.setError("请输入正确的邮箱地址!");
                    return;
                }
                if(!email.equals("")) {
                    paramMap.put("emailInfo", email);
                }
                // userKey and password are always sent, while phoneInfo and emailInfo are sent
                // only when the matching field is non-empty.
                paramMap.put("userKey", getCurrentUserKey());
                paramMap.put("password", password);
                MyHandler mHandler = new MyHandler();
                ThreadPoolUtils.execute(new HttpPostRunnable("android","savePhoneAndEmail",paramMap,null,getActivity(),mHandler));
                //发送数据到后台
            }
        });
        // The parent's onActivityCreated runs only after all views are looked up and the listeners
        // are attached.
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * 校验手机格式
     * @param mobiles  手机号码
     */
    public boolean checkMobileNumber(String mobiles) {
        try{
            // matches() requires the whole string to fit one of three forms. The first is an
            // 11-digit mobile number: one of the listed three-digit prefixes followed by eight
            // digits. The second is a 0 plus two digits, a hyphen and eight digits, and the third
            // is a 0 plus three digits, a hyphen and seven digits. For example, "010-12345678"
            // passes through the second form. A null argument makes matcher throw, and the catch
            // turns that into false.
            Pattern p = Pattern.compile("^(((13[0-9])|(14[5-9])|(15([0-3]|[5-9]))|166|(17[0-8])|(18[0-9])|(19[8-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
            Matcher m = p.matcher(mobiles);
            return m.matches();
        }catch(Exception e){
            return false;
        }
    }

    /**
     * 验证email
     */
    private boolean validateEmail(String email) {
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(email);
        return m.matches();
    }
    @Override
    public void backPress() {

    }
    class  MyHandler extends HttpPostHandler{

        @Override
        public void MyHanderMethod(Message msg) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            try {
                if(jsonObject != null) {
                    // The result field selects the message. Any value other than "success", "pwd"
                    // or "nouser" falls through with no feedback, and a missing result key raises
                    // JSONException, which is only printed.
                    if(jsonObject.getString("result").equals("success")) {
                        DebugUtil.toast(getActivity(),"保存成功");
                        replaceMainFragment(new MineFragment());
                    }else if(jsonObject.getString("result").equals("pwd")) {
                        DebugUtil.toast(getActivity(), "密码错误");
                    }else if(jsonObject.getString("result").equals("nouser")) {
                        DebugUtil.toast(getActivity(), "用户不存在");
                    }
                }else {
                    // A null msg.obj is reported as a save failure.
                    DebugUtil.toast(getActivity(),"保存失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
