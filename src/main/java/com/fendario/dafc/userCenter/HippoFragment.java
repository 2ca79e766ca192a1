/*
 * Drives the product's home screen. When the activity is created, it sends three background POST
 * requests through the thread pool. Their handlers fill a grid of menu buttons, a flipping strip
 * of announcements and a flipping advert banner. Home data passes through handleData, which for a
 * parent builds per-child lists and a child spinner; bindData then turns the chosen menu keys into
 * grid items via handleMenu and the application's menu map. The shared fields userKey and
 * practiceKey are read by the grid and spinner listeners and are swapped when a parent picks
 * another child.
 */
package com.fendario.dafc.userCenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.common.Menu;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.HippoButton;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.MyApplication;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;
import com.fendario.dafc.hippo.MainFrameActivity;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HippoFragment extends MainFragment{
	private Context context;

	private ViewFlipper publishList;
	private LinearLayout noPracticeLayout;

	private TextView noPracticeTips;
	private GridView scheduleGridView;
	private BannerWidget myBanner;
	private ImageView schoolLogo;
	private ViewFlipper myImageFlipper;//广告滚动的布局
	MainFrameActivity.MyTouchListener myTouchListener ;
	/**
	 * X coordinate of the last ACTION_DOWN, kept between touch events so ACTION_UP can compare
	 * against it to pick the swipe direction.
	 */
	private float startX;

	/**
	 * Starts as the signed-in user's key. For a parent it is replaced by the selected child's key,
	 * and grid and post clicks send whatever it holds at click time.
	 */
	private String userKey ;
	/**
	 * Set from the home response or from the selected child, and sent as practiceKey when a grid
	 * button opens its page.
	 */
	private String practiceKey = "";//实习流程主键
	private String logType = "";//要记录日志的类型
	private String product = "hippo";

	/**
	 * These three lists, together with childMenu, are appended in step by handleData, so index i
	 * in each describes the child at spinner position i.
	 */
	private List<String> userNames = new ArrayList<String>();//孩童名字集合
	private List<String> practiceKeys = new ArrayList<String>();//孩童实习流程主键集合
	private List<String> userKeys = new ArrayList<String>();//用户主键的集合
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Menu definitions keyed by identity prefix plus menu key, for example "student_" followed by
	 * the key.
	 */
	private Map<String,Menu> hippo_menuMap;

	/**
	 * Reads the menu map from the application object before delegating, so it is set before
	 * onActivityCreated sends the request whose reply reaches handleMenu.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hippo_menuMap = ((MyApplication)getActivity().getApplication()).getHippo_menuMap();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	private List<JSONArray> childMenu = new ArrayList<JSONArray>();
	
	/**
	 * Only records the home layout id in the base class's resourceId; nothing is inflated here.
	 */
	public HippoFragment () {
		super.resourceId = R.layout.activity_hippohome;
	}
	/**
	 * Ends the whole process with System.exit instead of returning to a previous screen.
	 */
	@Override
	public void backPress() {
		System.exit(-1);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();
		// context and myImageFlipper are assigned in onActivityCreated, so this must run after
		// that; the default banner image is added only while the flipper holds no image.
		if(myImageFlipper.getChildCount() == 0){
			ImageView view = new ImageView(context);
			view.setImageResource(R.drawable.banner_mainpage);
			myImageFlipper.addView(view);
		}

		publishList.setAutoStart(true);
		publishList.setInAnimation(context, R.anim.in_leftright);
		publishList.setOutAnimation(context, R.anim.out_leftright);

		myImageFlipper.setInAnimation(context, R.anim.in_leftright);
		myImageFlipper.setOutAnimation(context, R.anim.out_leftright);
		myImageFlipper.startFlipping();
		publishList.startFlipping();
	}

	/**
	 * Unregisters the swipe listener so the activity stops forwarding touches to this fragment's
	 * banner once its views are torn down.
	 */
	@Override
	public void onDestroyView() {
		((MainFrameActivity)getActivity()).unRegisterMyTouchListener(myTouchListener);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Holds a parent's full child map, keyed "0", "1" and so on, so the spinner listener can
	 * re-read a child's result, postName and counts after a selection.
	 */
	private JSONObject childJson = new JSONObject();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		noPracticeTips=(TextView) this.findViewById(R.id.noPracticeTips);
		seekPost = (TextView) this.findViewById(R.id.seekPost);
		scheduleGridView = (GridView) this.findViewById(R.id.scheduleGridView);
		noPracticeLayout = (LinearLayout) this.findViewById(R.id.noPractice);
		
		myBanner = (BannerWidget) this.findViewById(R.id.bannerWidgetId);
		myImageFlipper = (ViewFlipper) this.findViewById(R.id.myImageFlipper);
		
		// Starts the advert banner at a 5000 ms interval. The auto-start check only calls
		// startFlipping again when the flipper is set to auto-start and is not already running.
		myImageFlipper.startFlipping();
		myImageFlipper.setFlipInterval(5000);
		if(myImageFlipper.isAutoStart()&&!myImageFlipper.isFlipping()){
			myImageFlipper.startFlipping();
		}
		// Receives touches forwarded by the host activity. ACTION_DOWN records x; ACTION_UP with y
		// below 610 stops auto-flipping and steps the banner by swipe direction. For example, down
		// at x=100 and up at x=300, y=400 shows the next image with left-to-right animations,
		// while equal x values change nothing.
		myTouchListener = new MainFrameActivity.MyTouchListener() {
			@Override
			public void onTouchEvent(MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						float endX = event.getX();
						float endY = event.getY();
						if(endY<610){
							myImageFlipper.stopFlipping();
							if (endX > startX) {//往右滑动
								myImageFlipper.setInAnimation(context, R.anim.in_leftright);
								myImageFlipper.setOutAnimation(context, R.anim.out_leftright);
								myImageFlipper.showNext();
							} else if (endX < startX) {
								myImageFlipper.setInAnimation(context, R.anim.in_rightleft);
								myImageFlipper.setOutAnimation(context, R.anim.out_rightleft);
								myImageFlipper.showPrevious();
							}
						}
						break;
				}
			}
		};
		((MainFrameActivity)getActivity()).registerMyTouchListener(myTouchListener);
		
		setImageHeight(schoolLogo, 720.0,291.0);//设置学校logo的宽高
		
		//点击图片图标出现菜单
		myBanner.getImageId().setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// 实现侧滑效果
				((MainFrameActivity)HippoFragment.this.getActivity()).getMenu().toggle();
			}
		});
		
		//公告滚动布局
		publishList=(ViewFlipper) HippoFragment.this.findViewById(R.id.publishList);
		// A drawable alpha of 80 out of 255 leaves the announcement strip's background mostly
		// transparent.
		publishList.getBackground().setAlpha(80);
		publishList.setFlipInterval(3000);
		publishList.startFlipping();

		// userKey and context are set before the requests below are queued, because their handlers
		// read both.
		userKey = getCurrentUserKey();//当前用户的主键,
		context = this.getActivity();

		String identity = getUserIdentity();
		Map<String, Object> myData = new HashMap<String, Object>();
		myData.put("userKey", userKey);
		myData.put("identity", identity);
		// The home request's reply reaches bindData through MyHandler.
		MyHandler mHandler = new MyHandler();
		ThreadPoolUtils.execute(new HttpPostRunnable("androidHippo", "hippoHome", myData,
					null,HippoFragment.this.getActivity(), mHandler));

		Map<String, Object> data= new HashMap<String, Object>();
		data.put("userKey", userKey);
		data.put("identity", identity);
		data.put("product", product);
		// Announcements are requested for this product, and the reply goes to handlePublishData.
		PublishHandler mPublishHandler = new PublishHandler();
		ThreadPoolUtils.execute(new HttpPostRunnable("android",
				"annouceList", data, null,HippoFragment.this.getActivity(),mPublishHandler));

		Map<String,Object> advertData = new HashMap<String, Object>();
		advertData.put("productType","hippo");
		// Sends top=5 with the product type; the reply goes to AdvertHandler, which replaces the
		// banner images.
		advertData.put("top",5);
		AdvertHandler advertHandler = new AdvertHandler();
		ThreadPoolUtils.execute(new HttpPostRunnable("androidAdvert",
				"getAdvertList", advertData, null, HippoFragment.this.getActivity(), advertHandler));
		super.onActivityCreated(savedInstanceState);
	}
    
	
    /**
     * 关于数据绑定
     * 处理前面JSONObject类型的childJson
     * 
     */
    private JSONObject handleData(JSONObject childJson){
    	// Teachers and students get the response back unchanged, with the child spinner hidden. A
    	// parent's response is a map of children keyed by position, and child "0" is returned for
    	// the first binding. Any other identity yields an empty object, which bindData shows as
    	// the no-practice layout with no tip.
    	JSONObject js = new JSONObject();
		//用户身份,学生/教师/家长
		String identity = getUserIdentity(); 
		// Teacher and student are tested first by substring, so an identity containing one of them
		// and also "parent" takes this branch.
		if(identity.indexOf("teacher") != -1 || identity.indexOf("student") != -1){//教师或者学生
			myBanner.getSpinner().setVisibility(View.GONE);
			myBanner.getSpinnerTitle().setVisibility(View.GONE);
			js = childJson;
		}else if(identity.indexOf("parent") != -1){//家长
			this.childJson = childJson;
			if(childJson != null && childJson.length()>0){
				String name = new String("");
				JSONObject temJs;
				// childJson.length() counts keys, so the keys are expected to run from "0" to
				// length-1. A missing key throws, the exception is caught, and nothing is appended
				// for that child.
				for(int i = 0; i < childJson.length(); i++){	
					try{				
						temJs = childJson.getJSONObject(String.valueOf(i));
						if(i==0){
							js = temJs;
						}
						// A child without practiceKey still gets an empty key and an empty menu,
						// so its entries stay at its spinner position.
						if(temJs.has("practiceKey")){
							practiceKeys.add(temJs.getString("practiceKey"));
							childMenu.add(temJs.getJSONArray("menu"));
						}else{
							practiceKeys.add("");
							childMenu.add(new JSONArray());
						}
						
						// The spinner adapter is rebuilt on each pass from the names gathered so
						// far. For children A and B the string becomes "A,B," and split drops the
						// trailing empty part, giving [A, B].
						name = name + temJs.getString("userName") + ",";
						userNames.add(temJs.getString("userName"));
						userKeys.add(temJs.getString("userKey"));
						if(name != null){
							String[] userNamesArr = name.split(",");//孩童姓名的数组
							if(context != null){//添加孩童的适配器
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 
										android.R.layout.simple_spinner_item, 
										userNamesArr);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								myBanner.getSpinner().setAdapter(adapter);
								//记录下用户上次操作的状态
								String savedPosition = AccessSSOKeeper.readLocalFileInfo(context, "arg2");
								int position = 0;
								if(savedPosition != null && !"".equals(savedPosition)){
									position = Integer.parseInt(savedPosition);
								}
								myBanner.getSpinner().setSelection(position);	
								myBanner.getSpinner().setOnItemSelectedListener(new SpinnerSelectedListener());
							}
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
			}
		}
    	return js;
    }
    
	/**
	 * 绑定页面的数据
	 * 结果为success时显示菜单按钮,否则显示无实习或审核中的提示
	 * 
	 * @param json
	 */
	private void bindData( JSONObject json) {
		
		// Only a non-empty object whose result is "success" and which carries a menu array fills
		// the grid. Any other reply shows the no-practice layout with a tip chosen by result.
		JSONObject myJsonObject = handleData(json);
		String myResult = null;
		try{
			if(myJsonObject!=null&&myJsonObject.length()>0){
				if(myJsonObject.has("result")){
					myResult = myJsonObject.getString("result");
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		if(myJsonObject!=null&&myJsonObject.length()>0&&"success".equals(myResult)){
			JSONArray menu = null;
			try {
				if(myJsonObject.has("menu")){
					menu = myJsonObject.getJSONArray("menu");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(menu!=null){
				try {
					// practiceKey is stored so grid clicks can send it; when the field is absent,
					// the previous value stays.
					if(myJsonObject.has("practiceKey")){
						practiceKey = myJsonObject.getString("practiceKey");
					}

					List<Map<String,Object>> d = handleMenu(menu,myJsonObject);
					scheduleGridView.setAdapter(new ImageWordAdapter(context, d));//学生已经添加实习的按钮
					noPracticeLayout.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			//提示,没有实习流程.显示无实习流程的提示/或者审核中
			noPracticeLayout.setVisibility(View.VISIBLE);

			// postName stays empty when the response lacks it, because getString throws and the
			// exception is caught; the tip is still shown.
			String postName = "";
			if(myResult!=null){
				try {
					postName = myJsonObject.getString("postName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Result -1 gives the not-yet-started tip and -2 the under-review tip. 0 gives the
				// no-practice tip and also reveals seekPost, which opens the post list for the
				// current userKey. Other results leave the tip text unchanged.
				if(myResult.equals("-1")){
					noPracticeTips.setText("您所申请的岗位:"+postName+"，尚未开始，请等待。");
				}else if(myResult.equals("-2")){
					noPracticeTips.setText("您所申请的岗位："+postName+",正在审核中，请等待。");
				}else if(myResult.equals("0")){
					noPracticeTips.setText("您当前没有实习");
					seekPost.setVisibility(View.VISIBLE);
					seekPost.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Map<String,String> data= new HashMap<String, String>();
							data.put("userKey", userKey);
							replaceMainFragment(new WebViewFragment("androidHippo",
								"viewPostList", data, "实习岗位","HippoFragment"));
						}
					});
				}
			}
		}
	}
	
	
	/***
	 * 实习学生或者家长的孩童点击的按钮
	 * @return
	 * @throws JSONException 
	 */
	private List<Map<String,Object>> handleMenu(JSONArray menu,JSONObject myJsonObject) throws JSONException{
		// Each menu key is looked up under the identity prefix, so a student with key "k" reads
		// "student_k". Keys with no entry are dropped, so the grid can be shorter than the array,
		// and an empty array yields an empty list.
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		if(menu!=null && menu.length()>0){
			for(int i=0;i<menu.length();i++){
				map = new HashMap<String,Object>();
				String menuKey = menu.getString(i);
				String identity = getUserIdentity(); 
				
				Menu menuObj = null;
				if(identity.indexOf("teacher") != -1){
					menuObj= hippo_menuMap.get("teacher_"+menuKey);
				}else if(identity.indexOf("student") != -1){
					menuObj=hippo_menuMap.get("student_"+menuKey);
				}else if(identity.indexOf("parent") != -1){
					menuObj = hippo_menuMap.get("parent_"+menuKey);
				}
				
				if(menuObj!=null){
					int imageSrc = menuObj.getSrc();
					String title = menuObj.getName();
					String feature = menuObj.getFeature();
					String action = menuObj.getAction();
					String isHiddenNum = menuObj.getHiddenNum();//若等于true,隐藏num
					String logType = menuObj.getLogType();//日志类型
					
					String count = "0";//默认消息数
					// The badge count is the response field named after the menu key, so {"k":"3"}
					// gives "3"; a missing or empty field leaves "0".
					if(myJsonObject.has(menuKey)&&myJsonObject.getString(menuKey)!=null&&!"".equals(myJsonObject.getString(menuKey))){
						count = myJsonObject.getString(menuKey);
					}
					
					map.put("imageSrc", imageSrc);
					map.put("count", count);
					map.put("title", title);
					map.put("feature", feature);
					map.put("action", action);
					map.put("isHiddenNum", isHiddenNum);
					map.put("logType", logType);
					data.add(map);
				}
			}
		}
		return data;
	}
	
	/**
	 * 处理publish list需要展示的数据
	 */
	private void handlePublishData(JSONObject json){
		// Adds one centred black TextView per announcement title to the flipping strip, and shows
		// the strip only when there is at least one. A missing title throws and ends the loop,
		// leaving the earlier items in place.
		try {
			if(json!=null && json.has("publishedNews")){
				JSONArray publishedNews =json.getJSONArray("publishedNews");
				if(publishedNews != null && publishedNews.length() > 0){
					publishList.setVisibility(View.VISIBLE);
					for(int i=0;i<publishedNews.length();i++){
						TextView tv = new TextView(context);
						JSONObject temObj = publishedNews.getJSONObject(i);
						tv.setText(temObj.getString("title"));
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(18);
						publishList.addView(tv);
						
						// Every title opens the same announcement page, built from userKey,
						// identity and product rather than from the item tapped.
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String,String> data= new HashMap<String, String>();
								data.put("userKey", userKey);
								data.put("identity", getUserIdentity());
								data.put("product", product);
								replaceMainFragment(new WebViewFragment("android",
										"moreNotice", data, "公告","HippoFragment"));
							}
						});
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 自定义适配器，用于实现图片、文字、消息数
	 */
	 class ImageWordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		private Context context;
		
		public ImageWordAdapter(Context context,List<Map<String, Object>> dl) {
			this.mInflater = LayoutInflater.from(context);
			this.dataList = dl;  
			this.context = context;  
		}

		@Override
		public int getCount() {
			return dataList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> temp = dataList.get(position);
			HippoButton iwView = null;
			// A newly inflated item keeps its HippoButton in the view tag, so a recycled view gets
			// it back without another findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridview_imageword, null);
				
				iwView=(HippoButton) convertView.findViewById(R.id.imagewordId);
				convertView.setTag(iwView);
				
			} else {
				iwView = (HippoButton) convertView.getTag();
			}
			
			//设置图片
			int imageResId = ((Integer) temp.get("imageSrc")).intValue();
			//若没有add的时候，调用ResoureId会抛出异常
			if(HippoFragment.this.isAdded()){
				iwView.getImage().setImageDrawable(getResources().getDrawable(imageResId));
			}
			
			//设置消息总数
			String isHiddenNum = (String) temp.get("isHiddenNum");//等于true需要隐藏
			// The hidden flag is stored on the button for the click handler. A visible badge
			// parses count with Integer.valueOf, so count must be a decimal string such as "3".
			iwView.setHiddenNum((isHiddenNum!=null&&"true".equals(isHiddenNum))?true:false);
			if(isHiddenNum!=null&&"true".equals(isHiddenNum)){
				iwView.getImageNum().setVisibility(View.GONE);
			}else{
				iwView.getImageNum().setText(String.valueOf(temp.get("count")));
				iwView.setNum(Integer.valueOf(String.valueOf(temp.get("count"))));
			}
			
			//设置消息标题
			iwView.getImageTitle().setText((String)temp.get("title"));
			String feature = (String) temp.get("feature");
			String action = (String) temp.get("action");
			iwView.setFeature(feature);
			iwView.setAction(action);
			iwView.setParams((String) temp.get("logType"));

			// A visible badge showing 0 makes the click do nothing, while buttons with a hidden
			// badge always open their page. userKey and practiceKey are read at click time, so
			// they follow the current child selection.
			iwView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HippoButton isv = (HippoButton) v;
					if(!isv.isHiddenNum()&&isv.getNum()==0){
						return;
					}
					Map<String, String> data = new HashMap<String, String>();
					data.put("userKey", userKey);
					data.put("practiceKey", practiceKey);
					String title=(String) ((HippoButton) v).getImageTitle().getText();
					data.put("logType", isv.getParams());
					replaceMainFragment(new WebViewFragment(isv.getFeature(),isv.getAction(), data, title,"HippoFragment"));
				}
			});

			return convertView;
		}

	}
	 
	 

	 
	 
	
	/**
	 * Passes the home reply to bindData; msg.obj is cast to JSONObject.
	 */
	private class MyHandler extends HttpPostHandler{

		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			bindData(json);
		};
		
	}
	
	
	/**
	 * Passes the announcement reply to handlePublishData; msg.obj is cast to JSONObject.
	 */
	private class PublishHandler extends HttpPostHandler{
		@Override
		public void MyHanderMethod(Message msg){
			JSONObject json = (JSONObject) msg.obj;
			handlePublishData(json);
		}
	}
	
	class ViewHolder {
		public TextView contentView;
	}
	
	private TextView seekPost;
	/**
	 * pos indexes childJson's key and every list filled by handleData, so pos 1 reads child "1".
	 * On success, the child's practiceKey and userKey replace the shared fields and the grid is
	 * rebuilt from the stored menu and the child's counts. Otherwise the grid is hidden and a tip
	 * is shown.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
			myBanner.getSpinnerTitle().setText(userNames.get(pos));
			
			JSONObject temJS = null;
			String result="";
			try {
				temJS = childJson.getJSONObject(String.valueOf(pos));
				result = temJS.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			if(result!=null&&result.equals("success")){
				// The size check guards childMenu.get(pos).
				if (childMenu != null && childMenu.size() >= pos + 1) {
					scheduleGridView.setVisibility(View.VISIBLE);
					noPracticeLayout.setVisibility(View.GONE);
					
					practiceKey = practiceKeys.get(pos);
					userKey = userKeys.get(pos);
					JSONArray menu = childMenu.get(pos);
					try {
						List<Map<String,Object>> d = handleMenu(menu,temJS);
						scheduleGridView.setAdapter(new ImageWordAdapter(context, d));//学生已经添加实习的按钮
						noPracticeLayout.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				scheduleGridView.setVisibility(View.GONE);
				noPracticeLayout.setVisibility(View.VISIBLE);
				// seekPost is hidden first so that it reappears only for result 0.
				seekPost.setVisibility(View.GONE);

				String postName = "";
				if(result!=null){
					try {
						postName = temJS.getString("postName");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(result!=null){
						if(result.equals("-1")){
							noPracticeTips.setText("您所申请的岗位:"+postName+"，尚未开始，请等待。");
						}else if(result.equals("-2")){
							noPracticeTips.setText("您所申请的岗位："+postName+",正在审核中，请等待。");
						}else if(result.equals("0")){
							// Result 0 here opens the single post page, viewPost under "android",
							// rather than the list that bindData links to.
							seekPost.setVisibility(View.VISIBLE);
							noPracticeTips.setText("您当前没有实习");
							seekPost = (TextView) findViewById(R.id.seekPost);
							seekPost.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Map<String,String> data= new HashMap<String, String>();
									data.put("userKey", userKey);
									replaceMainFragment(new WebViewFragment("android",
										"viewPost", data, "实习岗位","HippoFragment"));
								}
							});
						}
					}
				}
			}

			// Saves the position under "arg2" so handleData restores this child on the next load.
			AccessSSOKeeper.writeLocalFileInfo(context, "arg2", String.valueOf(pos));
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
	
	
	/**
	 * When advertList is present, removes every banner image, including the default one added in
	 * onStart, and adds one remote image per advert. A reply without advertList leaves the banner
	 * unchanged.
	 */
	private class AdvertHandler extends HttpPostHandler{
		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject advertObj = (JSONObject) msg.obj;
			if(advertObj!=null){
				try{
					if(advertObj.has("advertList")){
						JSONArray advertList = advertObj.getJSONArray("advertList");
						myImageFlipper.removeAllViews();
						for(int i=0;i<advertList.length();i++){
								SmartImageView smartImageView = new SmartImageView(context);
								JSONObject temJson;
								temJson = advertList.getJSONObject(i);
								final String key = temJson.getString("key");
								final String imgUrl = temJson.getString("imgUrl");
								String title = temJson.getString("title");
								String serverWebsite = ServerWebsite.getServerWebsite(getActivity());
								// The URL is built as server site, separator, then "blob?key=" +
								// imgUrl + "&protocolcheck=true". For example, site S and imgUrl
								// k1 give S/blob?key=k1&protocolcheck=true on Android, where the
								// separator is '/'.
								StringBuffer buffer = new StringBuffer(serverWebsite);
								buffer.append(File.separator).append("blob")
										.append("?").append("key")
										.append("=").append(imgUrl)
										.append("&protocolcheck=true");
								String url = buffer.toString();
								smartImageView.setImageUrl(url, R.drawable.failed, R.drawable.loading);
								myImageFlipper.addView(smartImageView);
								// Tapping opens the advert page for this advert; key is final, so
								// each listener captures its own advert's key.
								smartImageView.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										Map<String,String> data= new HashMap<String, String>();
										data.put("advertKey", key);
										replaceMainFragment(new WebViewFragment("androidAdvert",
												"viewAdvert",data,"广告内容","HippoFragment"));
									}
								});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
