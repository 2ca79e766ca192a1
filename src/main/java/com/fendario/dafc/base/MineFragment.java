/*
 * Shows the signed-in user's profile page and lets the user leave it for the phone/email binding,
 * server info or change-password screens, or log out. When the activity is created, the views are
 * bound and then a "getUserDetailInfo" request runs on the thread pool. MyHandler fills the page
 * from the reply. It also builds the identity lists shared with SpinnerSelectedListener, and it
 * either shows a cached avatar or downloads one. The mobile and email fields it stores are later
 * handed to the binding screen, and the logout button sends a "logOut" request before clearing the
 * local session.
 */
package com.fendario.dafc.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.hippo.ModifyPasswordActivity;
import com.fendario.util.CommonUtil;
import com.fendario.util.DebugUtil;
import com.fendario.util.FileUtils;
import com.fendario.util.HttpDownUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.JSONHelper;
import com.fendario.util.StrUtil;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends MainFragment {
	private TextView userName;
	private TextView userLoginName;
	private TextView mobilePhone;
	private TextView email;
	private TextView signature;
	private Button exitUserBtn;
    private TextView serverWebsite;
    private TextView userIndentifyInfo;
    private TextView userInstutution;
    /**
     * Display labels of the recognised identities, index-aligned with userIdentityCode so a
     * spinner position picks both the label and the code.
     */
    private List<String> userIdentityNames; 
    private Context context;
    private RelativeLayout mobileLayout;
    private RelativeLayout emailLayout;
    private BannerWidget bannerId;
    private RelativeLayout serverWebsiteLayout;
    private RelativeLayout modifyPasswordLayout;
    /**
     * Filled from the detail reply, so they stay empty if the binding screen is opened before that
     * reply arrives.
     */
    private String mobileStr ="";
    private String emailStr = "";
    private List<String> userIdentityCode;
    
	public MineFragment() {
		resourceId = R.layout.activity_mine;
	}

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
    
    /**
     * Views must be bound before eventProcessing, because the listeners and the detail reply
     * handler write to these fields.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        exitUserBtn = (Button) findViewById(R.id.exitUserBtn);
        serverWebsite = (TextView) findViewById(R.id.serverWebsite);
        serverWebsite.setText(ServerWebsite.getCustomServerWebsite(getApplicationContext()));
        userName = (TextView) findViewById(R.id.userName);
        bannerId = (BannerWidget) findViewById(R.id.bannerId);
        userLoginName = (TextView) findViewById(R.id.userLoginName);
        userIndentifyInfo = (TextView) findViewById(R.id.userIndentifyInfo);
        userInstutution = (TextView) findViewById(R.id.userInstutution);
        signature = (TextView) findViewById(R.id.signature);
        mobilePhone = (TextView) findViewById(R.id.mobilePhone);
        email = (TextView) findViewById(R.id.email);
        context = getActivity();
        mobileLayout = (RelativeLayout) findViewById(R.id.mobileLayout);
        emailLayout = (RelativeLayout) findViewById(R.id.emailLayout);
        serverWebsiteLayout = (RelativeLayout) findViewById(R.id.serverWebsiteLayout);
        modifyPasswordLayout = (RelativeLayout) findViewById(R.id.modifyPasswordLayout);
		eventProcessing();
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Starts the profile load first, then wires the click listeners; the reply lands later through
	 * MyHandler.
	 */
	private void eventProcessing() {
		initFace();
		mobileLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyMobileAndEmail(v);
			}
		});
		
		emailLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyMobileAndEmail(v);
			}
		});
		
		serverWebsiteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceMainFragment(new ServerInfoFragment());
			}
		});
		
		modifyPasswordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), ModifyPasswordActivity.class);
				it.putExtra("isForce", false);
				startActivity(it);
			}
		});
		
		// The logout request is fired without waiting: the local session, the login screen,
		// finishing the activity and the cookie removal all happen at once, and LogOutHandler
		// ignores the reply.
		exitUserBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> propertyInfo = new HashMap<String, Object>();
				propertyInfo.put("userKey",getCurrentUserKey());
				LogOutHandler hander = new LogOutHandler();
				HttpPostRunnable httpPostRunnable = new HttpPostRunnable(
						"android", "logOut", propertyInfo, null,
						getActivity(), hander);
				ThreadPoolUtils.execute(httpPostRunnable);

				AccessSSOKeeper.clear(getActivity());
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				CookieManager.getInstance().removeSessionCookie();
				MobclickAgent.onEvent(getActivityContext(),
						"login_out");
			}
		});
	}
    
    /**
     * Passes whatever phone and email the last detail reply stored, under the keys "phone" and
     * "email".
     */
    private void modifyMobileAndEmail(View v2) {
    	Bundle phoneAndEmail = new Bundle();
    	phoneAndEmail.putString("phone", mobileStr);
    	phoneAndEmail.putString("email", emailStr);
    	replaceMainFragment(new BindMobilePhoneFragment(phoneAndEmail));
	}


	private void initFace() {
		Map<String, Object> propertyInfo = new HashMap<String, Object>();
		propertyInfo.put("userKey",getCurrentUserKey());
		HttpPostHandler httpPostHandler = new MyHandler();
		HttpPostRunnable httpPostRunnable = new HttpPostRunnable(
				"android", "getUserDetailInfo", propertyInfo, null, getActivity(), httpPostHandler);
		ThreadPoolUtils.execute(httpPostRunnable);
	}
    
    /**
     * Handles the user-detail reply; any JSONException stops filling the page partway, and a
     * NullPointerException only shows a toast.
     */
    private class MyHandler extends HttpPostHandler{
		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject jsonObject = (JSONObject) msg.obj;
			// Relative avatar folder "androidSuite/userFace/", joined below with the SD root, the
			// face key and the file name.
			StringBuffer strFile = new StringBuffer("androidSuite");
			strFile.append(File.separator);
			strFile.append("userFace");
			strFile.append(File.separator);
			
			// Without a userFaceKey entry the page is filled in and the default picture is shown.
			if(jsonObject != null){
				FileUtils fileUtils = new FileUtils();
				try {
					// A missing or empty userFaceKey becomes "", which later selects the
					// gender-based default picture instead of a stored avatar.
					String userFaceKey = JSONHelper.isNotEmpty(jsonObject, "userFaceKey") ? jsonObject.getString("userFaceKey") : "";
					String signatureStr = jsonObject.getString("signature");
					// A missing signature, or one the server sends as the text "null", is replaced
					// by a fixed placeholder sentence.
					if(signatureStr == null || "".equals(signatureStr) || "null".equals(signatureStr)){
						signatureStr = "这家伙很懒，什么都没留下";
					}
					String organization = jsonObject.getString("academyTitle");
					mobileStr = jsonObject.getString("mobile");
					emailStr = jsonObject.getString("email");
					boolean gender = Boolean.parseBoolean(jsonObject.getString("gender"));
					String userIdentity = AccessSSOKeeper.readLocalFileInfo(getActivity(), "userIdentity");
					ImageView pers_in_Back = (ImageView) findViewById(R.id.personInfo);
					// Identities come from the locally saved comma list, not from the reply;
					// unknown codes are skipped. For example, "teacher,parent" gives names [老师,
					// 家长] and codes [teacher, parent].
					if(userIdentity != null && !"".equals(userIdentity)){
						String[] identityArr = userIdentity.split(",");
						userIdentityNames = new ArrayList<String>();
						userIdentityCode = new ArrayList<String>();
						for(String s : identityArr){
							if(s.equals("teacher")){
								userIdentityNames.add("老师");
								userIdentityCode.add("teacher");
							}else if(s.equals("student")){
								userIdentityNames.add("学生");
								userIdentityCode.add("student");
							}else if(s.equals("parent")){
								userIdentityNames.add("家长");
								userIdentityCode.add("parent");
							}
						}
						// 多个身份时显示身份切换下拉框
						if(userIdentityNames != null && userIdentityNames.size() > 1){
							bannerId.getSpinner().setVisibility(View.VISIBLE);
							bannerId.getSpinnerTitle().setVisibility(View.GONE);
							if(context != null){
								ArrayAdapter<String> adapter =new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,userIdentityNames);  
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
								bannerId.getSpinner().setAdapter(adapter);
								// Restores the position saved by SpinnerSelectedListener; with
								// nothing saved it falls back to the first entry.
								String pos = AccessSSOKeeper.readLocalFileInfo(context, "arg2");
								int postionId = 0;
								if(pos != null && !"".equals(pos)){
									postionId = Integer.parseInt(pos);
								}
								bannerId.getSpinner().setSelection(postionId);
								bannerId.getSpinner().setOnItemSelectedListener(new SpinnerSelectedListener());
							}
						}
						// The checks run in the order admin, expert, parent, teacher, student, and
						// the first match replaces userIdentity with a Chinese label, so later
						// checks no longer match. For example, "parent,student" ends as 家长 and
						// keeps the default picture.
						if(userIdentity.indexOf("admin") > -1){
							userIdentity = "老师";
							if(CommonUtil.isEmpty(userFaceKey)){
								if(gender){
									pers_in_Back.setImageResource(R.drawable.teaman);
								}else{
									pers_in_Back.setImageResource(R.drawable.teawoman);
								}
							}
						}
						if(userIdentity.indexOf("expert") > -1){
							userIdentity = "老师";
							if(CommonUtil.isEmpty(userFaceKey)){
								if(gender){
									pers_in_Back.setImageResource(R.drawable.teaman);
								}else{
									pers_in_Back.setImageResource(R.drawable.teawoman);
								}
							}
						}
						if(userIdentity.indexOf("parent") > -1){
							userIdentity = "家长";
						}
						if(userIdentity.indexOf("teacher") > -1){
							userIdentity = "老师";
							if(CommonUtil.isEmpty(userFaceKey)){
								if(gender){
									pers_in_Back.setImageResource(R.drawable.teaman);
								}else{
									pers_in_Back.setImageResource(R.drawable.teawoman);
								}
							}
						}
						if(userIdentity.indexOf("student") > -1){
							userIdentity = "学生";
							if(CommonUtil.isEmpty(userFaceKey)){
								if(gender){
									pers_in_Back.setImageResource(R.drawable.stuman);
								}else{
									pers_in_Back.setImageResource(R.drawable.stuwoman);
								}
							}
						}
						// A gender sent as the text "null" parses to false above; this shows the
						// unknown-gender picture in place of any default chosen above.
						if("null".equals(jsonObject.getString("gender"))){
							pers_in_Back.setImageResource(R.drawable.unknown_sex);
						}
					}
					String userNameStr = jsonObject.getString("userName");
					String loginNameStr = jsonObject.getString("loginName");
                    				
                    userName.setText(userNameStr);
					userLoginName.setText("（"+loginNameStr+"）");
					userIndentifyInfo.setText(userIdentity);
					// The institution is only shown when the reply has a value, cut to one line
					// with an ellipsis at the end.
					if(StrUtil.hasVal(organization)){
						userInstutution.setText("（"+organization+"）");
						userInstutution.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
						userInstutution.setSingleLine(true);
					}
					
					signature.setText(signatureStr);
					mobilePhone.setText(mobileStr);
					email.setText(emailStr);
                    if(CommonUtil.isNotEmpty(userFaceKey)){
						String userFaceName = jsonObject.getString("userFaceName");
                        // Full path on storage: SD root + androidSuite/userFace/ + key/ + file
                        // name; filePath is the same path without the SD root, for the existence
                        // check.
                        StringBuffer faceDir = new StringBuffer(fileUtils.getSDPATH())
                            .append(strFile).append(userFaceKey).append(File.separator)
                            .append(userFaceName);

                        StringBuffer filePath = new StringBuffer(strFile);
                        filePath.append(userFaceKey);
                        filePath.append(File.separator);
                        filePath.append(userFaceName);
						// If the face key or name would move the path outside the userFace folder,
						// for example through "..", the avatar step is dropped and the page keeps
						// its current picture.
						if(!isInsideDir(new File(fileUtils.getSDPATH() + strFile.toString()),
								new File(faceDir.toString()))){
							return;
						}
						// A cached avatar is shown straight from storage; otherwise it is
						// downloaded only when a file name is known.
						if(fileUtils.isFileExist(filePath.toString())){
							pers_in_Back.setImageURI(Uri.fromFile(new File(faceDir.toString())));
						}else if(CommonUtil.isNotEmpty(userFaceName)){
							// 本地没有头像时从服务器下载
							String serverWebsite = ServerWebsite.getServerWebsite(getActivity());
							StringBuffer text = new StringBuffer(serverWebsite);

							// Download URL is the server site followed by "/blob?key=" and the
							// face key.
							text.append(File.separator).append("blob").append("?").append("key")
								.append("=").append(userFaceKey);

							HttpDownUtil httpDownUtil = new HttpDownUtil();  
							// The download runs on the thread pool; the picture is set on the UI thread.
							ThreadPoolUtils.execute(new Runnable() {
								@Override
								public void run() {
									int save2SDCard = httpDownUtil.save2SDCard(text.toString(),
										strFile.append(userFaceKey).append(File.separator).toString(), userFaceName);
									pers_in_Back.post(new Runnable() {
										@Override
										public void run() {
											// A result of -1 from save2SDCard means the download
											// failed: a toast is shown, and the image URI is still
											// set.
											if(save2SDCard == -1){
												DebugUtil.toast(pers_in_Back.getContext(), "头像加载失败!");
											}
											pers_in_Back.setImageURI(Uri.fromFile(new File(faceDir.toString())));
										}
									});
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch(NullPointerException e){
					DebugUtil.toast(getActivity(), "加载头像失败!");
				}
			}
		}
	}
    
    /**
     * Runs when the user picks an identity: updates both labels and saves the chosen code under
     * "identity" and the position under "arg2", which the detail handler reads back to restore the
     * selection.
     */
    class SpinnerSelectedListener implements OnItemSelectedListener{  
    	  
        @Override  
        public void onItemSelected(AdapterView<?> parent, View view, int pos,  
                long id) {  
        	bannerId.getSpinnerTitle().setText(userIdentityNames.get(pos));
        	userIndentifyInfo.setText(userIdentityNames.get(pos));
        	AccessSSOKeeper.writeLocalFileInfo(context, "identity", userIdentityCode.get(pos));
        	// 记住所选身份的位置
        	AccessSSOKeeper.writeLocalFileInfo(context, "arg2", String.valueOf(pos));
        }  
      
        @Override  
        public void onNothingSelected(AdapterView<?> arg0) {  
              
        }  
    }  
    
    
    private class LogOutHandler extends HttpPostHandler{
    	@Override
    	public void MyHanderMethod(Message msg) {
    	}
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. The base gets a trailing
     * separator, so "/sd/userFace2/x" is not inside "/sd/userFace". Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
    	try {
    		String base = baseDir.getCanonicalPath();
    		String target = file.getCanonicalPath();
    		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    private static String[] PERMISSIONS_STORAGE = {
    		Manifest.permission.READ_EXTERNAL_STORAGE,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    public void backPress() {
    }
}
