/*
 * Builds the bottom tab bar, asks the server which products and version apply to the current user,
 * and swaps the main content area when a tab is tapped. onCreateView inflates the layout, labels
 * each radio button, attaches the shared click listener and posts a productInfo request on a
 * thread pool. The reply reaches bindData through MyHandler. bindData stores the version, shows
 * tabs based on the product list or the version, and opens the page of the first visible tab. The
 * click listener repaints every tab icon from imageMap and replaces the main fragment. The version
 * field links bindData and the listener and stays null until a reply with a version has been
 * bound.
 */
package com.fendario.dafc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendario.dafc.application.MyAppFragment;
import com.fendario.dafc.base.MineFragment;
import com.fendario.dafc.base.WaitToDoFragment;
import com.fendario.dafc.course.CourseFragment;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.dafc.live.LiveFragment;
import com.fendario.dafc.train.TrainFragment;
import com.fendario.dafc.userCenter.ContactFragment;
import com.fendario.dafc.userCenter.HippoFragment;
import com.fendario.dafc.userCenter.MessageFragment;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FooterFragment extends MainFragment {
	/**
	 * Assigned in onCreateView and compared with equals against the children of radioGroup, which
	 * is how both the click listener and bindData tell which tab a child is.
	 */
	private RadioButton course, practice, contact, message, resource, train,application,account_settings,watiToDo,download,live;// 导航栏按钮，方便成员方法调用
	/**
	 * userKey is read once in onCreateView and passed to the web-view pages. version stays null
	 * until bindData reads it from the server reply.
	 */
	private String userKey, version;

	private RadioGroup radioGroup;
	/**
	 * Keys are a tab prefix plus "Bg" for the unselected icon or "Select" for the selected one.
	 * The prefixes must match the lookups in RadioButtonClick and bindData, because a missing key
	 * makes get return null and intValue then throws a NullPointerException.
	 */
	private static Map<String, Integer> imageMap = new HashMap<String, Integer>(); // 存放各按钮的正常和选中状态图片
	static {
		imageMap.put("courseBg", new Integer(R.drawable.course_grey));
		imageMap.put("courseSelect", new Integer(R.drawable.course_blue));

		imageMap.put("practiceBg", new Integer(R.drawable.practice_grey));
		imageMap.put("practiceSelect", new Integer(R.drawable.practice_blue));

		imageMap.put("messageBg", new Integer(R.drawable.message_grey));
		imageMap.put("messageSelect", new Integer(R.drawable.message_blue));

		imageMap.put("contactBg", new Integer(R.drawable.contact_grey));
		imageMap.put("contactSelect", new Integer(R.drawable.contact_blue));

		imageMap.put("resourceBg", new Integer(R.drawable.resource_grey));
		imageMap.put("resourceSelect", new Integer(R.drawable.resource_blue));
		
		imageMap.put("trainBg", new Integer(R.drawable.train_grey));
		imageMap.put("trainSelect", new Integer(R.drawable.train_blue));

		imageMap.put("applicationBg", new Integer(R.drawable.application_grey));
		imageMap.put("applicationSelect", new Integer(R.drawable.application_blue));
		
		imageMap.put("waittodoBg", new Integer(R.drawable.wait_to_do_grey));
		imageMap.put("waittodoSelect", new Integer(R.drawable.wait_to_do_blue));
		
		imageMap.put("downloadBg", new Integer(R.drawable.download_grey));
		imageMap.put("downloadSelect", new Integer(R.drawable.download_blue));
		
		imageMap.put("liveBg", new Integer(R.drawable.download_grey));
		imageMap.put("liveSelect", new Integer(R.drawable.download_blue));		

		imageMap.put("account_settingsBg", new Integer(R.drawable.mine_grey));
		imageMap.put("account_settingsSelect", new Integer(R.drawable.mine_blue));
		
		// A HashMap keeps the last value put for a key, so these two entries replace the live
		// entries above and the live tab uses these images.
		imageMap.put("liveBg", new Integer(R.drawable.zb_grey));
		imageMap.put("liveSelect", new Integer(R.drawable.zb_blue));
	}

	private View view;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The whole footer is hidden in landscape and shown again in portrait. Any other
		// orientation value leaves the visibility as it was.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			view.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			view.setVisibility(View.VISIBLE);
		}
	}

	// 创建视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 将视图与类绑定，指定容器
		view = inflater.inflate(R.layout.activity_footerfragment, container, false);

		// Read before the listeners are attached so that the resource, train and application pages
		// can pass it on.
		this.userKey = this.getCurrentUserKey();

		radioGroup = (RadioGroup) view.findViewById(R.id.main_radio);
		contact = (RadioButton) view.findViewById(R.id.tab_icon_contact);
		application = (RadioButton) view.findViewById(R.id.tab_icon_appliction);
		watiToDo = (RadioButton) view.findViewById(R.id.wait_to_do);
		download = (RadioButton) view.findViewById(R.id.download);
		live = (RadioButton) view.findViewById(R.id.live);
		course = (RadioButton) view.findViewById(R.id.tab_icon_course);
		practice = (RadioButton) view.findViewById(R.id.tab_icon_practice);
		message = (RadioButton) view.findViewById(R.id.tab_icon_message);
		resource = (RadioButton) view.findViewById(R.id.tab_icon_resource);
		train = (RadioButton) view.findViewById(R.id.tab_icon_train);
		account_settings = (RadioButton) view.findViewById(R.id.tab_icon_account_settings);

		// Every button gets its own RadioButtonClick instance. The instances hold no state, so all
		// taps go through the same onClick logic.
		contact.setText("联系人");
		contact.setOnClickListener(new RadioButtonClick());
		resource.setText("资源");
		resource.setOnClickListener(new RadioButtonClick());
		application.setText("应用");
		application.setOnClickListener(new RadioButtonClick());
		watiToDo.setText("待办");
		watiToDo.setOnClickListener(new RadioButtonClick());
		download.setText("离线");
		download.setOnClickListener(new RadioButtonClick());
		live.setText("直播");
		live.setOnClickListener(new RadioButtonClick());
		account_settings.setText("我");
		account_settings.setOnClickListener(new RadioButtonClick());
		train.setText("培训");
		train.setOnClickListener(new RadioButtonClick());
		course.setText("学习");
		String identity = getUserIdentity();
		// Matches any identity that contains "teacher" anywhere, for example "teacher,student". A
		// null identity keeps the default label.
		if(identity != null && identity.indexOf("teacher") != -1) {
			course.setText("教学");
		}
		course.setOnClickListener(new RadioButtonClick());
		practice.setText("实习");
		practice.setOnClickListener(new RadioButtonClick());
		message.setText("消息");
		message.setOnClickListener(new RadioButtonClick());

		// The request is posted and the view is returned at once, so until bindData runs, tab
		// visibility is whatever the layout sets.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", this.getUserIdentity());
		MyHandler myhandler = new MyHandler();
		Runnable runnable = new HttpPostRunnable("android", "productInfo", params, null,
				this.getActivity(), myhandler);
		ThreadPoolUtils.execute(runnable);
		return view;
	}
	// 实现跳转页面
	class RadioButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The cast holds because this listener is attached only to the radio buttons found in
			// onCreateView.
			RadioButton radioButton = (RadioButton) v;
			((MainFrameActivity) getActivity()).getMenu().setIsTouch(true);
			// Icons are repainted only while the fragment is attached, since getResources needs a
			// host. The page replacement further down runs either way.
			if (isAdded()) {
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					RadioButton temp = (RadioButton) radioGroup.getChildAt(i);
					// Every child other than the tapped one gets its grey "Bg" icon, and the
					// tapped one gets its blue "Select" icon. For example, tapping message gives
					// message its messageSelect image and all other tabs their Bg images.
					if (!radioButton.equals(temp)) {
						if (temp.equals(course)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("courseBg").intValue()), null, null);
						} else if (temp.equals(practice)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("practiceBg").intValue()), null, null);
						} else if (temp.equals(contact)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("contactBg").intValue()), null, null);
						} else if (temp.equals(message)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("messageBg").intValue()), null, null);
						} else if (temp.equals(resource)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("resourceBg").intValue()), null, null);
						} else if (temp.equals(train)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("trainBg").intValue()), null, null);
						}else if (temp.equals(application)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("applicationBg").intValue()), null, null);
						}else if (temp.equals(account_settings)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("account_settingsBg").intValue()), null, null);
						}else if (temp.equals(watiToDo)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("waittodoBg").intValue()), null, null);
						}else if (temp.equals(download)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("downloadBg").intValue()), null, null);
						}else if (temp.equals(live)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("liveBg").intValue()), null, null);
						}
					} else {
						if (temp.equals(course)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("courseSelect").intValue()), null, null);
						} else if (temp.equals(practice)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("practiceSelect").intValue()), null, null);
						} else if (temp.equals(contact)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("contactSelect").intValue()), null, null);
						} else if (temp.equals(message)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("messageSelect").intValue()), null, null);
						} else if (temp.equals(resource)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("resourceSelect").intValue()), null, null);
						} else if (temp.equals(train)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("trainSelect").intValue()), null, null);
						}else if (temp.equals(application)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("applicationSelect").intValue()), null, null);
						}else if (temp.equals(account_settings)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("account_settingsSelect").intValue()), null, null);
						}else if (temp.equals(watiToDo)) { 
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("waittodoSelect").intValue()), null, null);
						}else if (temp.equals(download)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("downloadSelect").intValue()), null, null);
						}else if (temp.equals(live)) {
							temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("liveSelect").intValue()), null, null);
						}
					}
				}
			}

			// 选中Button相对应的Fragment
			if (radioButton.equals(course)) {
				// Each tap builds a new page instance, so tapping the current tab again reloads
				// its page.
				replaceFragment(R.id.mainFragment, new CourseFragment());
			} else if (radioButton.equals(practice)) {
				replaceFragment(R.id.mainFragment, new HippoFragment());
			} else if (radioButton.equals(contact)) {
				replaceFragment(R.id.mainFragment, new ContactFragment());
			} else if (radioButton.equals(message)) {
				replaceFragment(R.id.mainFragment, new MessageFragment());
			} else if (radioButton.equals(resource)) {
				// The resource page is a web view whose only parameter is the user key.
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("userKey", userKey);
				replaceMainFragment(new WebViewFragment("androidSkills", "getResourceList", parms, "资源","ResourceFragment"));
			} else if (radioButton.equals(train)) {
				// An empty string counts as no version. Before any reply version is null, so the
				// web list opens. After a reply with "2.4", TrainFragment opens instead.
				if(version != null && !version.equals("")) {
					replaceFragment(R.id.mainFragment, new TrainFragment());
				} else {
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("userKey", userKey);
					replaceMainFragment(new WebViewFragment("androidSkills", "getTrainList", parms, "培训","TrainFragment"));
				}
			} else if (radioButton.equals(application)) {
				// While version is still null, tapping this tab repaints the icons but loads no
				// page.
				if(version != null) {
					// Only the text before the first dot is parsed. "3.1" gives 3 and opens
					// MyAppFragment, while "2.5" gives 2 and opens the web app center.
					int mainVersion = Integer.parseInt(version.split("\\.")[0]);
					if(mainVersion >= 3) {
						replaceFragment(R.id.mainFragment, new MyAppFragment());
					} else {
						Map<String, String> parms = new HashMap<String, String>();
						parms.put("userKey", userKey);
						parms.put("action", "myApplication");
						parms.put("feature", "weChat");
						replaceMainFragment(new WebViewFragment("weChatPublic", "weChatView", parms, "应用中心","ApplictionFragment"));
					}	
				}
			} else if (radioButton.equals(account_settings)) {
				replaceFragment(R.id.mainFragment, new MineFragment());
			}else if (radioButton.equals(watiToDo)) {
				replaceFragment(R.id.mainFragment, new WaitToDoFragment());
			}else if (radioButton.equals(download)) {
				replaceFragment(R.id.mainFragment, new DownloadFragment());
			}else if (radioButton.equals(live)) {
				replaceFragment(R.id.mainFragment, new LiveFragment());
			}
		}

	}

	/**
	 * Turns the productInfo reply into tab visibility and an initial page. A null reply does
	 * nothing.
	 */
	private void bindData(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// Read before the version, so a reply without productInfo throws here and is
				// caught below before the version is stored or any tab changes.
				JSONArray jsonArray = jsonObject.getJSONArray("productInfo");
				if (jsonObject.has("version")) {
					// Kept in the field so that later taps on train and application can branch on
					// it.
					version = jsonObject.getString("version");
				}
				// Expects at least "major.minor". Both parts are parsed as integers. A reply
				// without a version leaves versionArr null.
				String versionArr[] = version == null ? null : version.split("\\.");
				// Uses the older tab set when the reply has no version, or when major <= 2 and
				// minor <= 4. For example, "2.4" and "1.3" take this branch. "2.5", "1.9" and "3.0"
				// take the else branch.
				if (versionArr == null || (Integer.parseInt(versionArr[0]) <= 2 && Integer.parseInt(versionArr[1]) <= 4)) {
					// Visibility is only ever switched on here, never off. A tab therefore shows
					// if any single entry in the array names its product. For example,
					// ["skills","hippo"] shows both course and practice. An empty array shows
					// nothing.
					for (int i = 0; i < jsonArray.length(); i++) {
						String product = jsonArray.getString(i);
						if (product != null && product.equals("skills")) {
							course.setVisibility(View.VISIBLE);
						}
						if (product != null && product.equals("hippo")) {
							practice.setVisibility(View.VISIBLE);
						}
						if (product != null && product.equals("resources")) {
							resource.setVisibility(View.VISIBLE);
						}
						if (product != null && product.equals("oryx")) {
							train.setVisibility(View.VISIBLE);
						}
						// Shown on every pass of the loop, so any non-empty array shows message
						// and contact whatever its entries are. For example, ["other"] shows only
						// these two.
						message.setVisibility(View.VISIBLE);
						contact.setVisibility(View.VISIBLE);
					}
				} else {
					// Reached for versions such as "2.5" or "3.0". Here application and account
					// settings are always shown, and the product list is not consulted.
					application.setVisibility(View.VISIBLE);
					account_settings.setVisibility(View.VISIBLE);
					// Wait-to-do and download appear from major version 3 upward. "3.0" shows them
					// and "2.5" does not.
					if(Integer.parseInt(versionArr[0]) > 2){
						watiToDo.setVisibility(View.VISIBLE);
						download.setVisibility(View.VISIBLE);
					}
					// Live appears when the major version is above 3 or the minor version is above
					// 4. "2.5" and "4.0" show it, but "3.0" does not.
					if (Integer.parseInt(versionArr[0]) > 3 || Integer.parseInt(versionArr[1]) > 4) {
						live.setVisibility(View.VISIBLE);
					}
				}
				// 选中第一个可见的按钮并显示对应页面
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
					if (radioButton.getVisibility() == View.VISIBLE) {
						if (radioButton.equals(course)) {
							if (isAdded()) {
								radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("courseSelect").intValue()), null, null);
							}
							replaceFragment(R.id.mainFragment, new CourseFragment());
						} else if (radioButton.equals(practice)) {
							if (isAdded()) {
								radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("practiceSelect").intValue()), null, null);
							}
							replaceFragment(R.id.mainFragment, new HippoFragment());
						} else if (radioButton.equals(contact)) {
							if (isAdded()) {
								radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("contactSelect").intValue()), null, null);
							}
							replaceFragment(R.id.mainFragment, new ContactFragment());
						} else if (radioButton.equals(message)) {
							if (isAdded()) {
								radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("messageSelect").intValue()), null, null);
							}
							replaceFragment(R.id.mainFragment, new MessageFragment());
						} else if (radioButton.equals(application)) {
							if (isAdded()) {
								radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("applicationSelect").intValue()), null, null);
							}
							// Makes the same MyAppFragment or web-view choice as the click
							// listener, using the major version parsed above.
							if(Integer.parseInt(versionArr[0]) >= 3) {
								replaceFragment(R.id.mainFragment, new MyAppFragment());
							} else {
								Map<String, String> parms = new HashMap<String, String>();
								parms.put("userKey", userKey);
								parms.put("action", "myApplication");
								parms.put("feature", "weChat");
								replaceMainFragment(new WebViewFragment("weChatPublic", "weChatView", parms, "应用中心","ApplictionFragment"));
							}
						}else if (radioButton.equals(watiToDo)) {
							if (isAdded()) {
								radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("waittodoSelect").intValue()), null, null);
							}
							replaceFragment(R.id.mainFragment, new WaitToDoFragment());
						}else if (radioButton.equals(download)) {
							if (isAdded()) {
								radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("downloadSelect").intValue()), null, null);
							}
							replaceFragment(R.id.mainFragment, new DownloadFragment());
						}else if(radioButton.equals(live)) {
							if (isAdded()) {
								radioButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(imageMap.get("liveSelect").intValue()), null, null);
							}
							replaceFragment(R.id.mainFragment, new LiveFragment());
						}
						// Stops after the first visible child, so at most one page is loaded per
						// reply.
						break;
					}
				}
			} catch (JSONException e) {
				// Parse errors are only printed. Any visibility changes made before the error
				// remain in effect.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Connects the HTTP request to this fragment. The reply object is cast to JSONObject and
	 * handed to bindData, which ignores a null value.
	 */
	private class MyHandler extends HttpPostHandler {
		@Override
		public void MyHanderMethod(Message message) {
			JSONObject rootJson = (JSONObject) message.obj;
			bindData(rootJson);
		}
	};

	@Override
	public void backPress() {
		// Back presses only write a log line. No page or tab changes.
		Log.i("footer","asdfasf");
	}
}
