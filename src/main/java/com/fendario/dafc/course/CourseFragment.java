/*
 * Builds the course home screen: a rotating banner, a rotating notice strip, and either a student
 * course grid or a teacher to-do grid with a course and class list. onActivityCreated finds the
 * views, registers a swipe listener with the hosting MainFrameActivity and queues HTTP requests on
 * the thread pool. Each request carries one of the inner handler classes, whose MyHanderMethod
 * receives the parsed JSONObject as msg.obj and fills an adapter or a flipper. The handlers and
 * adapters share the fragment's userKey, context and menu map, and taps replace this screen with a
 * WebViewFragment for the chosen server action. The views must be found before onStart starts the
 * flippers and before any response is bound.
 */
package com.fendario.dafc.course;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.fendario.util.NetImageDownloadHandler;
import com.fendario.util.NetImageDownloadRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程端主页
 */
public class CourseFragment extends MainFragment {

    /**
     * Set to the activity in onActivityCreated; the handlers and adapters build their views with
     * it, so it has to be assigned before any response is bound.
     */
    private Context context;
    private GridView courseList;
    private LinearLayout noPracticeLayout;
    private RelativeLayout studentLayout;
    private RelativeLayout teacherLayout;
    private ViewFlipper publishList;
    private GridView scheduleGridView;
    private ListView courseClassList;
    private ImageView schoolLogo;
    private BannerWidget myBanner;
    /**
     * Read once in onActivityCreated and sent with every request and every WebViewFragment opened
     * from this screen.
     */
    private String userKey;
    private ViewFlipper myImageFlipper;
    private int flipperIndex = 0; //banner滑动中的index
    /**
     * X of the last ACTION_DOWN, compared with the ACTION_UP X to pick the swipe direction.
     */
    private float startX;
    /**
     * Sent as practiceKey by the to-do buttons; nothing in this class assigns it, so it keeps its
     * empty starting value.
     */
    private String practiceKey = "";
    private String logType = "";
    /**
     * Kept in a field so onDestroyView can unregister the same instance that was registered.
     */
    MainFrameActivity.MyTouchListener myTouchListener;
    /**
     * Student rows, replaced by bindData on each response; the click listener reads this field at
     * tap time, so a position indexes the list the adapter shows.
     */
    List<Map<String, String>> courseDataList = new ArrayList<Map<String, String>>();
    /**
     * Teacher rows as one flat list: each course row, which has no classKey, is followed by the
     * rows of its classes.
     */
    List<Map<String, String>> teaCourseDataList = new ArrayList<Map<String, String>>();
    /**
     * Menu entries from the application, keyed as "teacher_" plus a name; filled in onCreateView
     * and read by the to-do handler and handleMenu.
     */
    private Map<String, Menu> hippo_menuMap;
    private List<JSONArray> childMenu = new ArrayList<JSONArray>();

    /**
     * Product code sent with the notice request and again when a notice is tapped.
     */
    private String product = "skills";
    private String[] spinnerNames = new String[]{"学习", "培训", "资源"}; //课程的下拉框

    /**
     * Stores the layout id in the inherited resourceId field before any view is created.
     */
    public CourseFragment(){
        this.resourceId = R.layout.activity_coursehome;
    }

