/*
 * Builds a screen listing the user's applications, with an advert carousel above the list and a QR
 * scanner behind the banner's save button. onActivityCreated sets up the image loader and banner
 * buttons, then sends two background posts through ThreadPoolUtils. AdvertHandler adds a carousel
 * header from "adverArr", and MenuHandler turns "menuList" into AppMenu objects for
 * ListViewAdapter. Each row either shows a status message, a list of pre-practice tests, or a grid
 * from GridViewAdapter whose cells open AppWebView with a URL built from the custom server website
 * and the current user key. Scan results come back through onActivityResult with request code 111.
 */
package com.fendario.dafc.application;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.common.AuthImageDownloader;
import com.fendario.config.ADInfo;
import com.fendario.config.ImageCycleView;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.dafc.hippo.sdk.data.TestBean;
import com.fendario.util.CommonUtil;
import com.fendario.util.FlowViewGroup;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields are shared between the lifecycle methods, the two response handlers and the
 * adapters; customWebsite in particular is re-read from ServerWebsite just before each use rather
 * than cached once.
 */
public class MyAppFragment extends MainFragment {
	
	/**
	 * Comma separated value read from local storage; only its first element is sent to the server
	 * as the "identity" parameter.
	 */
	private String identity;
	private ListView myListView;
	private ImageCycleView mAdView;
	private Context context;
	/**
	 * Filled by MenuHandler and passed by reference to ListViewAdapter, so the adapter reads this
	 * same list.
	 */
	private List<AppMenu> appMenuList = new ArrayList<AppMenu>();//需要显示的列表项
	/**
	 * One list for the whole fragment: every AppMenu gets this same reference, so tests parsed
	 * from any "-3" menu are visible through every menu's getTestBeanList().
	 */
	private List<TestBean> testBeanList = new ArrayList<TestBean>();
	/**
	 * Carousel entries appended by AdvertHandler, one per advert with a non-empty imageKey.
	 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
	private String customWebsite;
	private String userKey;
	private BannerWidget bannerWidget;

	public MyAppFragment() {
		resourceId = R.layout.activity_myapplication;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		/**
		 * 设置本界面需要使用的标题按钮
		 */
		context = this.getActivity();
		// 初始化图片加载工具包
		initImageLoader();
		bannerWidget = (BannerWidget) findViewById(R.id.bannerWidgetId);
		// The image button calls backPress, which is empty in this class, so tapping it does
		// nothing here.
		bannerWidget.getImageId().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPress();
			}
		});
		// The save button starts a scan. Without camera permission it only requests it with
		// request code 1 and returns, so the scan opens on a later tap once permission has been
		// granted.
		bannerWidget.getSave().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(getActivity(),
							new String[]{Manifest.permission.CAMERA},
							1);
				}else {
					Intent intent = new Intent(MainFragment.getActivityContext(),
							CaptureActivity.class);
					// Request code 111 is shared with every AppWebView launch in this class, so
					// their results also enter the 111 branch of onActivityResult, where missing
					// data or extras return early.
					startActivityForResult(intent, 111);
				}
			}
		});
		myListView = (ListView)findViewById(R.id.myListView);
		
		//获取通告列表
		AdvertHandler advertHandler = new AdvertHandler();
		// Advert request sent with no parameters; AdvertHandler receives the parsed JSON and
		// builds the carousel.
		ThreadPoolUtils.execute(new HttpPostRunnable("weChat","nativeAdvertising",null,null,this.getActivity(), advertHandler));

		
		userKey = getCurrentUserKey();
		
		Map<String, Object> params = new HashMap<String, Object>();//获取我的应用界面元素参数
		params.put("userKey", userKey);
		// Falls back to the "userIdentity" key when "identity" is missing or empty; if both are
		// empty no identity parameter is sent.
		identity = AccessSSOKeeper.readLocalFileInfo(context, "identity");
		if(identity==null||"".equals(identity)){
			identity = AccessSSOKeeper.readLocalFileInfo(context, "userIdentity");
		}
		if(identity!=null&&!"".equals(identity)){
			// Only the first comma separated part is used; "admin" and "expert" are both reported
			// as "teacher". For example "expert,x" sends "teacher" and "student" sends "student".
			String[] str = identity.split(",");
			if("admin".equals(str[0])||"expert".equals(str[0])){
				params.put("identity", "teacher");
			}else{
				params.put("identity", str[0]);
			}
		}
		MenuHandler menuHandler = new MenuHandler();
		// Menu request; MenuHandler parses "menuList" and attaches the list adapter once it
		// arrives.
		ThreadPoolUtils.execute(new HttpPostRunnable("weChat","myNativeApplication",params,null,this.getActivity(), menuHandler));
		
		ZXingLibrary.initDisplayOpinion(getActivity());
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Clicks on adverts are ignored; images are drawn by the ImageLoader singleton, which
	 * initImageLoader must have configured before the carousel shows anything.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader加载图片
		}
	};

	@Override
	public void backPress() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果（在界面上显示）
		if (requestCode == 111) {
            // Returning from AppWebView with no data also lands here because it uses the same
            // request code.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                String result = bundle.getString(CodeUtils.RESULT_STRING);
                if(result != null){
                	// flag stays true only while result is still a URL worth opening; once false,
                	// a failure toast is shown instead.
                	Boolean flag = true;
                	customWebsite = ServerWebsite
        					.getCustomServerWebsite(getApplicationContext());
                	if(!(result.startsWith(customWebsite))){//如果不是教学平台地址，则如果含有"http://"，截取"/andriod"开始拼接与教学平台同样的地址；如果仅含有数字，则认定是选课ID，直接进入选课
                		int a = result.indexOf("http://");
                		if( a > -1){
                			int b = result.indexOf("/android");
                			if(b > 0){
	                			String str2=result.substring(b);
	                			result = customWebsite + str2;
                			}
                		}else{
                			// A purely numeric scan is rejected here and ends in the failure
                			// toast.
                			boolean bool = CommonUtil.isNumeric(result);
                			if(bool){
                				result = null;
                				flag = false;
                			}else{
                				result = customWebsite + result;
                			}
                		}
                	}
                	// Final gate: whatever URL was built must have the same host, scheme and port
                	// as the configured site, otherwise it is dropped.
                	if(flag && !isSameSite(result, customWebsite)){
                		result = null;
                		flag = false;
                	}
                	if(flag){//拼接好链接后，进入链接地址
	                	// Appends the user key and the location values from MainFrameActivity's
	                	// static getters with "&" as they are, then opens the page in AppWebView
	                	// under request code 111.
	                	result += "&userKey=" + this.getCurrentUserKey()
	    						+ "&latitude=" + MainFrameActivity.getLatitude()
	    						+ "&longitude=" + MainFrameActivity.getLongitude()
	    						+ "&address=" + MainFrameActivity.getAddress();
	                	Intent intent = new Intent(context, AppWebView.class);
	                	intent.putExtra("webUrl", result);
	            		this.startActivityForResult(intent,111);
                	}else{
                		Toast.makeText(WebViewFragment.getActivityContext(), "解析失败,请稍后重试!",
        						Toast.LENGTH_LONG).show();
                	}
                }
            }else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                Toast.makeText(WebViewFragment.getActivityContext(), "解析二维码失败", Toast.LENGTH_LONG).show();
            }
        }
	}

	/**
	 * Compares host and scheme case-insensitively and port exactly. Uri.getPort returns -1 when no
	 * port is written, so an explicit default port such as ":443" does not match an address
	 * without one. A null argument, or a base with no host or scheme, gives false.
	 */
	static boolean isSameSite(String url, String base) {
		if (url == null || base == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri site = Uri.parse(base);
		return site.getHost() != null
				&& site.getHost().equalsIgnoreCase(target.getHost())
				&& site.getScheme() != null
				&& site.getScheme().equalsIgnoreCase(target.getScheme())
				&& site.getPort() == target.getPort();
	}

	// 界面可见时恢复广告轮播
	@Override
	public void onResume() {
		super.onResume();
		// mAdView stays null until AdvertHandler has parsed a non-empty advert array, so a resume
		// before that response does nothing.
		if (mAdView != null) {
			mAdView.startImageCycle();
		}
	}

	// 界面不可见时暂停广告轮播
	@Override
	public void onPause() {
		super.onPause();
		if (mAdView != null) {
			// Pauses the carousel cycle while the fragment is not visible.
			mAdView.pushImageCycle();
		}
	}
	
	//获得通告信息
	private class AdvertHandler extends HttpPostHandler{

		@Override
		public void MyHanderMethod(Message msg) {
			// msg.obj is expected to be the parsed JSON response; null or an empty object leaves
			// the screen without a carousel.
			JSONObject result = (JSONObject) msg.obj;
			if(result!=null&&result.length()>0){
				try {
					// getJSONArray throws when "adverArr" is absent; the catch below then skips
					// the carousel entirely.
					JSONArray jArr = result.getJSONArray("adverArr");
					if( jArr != null  && jArr.length() > 0){
						for(int i = 0; i< jArr.length(); i++){
							JSONObject jObj = jArr.getJSONObject(i);
							ADInfo info = new ADInfo();
							// Adverts with an empty imageKey are skipped, but the content label
							// keeps the original index i, so labels can have gaps. Each image URL
							// is the custom site plus "/blob?key=" and the key.
							if(jObj.getString("imageKey")!=null&&!"".equals(jObj.getString("imageKey"))){
								customWebsite = ServerWebsite
										.getCustomServerWebsite(context);
								info.setUrl(new StringBuffer(customWebsite).append("/blob?key=").append(jObj.getString("imageKey")).append("&protocolcheck=true").toString());
								info.setContent("top-->" + i);
								infos.add(info);
							}
						}
						
						
						// The header is added whenever the array is non-empty, even if every entry
						// was skipped and infos is empty.
						View headerView = View.inflate(MainFragment.getActivityContext(),
								R.layout.header_banner, null);
						myListView.addHeaderView(headerView);
						// Assigning mAdView here is what lets onResume and onPause control the
						// cycle from now on.
						mAdView = (ImageCycleView) findViewById(R.id.ad_view);
						mAdView.setImageResources(infos,mAdCycleViewListener);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	

	// 获取我的应用菜单列表
	private class MenuHandler extends HttpPostHandler {

		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject result = (JSONObject) msg.obj;
			if (result != null && result.length() > 0) {
				try {
					JSONArray jArr = result.getJSONArray("menuList");
					if (jArr != null && jArr.length() > 0) {
						for (int i = 0; i < jArr.length(); i++) {
							JSONObject jObj = jArr.getJSONObject(i);
							AppMenu appMenu = new AppMenu();
							appMenu.setTitle(jObj.getString("title"));
							// "" (no "result" key) and "success" both mean a normal menu whose
							// items go into the grid; any other value marks a status row.
							String resultValue = "";
							if(jObj.has("result")){
							    resultValue = jObj.getString("result");
							}
							if (!"".equals(resultValue)&& !"success".equals(resultValue)){
								// "0" also reaches this block but matches none of the inner cases,
								// so only title and result are kept and the adapter shows the "not
								// applied" message.
								if("-1".equals(resultValue)||"-2".equals(resultValue)){//实习安排未开始或者未通过
									appMenu.setPracticePost(jObj.getString("practicePost"));
								}else if("-3".equals(resultValue)){//当做实习前考核
									// The test entries use their own "key" and "title", while
									// practiceActivityKey comes from the enclosing menu object, so
									// all tests in one menu share it.
									JSONArray jArr1 = jObj.getJSONArray("testList");
									if(jArr1!=null&&jArr1.length()>0){
										for( int i1 = 0; i1 < jArr1.length(); i1++){
											JSONObject jObj1 = jArr1.getJSONObject(i1);
											TestBean testBean = new TestBean();
											testBean.setTestKey(jObj1.get("key").toString());
											testBean.setTitle((jObj1.get("title").toString()));
											if(jObj.has("practiceActivityKey")){
											    testBean.setPracticeActivityKey(jObj.getString("practiceActivityKey"));
											}
											testBeanList.add(testBean);
										}
									}
								}
							} 
							else{
								// A normal menu must carry a "menu" array; if it is missing the
								// JSONException ends the whole loop and no adapter is set.
								JSONArray jArr2 = jObj.getJSONArray("menu");
								if (jArr2 != null && jArr2.length() > 0) {
									List<AppMenuItem> appMenuItemList = new ArrayList<AppMenuItem>();
									for (int y = 0; y < jArr2.length(); y++) {
										JSONObject jObj2 = jArr2.getJSONObject(y);
										AppMenuItem appMenuItem = new AppMenuItem();
										appMenuItem.setTitle(jObj2.getString("title"));
										appMenuItem.setAction(jObj2.getString("action"));
										appMenuItem.setFeature(jObj2.getString("feature"));
										appMenuItem.setIcon(jObj2.getString("icon"));
										appMenuItem.setKey(jObj2.getString("key"));
										// Only a positive numeric tip is stored as the count, so
										// "3" shows a badge of 3 while "0" leaves the count unset
										// and the badge hidden.
										if(jObj2.getString("tip")!=null && !"".equals(jObj2.getString("tip"))){
											if(Integer.parseInt(jObj2.getString("tip"))>0){
												appMenuItem.setCount(jObj2.getString("tip"));
											}
										}
										if(jObj2.has("type")){
											appMenuItem.setLogType(jObj2.getString("type"));
										}
										
										// practiceKey and quotaItemTypeKey are read from the
										// parent menu, so every item in this menu carries the same
										// values.
										if(jObj.has("practiceKey")){
											appMenuItem.setPracticeKey(jObj.getString("practiceKey"));
										}
										if(jObj.has("quotaItemTypeKey")){
											appMenuItem.setQuotaItemTypeKey(jObj.getString("quotaItemTypeKey"));
										}
										appMenuItemList.add(appMenuItem);
									}
									appMenu.setAppMenuItemList(appMenuItemList);
								}
							}
							appMenu.setTestBeanList(testBeanList);
							
							appMenu.setResult(resultValue);
							
							appMenuList.add(appMenu);
						}
						// A new adapter is set on each response, reading the shared appMenuList.
						myListView.setAdapter(new ListViewAdapter(context, appMenuList));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Picks one of five row layouts from each menu's result value: "-1", "-2", "0", "-3", or
	 * anything else, which shows the item grid.
	 */
	class ListViewAdapter extends BaseAdapter {
		private List<AppMenu> appMenuList = new ArrayList<AppMenu>();
		private LayoutInflater mInflater;
		private Context context;

		public ListViewAdapter(Context context, List<AppMenu> appMenuList) {
			this.appMenuList = appMenuList;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return appMenuList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh holder is created on every call but is replaced by the tagged one when a row
			// is recycled.
			MyListView holder = new MyListView();

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listvew_application,
						null);
				holder.textView = (TextView) convertView.findViewById(R.id.listAppTitle);
				holder.practicePost = (TextView) convertView.findViewById(R.id.practicePost);
				holder.serverPost = (TextView) convertView.findViewById(R.id.serverPost);
				holder.myGridView  = (NoScrollGridView)convertView.findViewById(R.id.myGridView);
				holder.testsLinear = (FlowViewGroup)convertView.findViewById(R.id.tests);
				
				convertView.setTag(holder);
			} else {
				holder = (MyListView) convertView.getTag();
			}
			holder.textView.setText(appMenuList.get(position).getTitle());
			// testsLinear and serverPost are hidden first, so a recycled row shows them only when
			// its own "-3" or "0" branch does.
			holder.testsLinear.setVisibility(View.GONE);
			holder.serverPost.setVisibility(View.GONE);
			// The "-1" and "-2" rows show the applied post name with a waiting message and hide
			// the grid.
			if("-1".equals(appMenuList.get(position).getResult())){
				holder.practicePost.setText("你所申请的岗位："+appMenuList.get(position).getPracticePost()+"尚未开始，请等待。");
				holder.practicePost.setVisibility(View.VISIBLE);
				holder.myGridView.setVisibility(View.GONE);
			}else if("-2".equals(appMenuList.get(position).getResult())){			
				holder.practicePost.setText("你所申请的岗位："+appMenuList.get(position).getPracticePost()+"尚未通过，请等待。");
				holder.practicePost.setVisibility(View.VISIBLE);
				holder.myGridView.setVisibility(View.GONE);
			}else if("0".equals(appMenuList.get(position).getResult())){
				holder.practicePost.setText("你还没有申请实习。");
				holder.practicePost.setVisibility(View.VISIBLE);
				holder.serverPost.setVisibility(View.VISIBLE);
				holder.myGridView.setVisibility(View.GONE);
				// The listener is attached again on every bind; it opens the post list page for
				// the current user key.
				holder.serverPost.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customWebsite = ServerWebsite.getCustomServerWebsite(getApplicationContext());
						Intent intent = new Intent(context, AppWebView.class);
                    	intent.putExtra("webUrl", new StringBuffer(customWebsite).append("/androidHippo/viewPostList.do?userKey=").append(getCurrentUserKey()).toString());
                		startActivityForResult(intent,111);
					}
				});
			}else if("-3".equals(appMenuList.get(position).getResult())){
				holder.practicePost.setText("请选择岗前考核");
				holder.practicePost.setVisibility(View.VISIBLE);
				holder.testsLinear.setVisibility(View.VISIBLE);
				holder.myGridView.setVisibility(View.GONE);
				List<TestBean> testBeans = appMenuList.get(position).getTestBeanList();
				
				// Tests are added only while the FlowViewGroup is empty, so a recycled row that
				// already holds test views keeps them rather than adding duplicates.
				if(holder.testsLinear.getChildCount()==0){
					if(testBeans!=null&&!testBeans.isEmpty()){
						for(int i = 0; i < testBeans.size(); i++){
							TextView tv = new TextView(context);//动态生成控件  
			                tv.setText(testBeans.get(i).getTitle());  
			                tv.setPadding(50, 0, 0, 0);
							tv.setTextSize(17);
							// getResources needs the fragment to be attached; when it is not, the
							// text keeps its default color.
							if(MyAppFragment.this.isAdded()){
								tv.setTextColor(MyAppFragment.this.getResources().getColor(R.color.banner_title_bg));// 颜色
							}							
							tv.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		            		params.setMargins(0, 0, 0, 30);  
			                tv.setLayoutParams(params);  
			                // Copied into final locals so each click listener keeps the key of its
			                // own test.
			                final String testKey = testBeans.get(i).getTestKey();
			                final String practiceActivityKey = testBeans.get(i).getPracticeActivityKey();
			                tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									customWebsite = ServerWebsite.getCustomServerWebsite(getApplicationContext());
									Intent intent = new Intent(context, AppWebView.class);
									intent.putExtra("webUrl", new StringBuffer(customWebsite).append("/androidHippo/begin.do?userKey=").append(getCurrentUserKey()).append("&testKey=").append(testKey).append("&practiceActivityKey=").append(practiceActivityKey).append("&comfrom=app").toString());
			                		startActivityForResult(intent,111);
								}
			                });
							holder.testsLinear.addView(tv); 
						}
					}
				}
				
			}else{
				// Covers "" and "success" as well as any unrecognised result value, and shows the
				// grid built from the menu's item list.
				holder.testsLinear.setVisibility(View.GONE);
				holder.practicePost.setVisibility(View.GONE);
				holder.serverPost.setVisibility(View.GONE);
				holder.myGridView.setVisibility(View.VISIBLE);
				GridViewAdapter adapter = new GridViewAdapter(context,
						appMenuList.get(position).getAppMenuItemList());
				holder.myGridView.setAdapter(adapter);
			}
			
			return convertView;
		}
	}
	
	/**
	 * View holder for a list row, stored as the row view's tag.
	 */
	class MyListView {  
		TextView textView;
		TextView practicePost;
		NoScrollGridView myGridView;
		TextView  serverPost;
		FlowViewGroup testsLinear;
	} 

	// 将gridview提出做单独Adapter
	class GridViewAdapter extends BaseAdapter {
		private List<AppMenuItem> appMenuItemList = new ArrayList<AppMenuItem>();
		private LayoutInflater mInflater;
		private Context context;

		public GridViewAdapter(Context context, List<AppMenuItem> appMenuItemList) {
			this.appMenuItemList = appMenuItemList;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return appMenuItemList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MenuGridView holder;
			if (convertView == null) {
				holder = new MenuGridView();
				convertView = mInflater.inflate(R.layout.gridview_menu, null);
				holder.imageView = (SmartImageView) convertView
						.findViewById(R.id.appGridImage);
				holder.textView = (TextView) convertView.findViewById(R.id.appGridTitle);
				holder.imageNum = (TextView) convertView.findViewById(R.id.imageNum);
				convertView.setTag(holder);
			} else {
				holder = (MenuGridView) convertView.getTag();
			}
			holder.textView.setText(appMenuItemList.get(position).getTitle());
			// The badge is shown when a count exists and hidden otherwise, also on a recycled cell.
			if(appMenuItemList.get(position).getCount()!=null){
				holder.imageNum.setText(appMenuItemList.get(position).getCount());
				holder.imageNum.setVisibility(View.VISIBLE);
			}else{
				holder.imageNum.setVisibility(View.GONE);
			}
			
			// The icon comes from getServerWebsite, not the custom site: site, File.separator, a
			// fixed image directory, then the icon name.
			String webSite = ServerWebsite.getServerWebsite(MyAppFragment.this.getActivity());
			
			StringBuffer imageUrl = new StringBuffer(webSite).append(File.separator)
					.append("mobile/img/20160531/").append(appMenuItemList.get(position).getIcon());				
			holder.imageView.setImageUrl(imageUrl.toString());
			
			// Builds the page URL as custom site + "/" + feature + "/" + action + ".do?userKey=" +
			// key, then adds practiceKey, logType and quotaItemTypeKey only when non-empty. For
			// example feature "f", action "a" and type "t" give site/f/a.do?userKey=K&logType=t.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customWebsite = ServerWebsite.getCustomServerWebsite(getApplicationContext());
					Intent intent = new Intent(context, AppWebView.class);
					StringBuffer webUrl = new StringBuffer(customWebsite);
					webUrl.append("/").append(appMenuItemList.get(position).getFeature()).append("/").
					append(appMenuItemList.get(position).getAction()).append(".do?userKey=").
					append(getCurrentUserKey());
					if(appMenuItemList.get(position).getPracticeKey()!=null && !"".equals(appMenuItemList.get(position).getPracticeKey())){
						webUrl.append("&practiceKey=").append(appMenuItemList.get(position).getPracticeKey());
					}
					if(appMenuItemList.get(position).getLogType()!=null && !"".equals(appMenuItemList.get(position).getLogType())){
						webUrl.append("&logType=").append(appMenuItemList.get(position).getLogType());
					}
					
					if(appMenuItemList.get(position).getQuotaItemTypeKey()!=null && !"".equals(appMenuItemList.get(position).getQuotaItemTypeKey())){
						webUrl.append("&quotaItemTypeKey=").append(appMenuItemList.get(position).getQuotaItemTypeKey());
					}
					intent.putExtra("webUrl", webUrl.toString());
					startActivityForResult(intent,111);
				}
			});

			return convertView;
		}
	}

	/**
	 * View holder for a grid cell, stored as the cell view's tag.
	 */
	class MenuGridView {
		SmartImageView imageView;
		TextView textView;
		TextView imageNum;
	}

	/**
	 * Image downloader that sets keep-alive, a Chinese Accept-Language and a wildcard Accept
	 * header on every connection it creates.
	 */
	class ImageLoaderWithHeader extends BaseImageDownloader {

		public ImageLoaderWithHeader(Context context) {
			super(context);
		}

		@Override
		protected HttpURLConnection createConnection(String url, Object extra)
				throws IOException {
			HttpURLConnection conn = super.createConnection(url, extra);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Accept-Language", "zh-Hans-CN,zh-Hans;q=0.8");
			conn.setRequestProperty("Accept", "*/*");
			return conn;
		}
	}
	
	//初始化ImageLoader
    private void initImageLoader() {
    	
        // UIL
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.icon_stub)             // 加载中...图片
            .showImageForEmptyUri(R.drawable.icon_empty)     // url为空时显示的图片
            .showImageOnFail(R.drawable.icon_error)          // 显示失败时的问号图片
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

        // LIFO processing loads the most recently requested images first; the downloader set here
        // is AuthImageDownloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
            .defaultDisplayImageOptions(defaultOptions)    // 使用以上优化
            .threadPriority(Thread.NORM_PRIORITY - 2)      // 线程优先级
            .denyCacheImageMultipleSizesInMemory()         // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
            .imageDownloader(new AuthImageDownloader(this.getActivity()))
            .discCacheFileNameGenerator(new Md5FileNameGenerator()) // 使用Md5生成文件名 
            .tasksProcessingOrder(QueueProcessingType.LIFO)//LIFO(后进先出) 
            .build();

        // Configures the global ImageLoader singleton that the carousel's displayImage call
        // depends on.
        ImageLoader.getInstance().init(config);
    }
}
