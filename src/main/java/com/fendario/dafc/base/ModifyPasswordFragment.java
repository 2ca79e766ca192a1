/*
 * Lets the user change their password by entering the old one and the new one twice. Both new
 * entries must match before anything is sent. A "modifyPassword" request then goes out on the
 * thread pool with the current user key. ModifyPasswordHander reports the result and clears the
 * fields on success. Going back always replaces this screen with MineFragment.
 */
package com.fendario.dafc.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.util.CommonUtil;
import com.fendario.util.DebugUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordFragment extends MainFragment {
	private TextView oldPwdId;// 旧密码
	private TextView newPwdId;// 新密码
	private TextView againInputPwd;// 重复输入的密码
	private BannerWidget bannerId;
	private ImageView backId;// 返回按钮
	public ModifyPasswordFragment() {
		resourceId = R.layout.activity_modifypassword;
	}

	/**
	 * 初始化操作
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 获取使用的组件
		oldPwdId = (TextView) findViewById(R.id.oldPwdId);
		newPwdId = (TextView) findViewById(R.id.newPwdId);
		againInputPwd = (TextView) findViewById(R.id.againInputPwd);
		bannerId = (BannerWidget) findViewById(R.id.bannerId);
		Button immediateLogin = (Button) findViewById(R.id.immediateLogin);
		// The banner's image view serves as the back button.
		backId = bannerId.getImageId();
		backId.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				backPress();
			}
		});
		
		immediateLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order: old, new, repeat, then equality; the first failure puts an
				// error on that field and nothing is sent.
				if (CommonUtil.isNotEmpty(oldPwdId.getText().toString())) {
					String newPass = newPwdId.getText().toString();
					if (CommonUtil.isNotEmpty(newPass)) {
						String againPass = againInputPwd.getText().toString();
						if (CommonUtil.isNotEmpty(againPass)) {
							if(CommonUtil.isNotEmpty(newPass) && CommonUtil.isNotEmpty(againPass)){
								//两次密码不相同提醒再次输入
								if (!newPass.equals(againPass)) {
									againInputPwd.setError("两次输入的内容不一致，请重新输入！");
									return;
								}
							}else{
								return;
							}
							verifyData();
						} else {
							againInputPwd.setError("请重复输入密码！");
							return;
						}
					} else {
						newPwdId.setError("请输入新密码！");
						return;
					}
				} else {
					oldPwdId.setError("请输入旧密码！");
					return;
				}
			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 修改密码
	 */
	private void verifyData() {
		// Reads the fields again when sending; the new password goes under "password" and the old
		// one under "oldPassword".
		String newPass = newPwdId.getText().toString();
		String oldPass = oldPwdId.getText().toString();
		Map<String, Object> propertyInfo = new HashMap<String, Object>();
		propertyInfo.put("userKey",getCurrentUserKey());
		propertyInfo.put("password", newPass);
		propertyInfo.put("oldPassword", oldPass);
		
		ModifyPasswordHander modifyPasswordHander = new ModifyPasswordHander();
		HttpPostRunnable httpPostRunnable = new HttpPostRunnable("android",
				"modifyPassword", propertyInfo, null, getActivity(),
				modifyPasswordHander);
		ThreadPoolUtils.execute(httpPostRunnable);
	}

	/**
	 * 返回个人中心界面
	 */
	@Override
	public void backPress() {
		replaceMainFragment(new MineFragment());
	}

	private class ModifyPasswordHander extends HttpPostHandler {
		@Override
		public void MyHanderMethod(Message msg) {
			// 服务器获取的数值
			JSONObject jsonObject = (JSONObject) msg.obj;
			try {
				// A null reply or one without "result" is shown as server not found; any result
				// other than "success" is shown as a wrong old password.
				if(jsonObject != null && jsonObject.has("result")){
					if (jsonObject.getString("result").equals("success")) {
						DebugUtil.toast(getActivity(), "修改成功！");
						oldPwdId.setText("");
						newPwdId.setText("");
						againInputPwd.setText("");
					} else {
						DebugUtil.toast(getActivity(), "旧密码输入错误！");
					}
				}else{
					DebugUtil.toast(getActivity(), "找不到服务器！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
