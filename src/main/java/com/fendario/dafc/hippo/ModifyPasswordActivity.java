/*
 * Screen for changing the signed-in user's password. After every edit to the three text fields,
 * checkInput enables submit only when the old password has text and the new and confirm entries
 * have text and match. Edits to the new password also recolour four strength labels from
 * PasswordHelper's score. Submitting re-checks the fields, Base64-encodes both passwords, adds the
 * stored userKey and posts to "appUser"/"changePassword" on the thread pool, and PasswordHandle
 * reports the reply. When the intent sets "isForce", the back image is hidden and the back key
 * ignored, so neither can close the screen.
 */
package com.fendario.dafc.hippo;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.dafc.R;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.PasswordHelper;
import com.fendario.util.TextViewUtils;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends AppCompatActivity{
	
	private BannerWidget bannerWidget;
	private EditText et_originalPassword;
	private EditText et_recentPassword;
	private EditText et_affirmPassword;
	
	//密码强度
	private TextView tv_weak;
	private TextView tv_middle;
	private TextView tv_strong;
	private TextView tv_veryStrong;
	
	private Button submit_button;
	
	//是否强制修改密码
	private boolean isForce = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//umeng统计应用
		MobclickAgent.onEvent(this, "password_modify");

		setContentView(R.layout.activity_modifty_password);
		
		// Extras may be absent; then isForce keeps its false default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isForce = bundle.getBoolean("isForce");
		}
		// initView reads isForce, so the flag has to be set before this call.
		initView();
	}
	
	private void initView() {
		bannerWidget = (BannerWidget) findViewById(R.id.passwordBanner);
		et_originalPassword = (EditText) findViewById(R.id.et_originalPassword);
		et_recentPassword = (EditText) findViewById(R.id.et_recentPassword);
		et_affirmPassword = (EditText) findViewById(R.id.et_affirmPassword);
		//限制输入空格
		TextViewUtils.setEditTextInhibitInputSpace(et_originalPassword);
		TextViewUtils.setEditTextInhibitInputSpace(et_recentPassword);
		TextViewUtils.setEditTextInhibitInputSpace(et_affirmPassword);
		
		tv_weak = (TextView) findViewById(R.id.tv_weak);
		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_strong = (TextView) findViewById(R.id.tv_strong);
		tv_veryStrong = (TextView) findViewById(R.id.tv_veryStrong);
		
		submit_button = (Button) findViewById(R.id.submit_button);
		
		// INVISIBLE keeps the image's space in the banner layout, and no click listener is
		// attached in forced mode.
		if (isForce) {
			bannerWidget.getImageId().setVisibility(View.INVISIBLE);
		} else {
			bannerWidget.getImageId().setVisibility(View.VISIBLE);
			bannerWidget.getImageId().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
		
		//限制输入空格
		et_originalPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The space filter is applied again on each change, and afterTextChanged
				// re-validates all three fields because the button depends on all of them.
				TextViewUtils.setEditTextInhibitInputSpace(et_originalPassword);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});
		
		//限制输入空格
		et_recentPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The strength labels follow this field alone and are updated as each character is
				// typed.
				TextViewUtils.setEditTextInhibitInputSpace(et_recentPassword);
				//密码强度修改
				changeStrong();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});
		
		//限制输入空格
		et_affirmPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				TextViewUtils.setEditTextInhibitInputSpace(et_affirmPassword);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});
		
		submit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same conditions as checkInput are tested again on the trimmed text; if they
				// fail, the click does nothing and shows no message.
				String originalPassword = et_originalPassword.getText().toString().trim();
				String recentPassword = et_recentPassword.getText().toString().trim();
				String affirmPassword = et_affirmPassword.getText().toString().trim();
				
				if (!TextUtils.isEmpty(originalPassword) && !TextUtils.isEmpty(recentPassword)
						&& !TextUtils.isEmpty(affirmPassword) && recentPassword.equals(affirmPassword)) {
					Map<String, Object> postParamsMap = new HashMap<String, Object>();
					// Each password is sent as Base64 of its bytes; e.g. "abc" becomes "YWJj",
					// followed by the line break that the DEFAULT flags add.
					postParamsMap.put("oldPassword", Base64.encodeToString(originalPassword.getBytes(), Base64.DEFAULT));
					postParamsMap.put("newPassword", Base64.encodeToString(recentPassword.getBytes(), Base64.DEFAULT));
					postParamsMap.put("userKey", AccessSSOKeeper.readLocalFileInfo(ModifyPasswordActivity.this, "userKey"));
					PasswordHandle passwordHandle = new PasswordHandle();
					// The request runs on a pool thread, and its outcome comes back through
					// passwordHandle, whose methods show the toasts.
					ThreadPoolUtils.execute(new HttpPostRunnable("appUser", "changePassword", postParamsMap, null,
							ModifyPasswordActivity.this, passwordHandle));
				}
			}
		});

	}
	
	/**
	 * 改变密码强度提示
	 */
	private void changeStrong() {
		// A score from 1 to 4 highlights exactly one label, e.g. 3 lights only tv_strong. Any
		// other score leaves the previous colours, and an empty field resets all four to the frame
		// colour.
		String recentPassword = et_recentPassword.getText().toString().trim();
		if (!TextUtils.isEmpty(recentPassword)) {
			int strong = PasswordHelper.checkPasswordSafety(recentPassword);
			if (strong == 1) {
				tv_weak.setBackgroundResource(R.color.server_text);
				tv_middle.setBackgroundResource(R.color.frameColor);
				tv_strong.setBackgroundResource(R.color.frameColor);
				tv_veryStrong.setBackgroundResource(R.color.frameColor);
			} else if (strong == 2) {
				tv_weak.setBackgroundResource(R.color.frameColor);
				tv_middle.setBackgroundResource(R.color.server_text);
				tv_strong.setBackgroundResource(R.color.frameColor);
				tv_veryStrong.setBackgroundResource(R.color.frameColor);
			} else if (strong == 3) {
				tv_weak.setBackgroundResource(R.color.frameColor);
				tv_middle.setBackgroundResource(R.color.frameColor);
				tv_strong.setBackgroundResource(R.color.server_text);
				tv_veryStrong.setBackgroundResource(R.color.frameColor);
			} else if (strong == 4) {
				tv_weak.setBackgroundResource(R.color.frameColor);
				tv_middle.setBackgroundResource(R.color.frameColor);
				tv_strong.setBackgroundResource(R.color.frameColor);
				tv_veryStrong.setBackgroundResource(R.color.server_text);
			}
		} else {
			tv_weak.setBackgroundResource(R.color.frameColor);
			tv_middle.setBackgroundResource(R.color.frameColor);
			tv_strong.setBackgroundResource(R.color.frameColor);
			tv_veryStrong.setBackgroundResource(R.color.frameColor);
		}
	}
	
	/**
	 * 判断密码输入通过
	 */
	private void checkInput() {
		// The flags chain so submit is enabled only when all three fields have text and new equals
		// confirm. E.g. old "a", new "b1", confirm "b1" enables it, while confirm "b2" shows the
		// mismatch error and disables it.
		boolean canModify = false;
		boolean isPasswordFlag = false;
		boolean isFirFlag = false;
		boolean isSecondFlag = false;
		String originalPassword = et_originalPassword.getText().toString().trim();
		String recentPassword = et_recentPassword.getText().toString().trim();
		String affirmPassword = et_affirmPassword.getText().toString().trim();
		
		// The mismatch error is touched only when both fields have text, so emptying the confirm
		// field leaves any earlier error in place.
		if (!TextUtils.isEmpty(recentPassword) && !TextUtils.isEmpty(affirmPassword)) {
			if (recentPassword.equals(affirmPassword)) {
				et_affirmPassword.setError(null);
				isFirFlag = true;
			} else {
				et_affirmPassword.setError("两次输入的密码不一致！");
			}
		}
		
		if (!TextUtils.isEmpty(originalPassword)) {
			isPasswordFlag = true;
		}
		
		if (isPasswordFlag && isFirFlag) {
			isSecondFlag = true;
		}
		
		if (isSecondFlag) {
			canModify = true;
		}
		
		if (canModify) {
			submit_button.setEnabled(true);
		} else {
			submit_button.setEnabled(false);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// In forced mode the back key is swallowed; otherwise the default handling runs.
		if (!isForce) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Receives the changePassword reply as a JSONObject in msg.obj.
	 */
	private class PasswordHandle extends HttpPostHandler {
		
		@Override
		public void MyHanderMethod(Message msg) {
			final JSONObject jsonObject = (JSONObject) msg.obj;
			
			if (jsonObject != null) {
				try {
					// A null reply or one without "success" gives no feedback; a false "success"
					// shows the server's "msg" text only when that key is present.
					if (jsonObject.has("success")) {
						Boolean success = Boolean.valueOf(jsonObject.getBoolean("success"));
						if (success) {
							//成功
							Toast.makeText(ModifyPasswordActivity.this, "密码修改成功，下次进入时需要重新输入密码！",
								Toast.LENGTH_LONG).show();
							finish();
						} else {
							//失败
							if (jsonObject.has("msg")) {
								String reason = jsonObject.getString("msg");
								Toast.makeText(ModifyPasswordActivity.this, "密码修改失败，" + reason,Toast.LENGTH_LONG).show();
							}
						}
					}
				} catch (JSONException e) {
					// Any JSON read failure, such as "success" not being a boolean, falls back to
					// a generic failure toast.
					Toast.makeText(ModifyPasswordActivity.this, "密码修改失败，请稍后重试！",Toast.LENGTH_LONG).show();
				}
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Only NETWORK_ERROR shows a toast; other messages are left to the superclass flow, which
			// is not invoked here.
			if(msg.what == HttpPostRunnable.NETWORK_ERROR){
				Toast.makeText(ModifyPasswordActivity.this, "发生错误，请稍后重试！",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
