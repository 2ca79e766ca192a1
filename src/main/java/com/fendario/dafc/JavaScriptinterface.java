/*
 * Bridges a WebView page to the host Activity: each @JavascriptInterface method is a command the
 * page's script can call, and private helpers carry out the slower parts. Screen toggling and
 * location replies are posted back to the UI thread, through mHandler or the WebView, because the
 * bridge methods are not called on it. Downloads pass from downloadResource, which stores the
 * resource key and a new DBManager in fields, to a CourseStructure handler that copies both when
 * it is built. The handler then parses the server reply, saves it and queues files. Location
 * passes from getCurrentLocation through getLocation to showLocation, which sends address,
 * longitude and latitude to the page's addressSet function.
 */
package com.fendario.dafc;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.DBManager;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.application.AppWebView;
import com.fendario.dafc.application.MyAppFragment;
import com.fendario.dafc.base.ModifyServerWebsite;
import com.fendario.dafc.course.sdk.data.CourseBean;
import com.fendario.dafc.course.sdk.data.CourseStructureBean;
import com.fendario.dafc.course.sdk.data.ResourceBean;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptinterface {
    Activity mActivity;
    BannerWidget mBannerWidget;
    Handler mHandler;
    private String userKey;
    private BroadcastReceiver broadcastReceiver;
    /**
     * One bean is shared by every download reply, so each parsed course overwrites the fields left
     * by the one before.
     */
    private CourseBean courseBean = new CourseBean();
    private List<CourseStructureBean> courseStructureBeans;
    /**
     * Reassigned to a new list at the start of each handled reply, and holds the resources that
     * reply asks to download.
     */
    private List<ResourceBean> resourceBeans;
    private DBManager mgr;
    /**
     * Holds the key from the latest downloadResource call; each CourseStructure copies it when
     * created, so a later call does not change a handler already waiting.
     */
    private String resKey;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private TencentLocationManager mLocationManager;
    /**
     * The last known position and address, kept as strings. They stay empty until a fix arrives,
     * and these values are what the page gets when a request fails.
     */
    private String latitude = "";
    private String longitude = "";
    private String address = "";
    /**
     * Counts location callbacks for the current request, so updates can stop after a fixed number
     * of tries.
     */
    private int locationCount = 0;

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    WebView mWebView;

    /**
     * mHandler must run on the UI thread, because showFullScreen posts window changes to it;
     * userKey is only passed on to the live player.
     */
    public JavaScriptinterface(Activity activity, BannerWidget bw, Handler mHandler, String userKey, WebView webView) {
        this.mActivity = activity;
        this.mBannerWidget = bw;
        this.mHandler = mHandler;
        this.userKey = userKey;
        this.mWebView = webView;
    }

    @JavascriptInterface
    public void showFullScreen() {
        // Window flags and orientation must be changed on the UI thread, so the toggle is posted
        // instead of run inline.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Acts as a toggle: landscape goes back to portrait and deletes the stored
                // isLandscape flag, portrait goes to full-screen landscape and stores "true". Any
                // other orientation value changes nothing.
                int ori = mActivity.getResources().getConfiguration().orientation; //获取屏幕方向
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
                    // ANDing with the complement clears only the full-screen bit and keeps every
                    // other window flag set.
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mActivity.getWindow().setAttributes(attrs);
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    AccessSSOKeeper.removeLocalFileInfo(mActivity, "isLandscape");
                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);//横屏
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    AccessSSOKeeper.writeLocalFileInfo(mActivity, "isLandscape", "true");
                }
            }
        });
    }

    @JavascriptInterface
    public void choiceSchooleServer(String url) {
        // Existing custom server list; new entries are appended to it, not written in its place.
        List<String> tempUrls = ServerWebsite.getCustomServerWebsiteList(mActivity.getApplicationContext());
        // A null or empty argument skips saving, but the server-settings screen below still opens.
        if (url != null && "".equals(url) != true) {
            // Example: "a#b#c" makes a the current server and adds a, b and c to the stored list,
            // the first one included.
            String[] urls = url.split("#");
            //json字符串url  第一个选中的，  其他自定义的  传过来的都是自定义的
            ServerWebsite.setCustomServerWebsite(mActivity, urls[0]);

            for (String a : urls) {
                tempUrls.add(a);
            }
            // 将其他自定义的学校列表地址存储到配置文件
            ServerWebsite.setCustomServerWebsiteList(mActivity.getApplicationContext(), tempUrls);
        }
        Intent intent = new Intent(mActivity, ModifyServerWebsite.class);
        mActivity.startActivity(intent);
    }


    @JavascriptInterface
    public void downloadResource(String resKey, String courseKey) {
        // requestPermissions only shows the prompt and does not wait for the answer, so the
        // request below is sent whatever the user picks.
        int per = ActivityCompat.checkSelfPermission(mActivity, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (per != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }

        // Both fields must be set before CourseStructure is built, because its field initializers
        // copy them at construction.
        mgr = new DBManager(mActivity);
        this.resKey = resKey;

        Map<String, Object> map = new HashMap<String, Object>();
        CourseStructure cs = new CourseStructure();

        map.put("courseKey", courseKey);
        map.put("resKey", resKey);


        // The request runs on the thread pool; its reply reaches CourseStructure.MyHanderMethod
        // through the handler passed as the last argument.
        ThreadPoolUtils.execute(new HttpPostRunnable("androidSkills",
                "onlineLearningDownloadCourse", map, null, mActivity, cs));
    }

    /**
     * Handles the server reply: it builds course, structure and resource beans, saves them through
     * its own DBManager, then queues each resource with the system DownloadManager.
     */
    private class CourseStructure extends HttpPostHandler {
        // 本次下载的资源和数据库，后一次下载改写外部字段时不受影响
        private final String resKey = JavaScriptinterface.this.resKey;
        private final DBManager mgr = JavaScriptinterface.this.mgr;

        @Override
        public void MyHanderMethod(Message msg) {
            // An empty or null reply does nothing, so nothing is saved or downloaded.
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject != null && jsonObject.length() > 0) {
                try {
                    resourceBeans = new ArrayList<>();
                    // Two reply shapes are handled: a "data" object holding a whole course tree,
                    // or a top-level "resKey" for one file from resource management.
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject != null && dataObject.length() > 0) {
                            courseStructureBeans = new ArrayList<>();
                            // Any missing key, here or in the getJSONArray and getString calls
                            // below, throws JSONException, so the reply is abandoned before
                            // anything is saved or downloaded.
                            courseBean.setCourseKey(dataObject.get("courseKey").toString());
                            courseBean.setCourseImage(dataObject.get("courseImage").toString());
                            courseBean.setCourseTitle(dataObject.get("courseTitle").toString());
                            JSONArray courseJsonArray = dataObject.getJSONArray("course");
                            if (courseJsonArray != null && courseJsonArray.length() > 0) {
                                for (int i = 0; i < courseJsonArray.length(); i++) {
                                    JSONObject objectRoot = courseJsonArray.getJSONObject(i);
                                    CourseStructureBean courseStructureBean = new CourseStructureBean();
                                    courseStructureBean.setCourseKey(courseBean.getCourseKey());
                                    courseStructureBean.setCourseStructureKey(objectRoot.getString("sectionKey"));
                                    courseStructureBean.setCourseStructureTitle(objectRoot.getString("sectionTitle"));
                                    // The tree has three levels: sections under the course with
                                    // parent "root", content items under each section, and files
                                    // under each content item.
                                    courseStructureBean.setParentKey("root");
                                    courseStructureBeans.add(courseStructureBean);
                                    JSONArray sectionArray = objectRoot.getJSONArray("section");
                                    if (sectionArray != null && sectionArray.length() > 0) {
                                        for (int j = 0; j < sectionArray.length(); j++) {
                                            CourseStructureBean sectionStructureBean = new CourseStructureBean();
                                            JSONObject objectSub = sectionArray.getJSONObject(j);
                                            sectionStructureBean.setCourseKey(courseBean.getCourseKey());
                                            sectionStructureBean.setCourseStructureKey(objectSub.getString("contentKey"));
                                            sectionStructureBean.setParentKey(courseStructureBean.getCourseStructureKey());
                                            sectionStructureBean.setCourseStructureTitle(objectSub.getString("contentTitle"));
                                            courseStructureBeans.add(sectionStructureBean);
                                            JSONArray fileUrlArray = objectSub.getJSONArray("fileUrl");
                                            if (fileUrlArray != null && fileUrlArray.length() > 0) {
                                                for (int m = 0; m < fileUrlArray.length(); m++) {
                                                    JSONObject objectLeaf = fileUrlArray.getJSONObject(m);
                                                    // An empty key means the whole course is downloaded.
                                                    // Otherwise only the file whose resKey matches is
                                                    // kept, though the full structure is still saved.
                                                    if (resKey == null || "".equals(resKey) == true) {
                                                        ResourceBean resourceBean = new ResourceBean();
                                                        resourceBean.setCourseStructureKey(sectionStructureBean.getCourseStructureKey());
                                                        resourceBean.setResKey(objectLeaf.getString("resKey"));
                                                        resourceBean.setDownLoadUrl(objectLeaf.getString("file"));
                                                        resourceBean.setFileName(objectLeaf.getString("fileName"));
                                                        resourceBean.setDownload(false);
                                                        resourceBean.setResManagement(false);
                                                        resourceBeans.add(resourceBean);
                                                    } else {
                                                        if (resKey.equals(objectLeaf.getString("resKey"))) {
                                                            ResourceBean resourceBean = new ResourceBean();
                                                            resourceBean.setCourseStructureKey(sectionStructureBean.getCourseStructureKey());
                                                            resourceBean.setResKey(objectLeaf.getString("resKey"));
                                                            resourceBean.setDownLoadUrl(objectLeaf.getString("file"));
                                                            resourceBean.setFileName(objectLeaf.getString("fileName"));
                                                            resourceBean.setDownload(false);
                                                            resourceBean.setResManagement(false);
                                                            resourceBeans.add(resourceBean);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The course and its structure are saved before downloads start, so
                            // resources saved later have structure rows to point at.
                            mgr.addOrUpdateCourse(courseBean);
                            if (courseStructureBeans != null && !courseStructureBeans.isEmpty()) {
                                mgr.addOrUpdateCourseStructure(courseStructureBeans);
                            }
                        }
                    } else if (jsonObject.has("resKey")) {
                        //资源管理下载
                        ResourceBean resourceBean = new ResourceBean();
                        resourceBean.setDownload(false);
                        // Marked as a resource-management download, unlike resources taken from a
                        // course tree.
                        resourceBean.setResManagement(true);
                        resourceBean.setFileName(jsonObject.getString("fileName"));
                        resourceBean.setResKey(jsonObject.getString("resKey"));
                        resourceBean.setDownLoadUrl(jsonObject.getString("file"));
                        resourceBeans.add(resourceBean);
                    }

                    if (resourceBeans != null && !resourceBeans.isEmpty()) {
                        for (ResourceBean resourceBean : resourceBeans) {
                            String fileName = resourceBean.getFileName();

                            // 截取后缀名
                            String suffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length()).toLowerCase();
                            File sdCardDir = Environment.getExternalStorageDirectory();
                            File downloadDir = new File(sdCardDir, "/androidSuite/download/");
                            File sdCardFile = new File(sdCardDir, "/androidSuite/download/" + resourceBean.getResKey() + suffix);

                            // A resource key holding path parts such as "../" can resolve outside
                            // the download folder; such files get a "无法下载" toast and are not
                            // queued.
                            if (!isInsideDir(downloadDir, sdCardFile)) {
                                Toast.makeText(mActivity.getApplicationContext(), fileName + " 无法下载!", Toast.LENGTH_LONG).show();
                            } else if (sdCardFile.exists()) {
                                Toast.makeText(mActivity.getApplicationContext(), fileName + " 已经下载!", Toast.LENGTH_LONG).show();
                            } else {
                                // 下载
                                DownloadManager downloadManager = null;
                                DownloadManager.Request request = null;
                                Uri uri = Uri.parse(resourceBean.getDownLoadUrl());
                                request = new DownloadManager.Request(uri);
                                request.setVisibleInDownloadsUi(true);
                                // The file goes straight to the path checked above, so later calls
                                // find it through the exists check.
                                request.setDestinationUri(Uri.fromFile(sdCardFile));
                                downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                                long l = downloadManager.enqueue(request);
                                // A completion receiver is registered for each queued download,
                                // matched by this id.
                                listener(l, fileName);
                                // The DownloadManager id is kept as a string in the bean, so the
                                // database row can be matched to the system download.
                                resourceBean.setReferenceId(String.valueOf(l));
                            }
                            // Saves the whole list on each pass of the loop, after this bean's
                            // reference id has been set.
                            mgr.addOrUpdateResource(resourceBeans);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The DB opened by downloadResource is closed whether parsing worked or threw.
                    mgr.closeDB();
                }
            }
        }

    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. The separator is added
     * so that a sibling folder such as "download2" does not pass as being inside "download". If
     * resolving fails, the file counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static final String RTMPURL_MESSAGE = "com.fendario.suite.rtmppush.rtmpurl";

    @JavascriptInterface
    public void enterLive(String liveKey, String rtmp, String title, String imageUrl) {
        // Example: rtmp "base" and liveKey "k1" give "base/k1", passed to the player under
        // RTMPURL_MESSAGE.
        StringBuffer sbRtmpUrl = new StringBuffer(rtmp).append("/").append(liveKey);
        Intent rintent = new Intent(mActivity, HPlayerActivity.class);
        rintent.putExtra("title", title);
        rintent.putExtra("liveKey", liveKey);
        rintent.putExtra("userKey", userKey);
        rintent.putExtra("preImageKey", imageUrl);
        rintent.putExtra(RTMPURL_MESSAGE, sbRtmpUrl.toString());
        mActivity.startActivity(rintent);

    }

    @JavascriptInterface
    public void myAppLication() {
        // Closes the hosting activity, so the page's script can leave this screen.
        mActivity.finish();
    }


    /**
     * Shows a toast when the download with this id finishes, then unregisters itself. Completion
     * broadcasts for other ids are ignored and the receiver stays registered.
     */
    private void listener(final long Id, final String fileName) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        String permission = "com.fendario.download";

        // The field keeps only the latest receiver; each one unregisters itself through `this`,
        // not through the field.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                long extraId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (extraId == Id) {
                    Toast.makeText(mActivity.getApplicationContext(), fileName + " 下载完成!", Toast.LENGTH_LONG).show();
                    mActivity.unregisterReceiver(this);
                }
            }
        };
        // With this permission argument, only broadcasters holding "com.fendario.download" can
        // reach the receiver. The null handler runs onReceive on the main thread.
        mActivity.registerReceiver(broadcastReceiver, intentFilter, permission, null);
    }


    @JavascriptInterface
    public void getCurrentLocation() {
        // Stays true below Android M, where location permissions are granted at install time.
        boolean permissionCorse = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without fine or coarse location, both are requested under code 106 and this call
                // stops. Locating only happens when the page calls again.
                permissionCorse = false;
                ActivityCompat.requestPermissions(mActivity, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        106);
            }
        }

        if (permissionCorse) {
            if (isSystemLocationEnable()) {
                //定位系统同意启动，启动定位；
                getLocation(true);
            } else {
                // 跳转至定位设置页面并开启定位
                Intent openLocationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // With every provider off, location settings open under request code 888 and no
                // location request is made.
                mActivity.startActivityForResult(openLocationIntent, 888);
                Toast.makeText(mActivity.getApplicationContext(), "为了位置的准确性,请您打开定位服务", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getLocation(boolean isRequestLocationUpdates) {
        if (isRequestLocationUpdates) {
            TencentLocationRequest request = TencentLocationRequest.create();
            // Asks for an update every 1000 ms and allows cached positions; the level value is
            // passed on as it stands.
            request.setInterval(1000);
            request.setRequestLevel(3);
            request.setAllowCache(true);
            if (mLocationManager == null)
                mLocationManager = TencentLocationManager.getInstance(mActivity);
            // 每次请求重新计数定位次数
            locationCount = 0;
            // A non-zero return means the listener was not registered, and the branch below
            // handles it.
            int error = mLocationManager.requestLocationUpdates(
                    request, new TencentLocationListener() {
                        @Override
                        public void onLocationChanged(TencentLocation location, int error, String reason) {
                            // Counts every callback. Success sets the count to 5 so that updates
                            // stop at once; failures stop on the fifth callback. Example: fail,
                            // fail, success goes 1, 2, then 3 forced to 5 and stops.
                            locationCount++;
                            //定位成功
                            if (error == TencentLocation.ERROR_OK) {
                                // An analytics event is sent for every callback, carrying the
                                // address on success or the error code on failure.
                                MobclickAgent.onEvent(mActivity, "app_getLocation", location.getAddress() + location.getName());
                                locationCount = 5;
                            } else {
                                MobclickAgent.onEvent(mActivity, "app_getLocation", "failedError_" + String.valueOf(error));
                            }
                            //定位成功立即停止定位，失败则在定位5次之后停止定位；
                            if (locationCount == 5) {
                                // After five failures the last failed location is passed on as
                                // well, so the page still gets one reply.
                                showLocation(location);
                                mLocationManager.removeUpdates(this);
                            }

                        }

                        @Override
                        public void onStatusUpdate(String name, int status, String desc) {
                        }
                    });
            // 注册失败统计注册失败状态码
            if (error != 0) {
                MobclickAgent.onEvent(mActivity, "app_getLocation", "registerFailed_" + String.valueOf(error));
                // Sends the page the values stored from an earlier fix, or empty strings if there
                // never was one.
                showLocation(null);
            }
        } else {
            // Only the true branch is reached from this class; false just sends the stored values.
            showLocation(null);
        }
    }

    //展示地址信息
    private void showLocation(TencentLocation location) {
        if (location != null) {
            // The address is replaced only when getAddress is not null, and the name is appended
            // to it. A null address therefore leaves the old text in place with the new name added
            // after it.
            if (location.getAddress() != null)
                address = location.getAddress();
            if (location.getName() != null)
                address += location.getName();
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        }

        // loadUrl must run on the WebView's thread, so the script call is posted to it.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // 转义反斜杠和单引号，避免地址文本破坏脚本
                String safeAddress = address.replace("\\", "\\\\").replace("'", "\\'");
                // Arguments go in the order address, longitude, latitude, which is the order the
                // page's addressSet receives them.
                mWebView.loadUrl("javascript:addressSet('" + safeAddress + "','" + longitude + "','" + latitude + "')");
            }
        });
    }


    private boolean isSystemLocationEnable() {
        LocationManager locationManager = (LocationManager) (mActivity.getSystemService(Context.LOCATION_SERVICE));
        // Either GPS or network location being on is enough for a request.
        boolean gpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOpen = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsOpen || networkOpen) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    public void qrcodeSignIn() {
        // Without camera permission this only asks for it, under the same request code as the
        // storage request, and no scan starts until the page calls again.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_EXTERNAL_STORAGE);
        } else {
            Intent intent = new Intent(MyAppFragment.getActivityContext(), CaptureActivity.class);
            // The scan result returns to the activity's onActivityResult under QRCODE_SIGN_IN.
            mActivity.startActivityForResult(intent, AppWebView.QRCODE_SIGN_IN);
        }
    }
}