    @Override
    public void backPress() {
        // Tells the analytics library the process is ending, then System.exit ends the whole
        // process with status -1 instead of popping a fragment.
        MobclickAgent.onKillProcess(getActivityContext());
        System.exit(-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The menu map is taken before the base class builds the view, so it is in place when any
        // response handler looks up entries.
        MyApplication app = (MyApplication) getActivity().getApplication();
        hippo_menuMap = app.getHippo_menuMap();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // This local image is the banner's fallback until the advert response replaces the views;
        // a restart after the adverts or the fallback are shown adds nothing.
        if (myImageFlipper.getChildCount() == 0) {
            ImageView localImage = new ImageView(context);
            localImage.setImageResource(R.drawable.banner_mainpage);
            myImageFlipper.addView(localImage);
        }

        publishList.setAutoStart(true);

        publishList.setInAnimation(context, R.anim.in_leftright);
        publishList.setOutAnimation(context, R.anim.out_leftright);
        //startFlipping方法需要在配置ViewFlipper翻页时间和翻页动画之后再设置
        myImageFlipper.setInAnimation(context, R.anim.in_leftright);
        myImageFlipper.setOutAnimation(context, R.anim.out_leftright);
        // Both flippers restart on each start; a swipe stops the banner's automatic flipping, and
        // this is where it resumes.
        myImageFlipper.startFlipping();
        publishList.startFlipping();
    }

    @Override
    public void onDestroyView() {
        ((MainFrameActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);
        super.onDestroyView();
    }

    /**
     * Runs in a fixed order: find views and register the swipe listener, set context, then queue
     * the course, to-do, notice and advert requests; the base class call comes last.
     */
    public void onActivityCreated(android.os.Bundle savedInstanceState){
        courseList = (GridView) findViewById(R.id.courseList);
        noPracticeLayout = (LinearLayout) findViewById(R.id.noPractice);
        myBanner = (BannerWidget) findViewById(R.id.bannerWidgetId);
        studentLayout = (RelativeLayout) findViewById(R.id.studentLayout);
        teacherLayout = (RelativeLayout) findViewById(R.id.teahcerLayout);
        scheduleGridView = (GridView) findViewById(R.id.scheduleGridView);
        courseClassList = (ListView)findViewById(R.id.courseClassList);
        myImageFlipper = (ViewFlipper) findViewById(R.id.myImageFlipper);
        // The banner advances every 5000 ms; autoStart lets it start by itself when attached, and
        // the check below starts it at once if it is not already flipping.
        myImageFlipper.setAutoStart(true);
        myImageFlipper.setFlipInterval(5000);

        if (myImageFlipper.isAutoStart() && !myImageFlipper.isFlipping()) {
            myImageFlipper.startFlipping();
        }
        setImageHeight(schoolLogo, 720, 291);

        // The activity forwards its touch events here. A lift with Y below 610 counts as a banner
        // swipe: it stops automatic flipping, and ending right of the down point shows the next
        // image while ending left shows the previous one; an equal X changes nothing. Example:
        // down at X 300, up at X 420 calls showNext.
        myTouchListener = new MainFrameActivity.MyTouchListener() {
            @Override
            public void onTouchEvent(MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        if(event.getY()<610){
                            myImageFlipper.stopFlipping();
                            float newX = event.getX();
                            if (newX > startX)
                            {
                                // Animations are reloaded per swipe because the two directions use
                                // different pairs: the left-right pair for next, the right-left
                                // pair for previous. onStart sets the left-right pair back.
                                myImageFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.in_leftright));
                                myImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.out_leftright));
                                myImageFlipper.showNext();
                            }
                            else if (newX < startX) // 显示上一张
                            {
                                myImageFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.in_rightleft));
                                myImageFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.out_rightleft));
                                myImageFlipper.showPrevious();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        ((MainFrameActivity) getActivity()).registerMyTouchListener(myTouchListener);

        // Tapping the banner's image toggles the activity's side menu.
        myBanner.getImageId().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFrameActivity) getActivity()).getMenu().toggle();
            }
        });

        publishList = (ViewFlipper) findViewById(R.id.publishList);
        // Alpha 80 of 255 keeps the notice strip's background mostly see-through; each notice
        // stays for 3000 ms.
        publishList.getBackground().setAlpha(80);
        publishList.setFlipInterval(3000);
        publishList.startFlipping();

        userKey = getCurrentUserKey();
        context = getActivity();
        // indexOf is a substring test, so an identity containing "teacher" takes the teacher
        // branch even if it also contains "student"; one containing neither sends no course
        // request and leaves both layouts as the layout file set them.
        String identity = getUserIdentity();
        Map<String, Object> params = new HashMap<String, Object>();

        //判断学生还是老师
        if(identity.indexOf("teacher") != -1){
            studentLayout.setVisibility(View.GONE);
            teacherLayout.setVisibility(View.VISIBLE);
            // Both teacher requests share this map, which holds only userKey.
            params.clear();
            params.put("userKey", userKey);
            //教师登录课程模块首页展示的第二部分,课程列表
            TeacherCourseHandler teacherCourseHandler = new TeacherCourseHandler();
            // The two teacher requests run independently on the pool, so the class list and the
            // to-do grid may fill in either order.
            ThreadPoolUtils.execute(new HttpPostRunnable("androidSkills"
                    , "getTeachingCourses"
                    , params,null,getActivity(), teacherCourseHandler));
            //教师登录课程模块首页展示的第一部分,测验,批阅等
            TeacherMustDoHandler teacherMustDoHandler = new TeacherMustDoHandler();
            ThreadPoolUtils.execute(new HttpPostRunnable("androidSkills"
                    , "getWaitDoWork"
                    , params,null,getActivity(), teacherMustDoHandler));
            myBanner.getBannerTitle().setText("教学");
        }else if(identity.indexOf("student") != -1){
            studentLayout.setVisibility(View.VISIBLE);
            teacherLayout.setVisibility(View.GONE);
            params.put("userKey", userKey);
            //学生登录的课程模块的列表展示,显示该学生所学的所有课程列表
            MyHandler myHandler = new MyHandler();
            ThreadPoolUtils.execute(new HttpPostRunnable("androidSkills"
                    , "getLearningCourses"
                    , params,null,getActivity(), myHandler));

        }
        //网校的发布模块处理
        Map<String,Object> publishparams = new HashMap<String, Object>();
        // The notice and advert requests go out for every identity, including one that matched
        // neither branch.
        publishparams.put("userKey",userKey);
        publishparams.put("identity",identity);
        publishparams.put("product",product);
        PublishHandler publishHandler = new PublishHandler();
        ThreadPoolUtils.execute(new HttpPostRunnable("android",
                "annouceList", publishparams, null, getActivity(),
                publishHandler));

        Map<String,Object> paramsNew = new HashMap<String, Object>();
        paramsNew.put("productType","skills");
        // Requests the advert list for the skills product with top set to 5.
        paramsNew.put("top",5);
        AdvertHandler advertHandler = new AdvertHandler();
        ThreadPoolUtils.execute(new HttpPostRunnable("androidAdvert", "getAdvertList", paramsNew, null,getActivity(),advertHandler));

        super.onActivityCreated(savedInstanceState);
    };

    /**
     * Passes the student course response to bindData; a null msg.obj is handled there like an
     * empty response.
     */
    private class MyHandler extends HttpPostHandler
    {
        public void MyHanderMethod(Message msg) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            // 去解析onbj成为学生所学的所有课程的列表的jsonobject
            bindData(jsonObject);
        }
    };

    /**
     * Flattens the teaching course response into teaCourseDataList and shows it in
     * courseClassList. Example: one course with two classes gives three rows, the course at 0 and
     * its classes at 1 and 2; tapping 0 does nothing, tapping 1 opens that class's getMicroBlogs
     * page.
     */
    private class TeacherCourseHandler extends HttpPostHandler
    {
        public void MyHanderMethod(Message msg) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            // The list is replaced on every response, so a repeated response does not add
            // duplicate rows. The student list in bindData is replaced too.
            teaCourseDataList = new ArrayList<Map<String, String>>();
            // A null, empty or courseList-less response leaves the new list empty, so the check
            // below skips setting an adapter and the previous one stays.
            if(jsonObject != null && jsonObject.length() > 0 && jsonObject.has("courseList")){
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("courseList");
                    if(jsonArray != null && jsonArray.length() > 0){
                        for (int i= 0;i<jsonArray.length() ; i++){
                            JSONObject jsonob = jsonArray.getJSONObject(i);
                            Map<String, String> dataMap;
                            if(jsonob != null && jsonob.length() > 0){
                                dataMap = new HashMap<String, String>();
                                // getString throws when a field is missing; the catch below then
                                // ends parsing, and the rows added so far are still shown.
                                String title = jsonob.getString("title");
                                String courseKey = jsonob.getString("courseKey");
                                dataMap.put("title", title);
                                dataMap.put("courseKey", courseKey);
                                //加入课程key和名字,课程名字为一级标题
                                teaCourseDataList.add(dataMap);
                                // Class rows take courseKey from the class object itself and add
                                // classKey and publishTime, which course rows lack.
                                if(jsonob.has("classList")){
                                    JSONArray classArray = jsonob.getJSONArray("classList");
                                    for(int j=0;j<classArray.length();j++){
                                        JSONObject classjsonob = classArray.getJSONObject(j);
                                        if(classjsonob != null){
                                            dataMap = new HashMap<String, String>();
                                            //一级标题下面班级数据
                                            String classTitle = classjsonob.getString("title");
                                            String classKey = classjsonob.getString("classKey");
                                            String courseKeyt = classjsonob.getString("courseKey");
                                            String publishTimet = classjsonob.getString("publishTime");
                                            dataMap.put("title", classTitle);
                                            dataMap.put("courseKey", courseKeyt);
                                            dataMap.put("classKey", classKey);
                                            dataMap.put("publishTime", publishTimet);
                                            teaCourseDataList.add(dataMap);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(teaCourseDataList != null && !teaCourseDataList.isEmpty()){
                courseClassList.setAdapter(new TeacherClassAdapter(context, teaCourseDataList));
                courseClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Reads the field at tap time; it is replaced together with the adapter,
                        // so the position indexes the shown list.
                        Map<String, String> courseData = teaCourseDataList.get(position);
                        Map<String, String> params = new HashMap<String, String>();
                        String courseKey = courseData.get("courseKey");
                        String classKey = courseData.get("classKey");
                        // Course header rows have no classKey, so tapping them opens nothing.
                        if(classKey == null) return;
                        params.put("userKey", userKey);
                        params.put("classKey", classKey);
                        params.put("courseKey", courseKey);
                        replaceMainFragment(new WebViewFragment("androidSkills"
                                , "getMicroBlogs", params, "班级发言", "CourseFragment"));
                    }
                });
            }
        }
    };

    /**
     * Holder for a course header row, stored as that row view's tag.
     */
    class TeacherCourseView {
        public TextView title;
    };
    /**
     * Holder for a class row: title, publish time and the click image.
     */
    class TeacherClassView {
        public TextView title;
        public TextView publishTime;
        public ImageView clickImage;
    };

    /**
     * Serves the flat teacher list with two row layouts, chosen by whether the row has a classKey.
     */
    class TeacherClassAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        private Context context;
        public TeacherClassAdapter(Context context, List<Map<String, String>> dataList) {
            this.mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
            this.context = context;
        }

        public int getCount() {
            return dataList.size();
        }
        /**
         * getItem returns null and getItemId 0; the click listener takes the row from
         * teaCourseDataList by position instead.
         */
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> teacherCourse = dataList.get(position);
            String classKey = teacherCourse.get("classKey");
            String title = teacherCourse.get("title");
            String courseKey = teacherCourse.get("courseKey");
            String publishTime = teacherCourse.get("publishTime");
            // A new row is inflated on every call and convertView is not reused, so a recycled
            // view of the other row layout is never rebound with the wrong fields.
            if(classKey == null){
                convertView = mInflater.inflate(R.layout.listview_tea_course, null);
                TeacherCourseView teacherCourseView = new TeacherCourseView();
                teacherCourseView.title = (TextView) convertView.findViewById(R.id.courseTitle);
                teacherCourseView.title.setText(title);

                convertView.setTag(teacherCourseView);
            }else{
                convertView = mInflater.inflate(R.layout.listview_tea_course_class, null);
                TeacherClassView teacherCourseView = new TeacherClassView();
                teacherCourseView.title = (TextView) convertView.findViewById(R.id.classTitle);
                teacherCourseView.publishTime = (TextView) convertView.findViewById(R.id.classTime);
                teacherCourseView.clickImage = (ImageView) convertView.findViewById(R.id.clickImage);

                teacherCourseView.title.setText(title);
                teacherCourseView.publishTime.setText(publishTime);

                convertView.setTag(teacherCourseView);
            }
            return convertView;
        }
    }

    /**
     * Builds the teacher to-do grid from four fixed counter names. Each name is looked up as
     * "teacher_" plus the name; a name with no menu entry gets no button. The count is the
     * response's value for that name, or "0" when the response is null, empty or lacks the key.
     * Example: a response holding only taskCount 3, with all four menus present, gives four
     * buttons counting 0, 3, 0 and 0.
     */
    private class TeacherMustDoHandler extends HttpPostHandler
    {
        public void MyHanderMethod(Message msg) {
            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
            //需要从接口取数据的menutitle
            String[] needValueNames = new String[]{"testCount", "taskCount" , "assignCount" , "questionCount"};
            JSONObject jsonObject = (JSONObject) msg.obj;
            // 1 means no usable response, so jsonObject is never read when it is null.
            int isNull = 1; //是否为空，默认为空
            if(jsonObject != null && jsonObject.length() > 0){
                isNull = 0;
            }
            for(String menuTitle : needValueNames){
                Map<String, Object> dataMap = new HashMap<String, Object>();
                String menuVal = "0";
                Menu menu = hippo_menuMap.get("teacher_" + menuTitle);

                if(menu != null){
                    int src = menu.getSrc();
                    String title = menu.getTitle();
                    String feature = menu.getFeature();
                    String action = menu.getAction();
                    String isHiddenNum = menu.getHiddenNum();
                    String logType = menu.getLogType();
                    if(isNull == 0 && jsonObject.has(menuTitle)){
                        try {
                            menuVal = jsonObject.getString(menuTitle);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dataMap.put("imageSrc", src);
                    dataMap.put("count", menuVal);
                    dataMap.put("title", title);
                    dataMap.put("feature", feature);
                    dataMap.put("action", action);
                    dataMap.put("isHiddenNum", isHiddenNum);
                    dataMap.put("logType", logType);
                    dataList.add(dataMap);
                }
            }
            // The adapter is replaced on every response, so the grid shows the latest counts.
            scheduleGridView.setAdapter(new ImageWordAdapter(context, dataList));
        }
    };

    /**
     * Hands the notice response to handlePublishData.
     */
    private class PublishHandler extends HttpPostHandler {//处理发布的数据
        @Override
        public void MyHanderMethod(Message msg) {//需要处理滚动
            JSONObject jsonObject = (JSONObject) msg.obj;
            handlePublishData(jsonObject);
        }
    }
    /**
     * Replaces the banner images with one SmartImageView per advert; tapping one opens that
     * advert's viewAdvert page with its key.
     */
    private class AdvertHandler extends HttpPostHandler
    {
        public void MyHanderMethod(Message msg) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            if(jsonObject!=null){
                try {
                    if(jsonObject.has("advertList")){
                        JSONArray ja = jsonObject.getJSONArray("advertList");
                        // Clearing happens only when advertList is present, and it also removes
                        // the local fallback image; an empty advertList leaves the banner with no
                        // images.
                        myImageFlipper.removeAllViews();
                        for(int i = 0;i < ja.length();i++){
                            SmartImageView si = new SmartImageView(context);
                            JSONObject jo = ja.getJSONObject(i);
                            // Final, so each click listener keeps the key of its own advert.
                            final String key = jo.getString("key");
                            String imgUrl = jo.getString("imgUrl");
                            // A missing title throws here and ends the loop, leaving only the
                            // adverts added before it.
                            jo.getString("title");
                            String serverWebsite = ServerWebsite.getServerWebsite(getActivity());
                            // Example: with imgUrl "abc" the URL is the server address, then "/"
                            // from File.separator, then "blob?key=abc&protocolcheck=true".
                            StringBuffer sb = new StringBuffer(serverWebsite).
                                    append(File.separator).append("blob").
                                    append("?").append("key").append("=").append(imgUrl).
                                    append("&").append("protocolcheck=true");
                            // SmartImageView shows the failed drawable on error and the loading
                            // drawable while the image loads.
                            si.setImageUrl(sb.toString() ,R.drawable.failed,R.drawable.loading);
                            myImageFlipper.addView(si);
                            si.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("advertKey", key);
                                    replaceMainFragment(new WebViewFragment("androidAdvert"
                                            , "viewAdvert", params, "广告内容", "CourseFragment"));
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

    class ViewHolder {
        public TextView contentView;
    }

    /**
     * Fills the student course grid from courseList; tapping a cell opens that course's
     * learningCourse page, titled with the course title.
     */
    private void bindData(JSONObject js) {//学生课程列表的数据绑定
        if(js != null && js.length() > 0 && js.has("courseList")){
            courseDataList = new ArrayList<Map<String, String>>();
            try {
                JSONArray array = js.getJSONArray("courseList");
                if(array != null && array.length() > 0){
                    Map<String, String> dataMap = new HashMap<String, String>();
                    for (int i= 0;i<array.length() ; i++){
                        dataMap = new HashMap<String, String>();
                        JSONObject jsonob = array.getJSONObject(i);
                        if(jsonob != null && jsonob.length() > 0){
                            // All four fields are required; a missing one throws, and the catch
                            // keeps the rows parsed before it.
                            String image = jsonob.getString("image");
                            String title = jsonob.getString("title");
                            String classKey = jsonob.getString("classKey");
                            String courseKey = jsonob.getString("courseKey");
                            dataMap.put("image", image);
                            dataMap.put("title", title);
                            dataMap.put("classKey", classKey);
                            dataMap.put("courseKey", courseKey);
                            // Rows are appended to the list made for this response.
                            courseDataList.add(dataMap);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(courseDataList != null && !courseDataList.isEmpty()){
                courseList.setAdapter(new CourseViewAdapter(context, courseDataList));
                courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Map<String, String> courseData = courseDataList.get(position);
                        Map<String, String> params = new HashMap<String, String>();
                        String courseKey = courseData.get("courseKey");
                        String classKey = courseData.get("classKey");
                        String title = courseData.get("title");
                        params.put("userKey", userKey);
                        params.put("classKey", classKey);
                        params.put("courseKey", courseKey);
                        replaceMainFragment(new WebViewFragment("androidSkills"
                                , "learningCourse", params, title, "CourseFragment"));
                    }
                });
            }
        }else{
            // Only a null, empty or courseList-less response shows the no-course notice; an empty
            // courseList shows neither the notice nor new rows.
            noPracticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a JSONArray of menu names into button data in the shape ImageWordAdapter reads, taking
     * each menu's name rather than its title. Names without a "teacher_" menu entry are skipped.
     * The count stays "0" when json lacks the name or holds an empty string for it; names "5" and
     * "7" take the value itself, and any other name takes the length of the array stored under it.
     * Example: name "3" mapped to a two-element array gives count 2.
     */
    private List<Map<String, Object>> handleMenu(JSONArray array , JSONObject json) throws JSONException{
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        if(array != null && array.length() > 0){
            for(int i=0;i<array.length();i++){
                dataMap = new HashMap<String, Object>();
                String title = array.getString(i);
                getUserIdentity();
                Menu menu = hippo_menuMap.get("teacher_" + title);
                if(menu != null){
                    int src = menu.getSrc();
                    String tt = menu.getName();
                    String fea = menu.getFeature();
                    String act = menu.getAction();
                    String isHiddenNum = menu.getHiddenNum();
                    String logType = menu.getLogType();
                    String count = "0";
                    if(!json.has(title) || json.getString(title) == null || "".equals(json.getString(title))){

                    }else{
                        if(title.equals("5") || title.equals("7")){
                            count = json.getString(title);
                        }else{
                            count = String.valueOf(json.getJSONArray(title).length());
                        }
                    }
                    dataMap.put("imageSrc",src);
                    dataMap.put("count",count);
                    dataMap.put("title",tt);
                    dataMap.put("feature",fea);
                    dataMap.put("action",act);
                    dataMap.put("isHiddenNum", isHiddenNum);
                    dataMap.put("logType", logType);
                    dataList.add(dataMap);
                }
            }
        }
        return dataList;
    }

    /**
     * Adds one centred, black, size-18 TextView per published notice to publishList and shows the
     * strip when there is at least one. The views are appended to whatever the flipper already
     * holds.
     */
    private void handlePublishData(JSONObject jsonObject){//处理发布的数据
        try {
            if(jsonObject != null && jsonObject.has("publishedNews")){
                List<Map<String, String>> publishedNews = new ArrayList<Map<String, String>>();
                JSONArray publishArr = jsonObject.getJSONArray("publishedNews");
                if(publishArr != null && publishArr.length() > 0){
                    publishList.setVisibility(View.VISIBLE);
                    for (int i=0; i < publishArr.length(); i++){
                        TextView tv = new TextView(context);
                        final Map<String, String> publishNewsmap = new HashMap<String, String>();
                        final String publishTitle = publishArr.getJSONObject(i).getString("title");
                        tv.setText(publishTitle);
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(18);
                        publishList.addView(tv);
                        // Every notice opens the same moreNotice list with the user's key,
                        // identity and product, not a page for the tapped notice alone.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("userKey",userKey);
                                params.put("identity",getUserIdentity());
                                params.put("product",product);
                                replaceMainFragment(new WebViewFragment("android", "moreNotice", params, "公告", "CourseFragment"));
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
     * Student course grid adapter using the holder pattern: a recycled cell keeps its holder in
     * its tag, and only the image and title are bound again.
     */
    class CourseViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        private Context context;
        public CourseViewAdapter(Context context, List<Map<String, String>> dataList) {
            this.mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
            this.context = context;
        }

        public int getCount() {
            return dataList.size();
        }
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder holder;
            Map<String, String> data = dataList.get(position);
                if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gridview_stu_course, null);
                // creates a ViewHolder and store references to the two children views
                holder = new CourseViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.courseImg);
                holder.text = (TextView) convertView.findViewById(R.id.courseTitle);
                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder) convertView.getTag();
            }
            // bind the data efficiently with the holder.
            String url = data.get("image");
            // MyImgHandler compares against this URL tag, so a late download for a cell that has
            // since been recycled is dropped.
            holder.image.setTag(url);
            if(url != null && !url.equals("")){
                String resourceUrl = ServerWebsite.getServerWebsite(getActivity());
                // The image path is joined to the server address with File.separator; a null or
                // empty path starts no download.
                StringBuffer crediteUrl = new StringBuffer(resourceUrl).append(File.separator).append(url);
                MyImgHandler imgHandler = new MyImgHandler(holder.image);
                // The download runs on the thread pool. Its handler sets the bitmap later, on the
                // holder's image view, unless the view has been reused for another row by then.
                ThreadPoolUtils.execute(new NetImageDownloadRunnable(crediteUrl.toString(), getActivity(), imgHandler));
            }
            holder.text.setText(data.get("title"));
            return convertView;
        }
    }

    /**
     * Keeps the cell's image and title views so a recycled cell skips findViewById.
     */
    class CourseViewHolder{
        public ImageView image;
        public TextView text;
    }

    /**
     * Captures the view's URL tag when created and sets the bitmap only if the tag still matches
     * when it arrives. Example: a cell asks for image A, is recycled and tagged B, then A arrives
     * and is dropped. url is never null here because handlers are made only for non-empty URLs.
     */
    class MyImgHandler extends NetImageDownloadHandler {
        private ImageView image;
        private Object url;

        public MyImgHandler(ImageView iv) {
            this.image = iv;
            this.url = iv.getTag();
        }

        @Override
        public void MyHanderMethod(Message msg) {
            // 在ImageView中显示下载的图片
            Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap != null && url.equals(image.getTag())) {
                image.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Renders each to-do entry as a HippoButton, storing the button itself as the cell's tag.
     */
    class ImageWordAdapter extends BaseAdapter{

        private LayoutInflater mInflater;
        private List<Map<String,Object>>dataList=new ArrayList<Map<String,Object>>();
        private Context context;

        public ImageWordAdapter(Context context, List<Map<String, Object>> dataList) {
            this.mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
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
            HippoButton hippoBtn=null;
            final Map<String,Object> dataMap=dataList.get(position);

            if(convertView==null){
                convertView=mInflater.inflate(R.layout.gridview_imageword, null);

                hippoBtn=(HippoButton) convertView.findViewById(R.id.imagewordId);

                convertView.setTag(hippoBtn);
            }
            else{
                hippoBtn = (HippoButton)convertView.getTag();
            }

            // imageSrc has to be an Integer resource id, as both data builders store it.
            int resId  = (Integer) dataMap.get("imageSrc");

            // getResources needs the fragment attached; when it is not, the icon is left as it
            // was.
            if(isAdded()){
                hippoBtn.getImage().setImageDrawable(getResources().getDrawable(resId));
            }

            String isHiddenNum = (String) dataMap.get("isHiddenNum");

            // Any value other than "true", null included, shows the count.
            if(isHiddenNum != null && "true".equals(isHiddenNum)){
                hippoBtn.setHiddenNum(true);
            }else{
                hippoBtn.setHiddenNum(false);
            }

            if(isHiddenNum != null && "true".equals(isHiddenNum)){
                hippoBtn.getImageNum().setVisibility(View.GONE);

            }else{
                hippoBtn.getImageNum().setText(String.valueOf(dataMap.get("count")));
                // count has to hold an integer string; the button keeps the number so the click
                // handler can test it.
                hippoBtn.setNum(Integer.valueOf(String.valueOf(dataMap.get("count"))));

            }
            hippoBtn.getImageTitle().setText((String) dataMap.get("title"));
            final String title = (String) dataMap.get("title");
            String feature = (String) dataMap.get("feature");
            String action = (String) dataMap.get("action");
            hippoBtn.setFeature(feature);
            hippoBtn.setAction(action);
            // logType rides in the button's params and is sent back as the logType request value.
            hippoBtn.setParams((String) dataMap.get("logType"));

            // A button navigates only when its count is hidden or nonzero, so tapping a zero
            // counter does nothing. The page title is the menu title captured for this position.
            hippoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//显示网页,有些比较要注意,如果跳错页面要改的
                    HippoButton btn = (HippoButton) v; //强制类型转换
                    if(btn.isHiddenNum() || btn.getNum() != 0){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userKey", userKey);
                        params.put("practiceKey", practiceKey);
                        params.put("logType", btn.getParams());
                        replaceMainFragment(new WebViewFragment(btn.getFeature(), btn.getAction(), params, title, "CourseFragment"));
                    }
                }
            });
            return convertView;
        }

    }

}
