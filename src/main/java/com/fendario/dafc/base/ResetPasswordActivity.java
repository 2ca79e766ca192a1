/*
 * Sets a new password for the account named by the userKey extra from the launching intent. The
 * finish button checks that both fields are filled and equal, and then verifyData posts
 * resetPassword with userKey and the password on ThreadPoolUtils. A reply whose result is
 * "success" opens LoginActivity and closes this screen.
 */
package com.fendario.dafc.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.util.CommonUtil;
import com.fendario.util.DebugUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

	private TextView newPwdId, againInputPwd;

	private String userKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userKey is null when the intent lacks the extra, and it is sent as is.
		userKey = getIntent().getStringExtra("userKey");
		setContentView(R.layout.activity_resetpassword);


		newPwdId = (TextView) findViewById(R.id.newPwdId);

		againInputPwd = (TextView) findViewById(R.id.againInputPwd);

		Button finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String newPwd = newPwdId.getText().toString();
				if (!CommonUtil.isNotEmpty(newPwd)) {
					newPwdId.setError("请输入新密码！");
					return;
				}

				String againPwd = againInputPwd.getText().toString();
				if (!CommonUtil.isNotEmpty(againPwd)) {
					againInputPwd.setError("请重复输入密码！");
					return;
				}
				// Both values are already known to be non-empty here, so only the equality test
				// can fail; the mismatch error goes on the second field.
				if (CommonUtil.isNotEmpty(newPwd) && CommonUtil.isNotEmpty(againPwd) && !newPwd.equals(againPwd)) {
					againInputPwd.setError("两次输入的内容不一致，请重新输入！");
					return;
				}
				verifyData();
			}

		});
	}

	private void verifyData() {
		String pwd = newPwdId.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userKey", userKey);
		map.put("password", pwd);
		MyHandler handler = new MyHandler();
		// This overload takes no server address, and the password is sent exactly as typed.
		ThreadPoolUtils.execute(new HttpPostRunnable("android", "resetPassword", map, null, this, handler));
	}

	private class MyHandler extends HttpPostHandler {

		public void MyHanderMethod(Message msg) {
			JSONObject obj = (JSONObject) msg.obj;
			if (obj != null && obj.has("result")) {
				try {
					// Any other result value does nothing, which leaves the user on this screen
					// without a message.
					if (obj.getString("result").equals("success")) {
						Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
						ResetPasswordActivity.this.startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				String errinfo = "找不到服务器！";
				DebugUtil.toast(ResetPasswordActivity.this, errinfo);
			}
		}
	}
}
