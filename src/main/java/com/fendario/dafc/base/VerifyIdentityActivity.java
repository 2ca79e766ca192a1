/*
 * Lets a user prove their identity before a password reset, by phone code or by email. The phone
 * number and email come in as extras and become spinner entries. The spinner listener sets
 * validateType and rewires the next_step button to either check a typed code or send an email. A
 * phone code and its issue time come back from a sendCode reply. validateCode then opens
 * ResetPasswordActivity only if the typed code matches and is still within five minutes. The email
 * path ends on the login screen once the server confirms.
 */
package com.fendario.dafc.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.util.CommonUtil;
import com.fendario.util.DateUtils;
import com.fendario.util.DebugUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.JSONHelper;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyIdentityActivity extends BaseActivity {
	private BannerWidget bannerId;
	private ImageView backId;
	
	//用于界面的初始化赋值
	private String userKey;
	private String userName;
	//先获取动态传输过来的所有的参数信息
	private String mobileStr = null;
	private String emailStr = null;
	
	//验证码
	private String verifyCodeStr = null;
	/**
	 * validateType is "0" for phone and "1" for email. The spinner listener switches it, and
	 * getPhoneCode checks for a phone number only while it is "0".
	 */
	private String validateType="0";
	private String validateDateStr = null;
	private Button btn_fetchVerifyCode;
	private TextView verifyCodeTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		userKey= intent.getStringExtra("userKey");
		userName=intent.getStringExtra("userName");
		
		mobileStr=intent.getStringExtra("userPhone");
		emailStr=intent.getStringExtra("userEmail");
		setContentView(R.layout.activity_verifyidentity);
		bannerId= (BannerWidget) findViewById(R.id.bannerId);
		backId=bannerId.getImageId();
	}
	@Override
	protected void onResume() {
		// This is looked up before the spinner is wired, because the selection listener shows and
		// hides this title.
		verifyCodeTitle=(TextView) this.findViewById(R.id.verifyCodeTitle);
		super.onResume();
		// All three run on every resume, so the spinner adapter and all click listeners are
		// rebuilt each time the screen comes back to the front.
		initData();
		initView();
		eventProcessing();
	}

	private void initData() {
	   Map<String,Object> map = new HashMap<String,Object>();
	   btn_fetchVerifyCode = (Button) this.findViewById(R.id.btn_fetchVerify);
	   // Without a phone number no code can be requested, so the fetch button is hidden.
	   if( CommonUtil.isEmpty(mobileStr) ){
		   btn_fetchVerifyCode.setVisibility(View.GONE);
	   }
	}

	private void initView(){
		Spinner categorySpinner = (Spinner)findViewById(R.id.verifyMethod);  
		List<String> allSelects=  new ArrayList<String>();  
		// Phone is added before email, so position 0 is the phone whenever a number exists and the
		// email otherwise. SpinnerSelectedListener depends on this order.
		if(mobileStr!=null&&!"".equals(mobileStr)){
			allSelects.add("手机："+mobileStr);
		}
		if(emailStr!=null&&!"".equals(emailStr)){
			allSelects.add("邮箱："+emailStr);
		}
	    
        String [] categoryItems = new String[]{};
        categoryItems = allSelects.toArray(categoryItems); 
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinerlayout, categoryItems);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new SpinnerSelectedListener(adapter));  
        categorySpinner.setVisibility(View.VISIBLE);
	  
		
	}
	
	private void eventProcessing() {
		//左上角返回事件
		backId.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	// Back returns to the username entry screen and finishes this one, so it does not
            	// stay on the back stack.
            	Intent startIntent = new Intent(VerifyIdentityActivity.this, EnterUserNameActivity.class);
				startActivity(startIntent);
				finish();
            }
        });
		//手机重新获取验证码
		btn_fetchVerifyCode.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	getPhoneCode();
            }
        });
		//校验验证码
		Button btn = (Button) this.findViewById(R.id.next_step);
		btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            	validateCode();
            }
        });
	}
	
	//手机验证码
	private void getPhoneCode() {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userKey",userKey);
		map.put("validateType","0");
		if( "0".equals(validateType) ){
			if( CommonUtil.isEmpty(mobileStr) ){
				 DebugUtil.toast(this, "请输入接收验证码的手机号!");
				 return;
			}
			map.put("mobile", mobileStr);
		}
		MobileValHandler hander=new MobileValHandler();
		ThreadPoolUtils.execute(new HttpPostRunnable("android", "sendCode", map,null, this, hander));
	}
	/**
	 * A reply with validateCode stores the code and its issue time, locks the fetch button for 60
	 * seconds and shows the validity tip. A reply without it shows the server's errorTitle, and a
	 * null reply shows a generic failure.
	 */
	private class MobileValHandler extends HttpPostHandler{
		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject jo=(JSONObject)msg.obj;
			if( jo != null ){
				if( JSONHelper.isNotEmpty(jo,"validateCode") ){
					try{
						verifyCodeStr= jo.getString("validateCode");
						validateDateStr=jo.getString("validateDate");
						if( CommonUtil.isNotEmpty( verifyCodeStr ) ){
							TextView showTips = (TextView) findViewById(R.id.showTips);
							// Ticks every second for 60 seconds and shows the whole seconds left,
							// so 42300 ms left reads 42. The button stays unclickable until
							// onFinish restores it.
							CountDownTimer countDownTimer=new CountDownTimer( 60 * 1000, 1000 ){
								@Override
								public void onTick(long millisUntilFinished) {
									btn_fetchVerifyCode.setText(millisUntilFinished/1000 + "秒后可点");
									btn_fetchVerifyCode.setClickable(false);
									btn_fetchVerifyCode.setTextColor(getResources().getColor(R.color.black));
									btn_fetchVerifyCode.setBackgroundResource(R.color.gray);
								}
								@Override
								public void onFinish() {
									btn_fetchVerifyCode.setBackgroundResource(R.drawable.button_blue);
									btn_fetchVerifyCode.setText("获取验证码");
									btn_fetchVerifyCode.setClickable(true);
								}
							};
							countDownTimer.start();
							showTips.setText("发送到您手机上的验证码5分钟内有效!");
							showTips.setVisibility(View.VISIBLE);
						}
					}catch(JSONException e){
					   DebugUtil.toast(VerifyIdentityActivity.this, "发送验证码失败!");
					   e.printStackTrace();
					}
				}else{
					try {
						DebugUtil.toast(VerifyIdentityActivity.this, jo.getString("errorTitle"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				DebugUtil.toast(VerifyIdentityActivity.this, "发送验证码失败!");
			}
		}
	}
	
	//邮箱验证码
	private void sendEmailCode() {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userKey",userKey);
		map.put("validateType","1");
		EmailValHandler hander=new EmailValHandler();
		DebugUtil.showSimpleProgress(VerifyIdentityActivity.this, "发送邮箱验证码中！");
		ThreadPoolUtils.execute(new HttpPostRunnable("android", "sendCode", map,null, this, hander));
	}
	private class EmailValHandler extends HttpPostHandler{
		@Override
		public void handleMessage(Message msg) {
			//请求失败时也关闭进度框
			DebugUtil.closeSimpleProgress();
		}
		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject jo=(JSONObject)msg.obj;
			DebugUtil.closeSimpleProgress();
			// A succTitle key marks success. The user is then sent to LoginActivity with a fixed
			// notice, and this screen is finished.
			if( jo!=null&&jo.has("succTitle") ){
				try {
					 DebugUtil.toast(VerifyIdentityActivity.this, jo.getString("succTitle"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        Intent intent = new Intent(VerifyIdentityActivity.this,LoginActivity.class);
	            intent.putExtra("succTitle","邮件发送成功，请到邮箱中进行查看！");
	            startActivity(intent);
	            finish();
			}else{
				// optString falls back to the generic message when errorTitle is missing.
				DebugUtil.toast(VerifyIdentityActivity.this, jo != null ? jo.optString("errorTitle", "发送邮件失败!") : "发送邮件失败!");
			}
		}
	}
	//校验验证码
	private void validateCode() {
	  EditText inputVerifyCodeText = (EditText) findViewById(R.id.inputVerifyCode);
	  String inputVerifyCodeStr,spinner;
	  inputVerifyCodeStr = inputVerifyCodeText.getText().toString();
	  if( !CommonUtil.isNotEmpty( inputVerifyCodeStr ) ){
		  inputVerifyCodeText.setError("请输入验证码！");
		  return;
	  }
	  if( CommonUtil.isNotEmpty( inputVerifyCodeStr ) && CommonUtil.isNotEmpty( verifyCodeStr ) ){
		  if( !inputVerifyCodeStr.equalsIgnoreCase(verifyCodeStr) ){
			  inputVerifyCodeText.setError("输入的验证码有误！"); 
			  return;
		  }
	  }
	  Spinner categorySpinner = (Spinner)findViewById(R.id.verifyMethod); 
	  spinner=categorySpinner.getSelectedItem().toString();
	  if(CommonUtil.isNotEmpty(validateDateStr)){
		  // The code expires five minutes after the server's issue time, matching the tip shown
		  // when it was sent. A code stamped 12:00:00 is refused at any moment after 12:05:00.
		  Calendar c = Calendar.getInstance();
		  c.setTime(DateUtils.formateDate(validateDateStr, "yyyy-MM-dd HH:mm:ss"));
		  c.add(Calendar.MINUTE, 5);
		  Date d= new Date();
	      if(d.after(c.getTime())){
	    	  DebugUtil.toast(this, "输入的验证码已过了有效期");
	    	  return;
	      }else{
	    	  Intent intent = new Intent(this,ResetPasswordActivity.class);
				intent.putExtra("userKey", userKey);
				startActivity(intent);
				finish();
	      }
	  }
	}
	
	  /**
	   * Sets up the screen for the chosen method and replaces the next_step listener set in
	   * eventProcessing. The same button then either checks the code or sends the email.
	   */
	  class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{  
		  private ArrayAdapter adapter;
		  
	        public  SpinnerSelectedListener(ArrayAdapter adapter) {
	         super();
	         this.adapter = adapter;
	        }

	        public ArrayAdapter getAdapter() {
	                return adapter;
	        }

	        public void setAdapter(ArrayAdapter adapter) {
	                this.adapter = adapter;
	        }

			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
			    EditText inputVerifyCodeText = (EditText) findViewById(R.id.inputVerifyCode);
				
				// Position 0 is the phone only when a number exists. Without one it is the email
				// entry and gets the email layout.
				if(position==0){
					if(mobileStr==null||"".equals(mobileStr)){
							validateType="1";
						    btn_fetchVerifyCode.setVisibility(View.GONE);
						    TextView showTips = (TextView) findViewById(R.id.showTips);
						    showTips.setVisibility(View.GONE);
						    inputVerifyCodeText.setText("");
						    inputVerifyCodeText.setVisibility(View.GONE);
						    verifyCodeTitle.setVisibility(View.GONE);
						    Button btn = (Button) findViewById(R.id.next_step);
							btn.setText(R.string.finish);
							btn.setOnClickListener( new View.OnClickListener() {
					            @Override
					            public void onClick( View v ) {
					            	sendEmailCode();
					            }
					        });
					}else{
						validateType="0";
						btn_fetchVerifyCode.setVisibility(View.VISIBLE);
						inputVerifyCodeText.setVisibility(View.VISIBLE);
						verifyCodeTitle.setVisibility(View.VISIBLE);
						Button btn = (Button) findViewById(R.id.next_step);
						btn.setText(R.string.nextButton);
						btn.setOnClickListener( new View.OnClickListener() {
				            @Override
				            public void onClick( View v ) {
				            	validateCode();
				            }
				        });
					}
				}else{
					validateType="1";
					btn_fetchVerifyCode.setVisibility(View.GONE);
					TextView showTips = (TextView) findViewById(R.id.showTips);
					showTips.setVisibility(View.GONE);
					verifyCodeTitle.setVisibility(View.GONE);
					inputVerifyCodeText.setText("");
					inputVerifyCodeText.setVisibility(View.GONE);
					Button btn = (Button) findViewById(R.id.next_step);
					btn.setText(R.string.finish);
					btn.setOnClickListener( new View.OnClickListener() {
			            @Override
			            public void onClick( View v ) {
			            	sendEmailCode();
			            }
			        });
					
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
	    }
}
