/*
 * Runs the signed-in user's main screen: fragments fill a content area and a footer, and a sliding
 * side menu shows the user's profile and account actions. onCreate also starts three background
 * tasks. A version query through HttpPostRunnable goes to VersionHandler, which may offer an
 * update that updateSoft downloads; a second version query in initFace sets isClick and isNew,
 * which decide whether the menu's own download path may run. Both download paths end in
 * checkAndroidVersion, which may go through the install-permission request and the settings screen
 * before installAPK checks the archive and hands it to the system installer. A password check
 * chains PasswordHandle to PasswordConfigHandle, and location updates fill static fields that are
 * read through static getters.
 */
package com.fendario.dafc.hippo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.BlankFragment;
import com.fendario.dafc.FooterFragment;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.base.BindMobilePhoneFragment;
import com.fendario.dafc.base.MineFragment;
import com.fendario.dafc.base.ModifyPasswordFragment;
import com.fendario.dafc.base.ServerInfoFragment;
import com.fendario.dafc.widget.SlidingMenu;
import com.fendario.util.CommonUtil;
import com.fendario.util.DebugUtil;
import com.fendario.util.FileUtils;
import com.fendario.util.GPSUtil;
import com.fendario.util.HttpDownUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.JSONHelper;
import com.fendario.util.RequestUtil;
import com.fendario.util.StrUtil;
import com.fendario.util.ThreadPoolUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for location: the location manager registered in onCreate calls onLocationChanged
 * and onStatusUpdate until onLocationChanged or onDestroy removes this listener.
 */
public class MainFrameActivity extends BaseActivity implements TencentLocationListener {

    /**
     * 个人信息
     */
    private TextView userName, userLoginName, userIndentifyInfo, userInstutution, signature, downProgress, versionInfo;
    /**
     * Side-menu rows; eventProcessing attaches their click listeners, so onCreate must look them
     * up before it calls that method.
     */
    private LinearLayout modifyEmailLayout, modifyPasswordLayout, serverInfoLayout, logoutLayout, versionInfoLayout;
    /**
     * Each menu action that swaps the main fragment calls toggle() on this menu to close it, and
     * fragments can reach it through getMenu().
     */
    private SlidingMenu menu;
    /**
     * 选择照片的回调
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * 更新地址
     */
    private String updateAddress = "";
    private JSONObject jsonObject = null;
    /**
     * 安装包
     */
    private File installFile;
    /**
     * 服务器版本
     */
    private String serverVersion;
    /**
     * Mobile number and email from the last profile reply in bindData; both stay empty until that
     * reply arrives and are passed as "phone" and "email" to BindMobilePhoneFragment.
     */
    private String mobileStr = "";
    private String emailStr = "";
    /**
     * Download address from VersionHandler's reply, kept in a field so updateSoft can still use it
     * after onRequestPermissionsResult returns from the storage permission prompt; the menu
     * download uses updateAddress instead.
     */
    private String newUpdateAddress;
    /**
     * 软件更新的进度条
     */
    private ProgressDialog pd;

    /**
     * 定位信息
     */
    private static String address = "未知地址";
    /**
     * 纬度
     */
    private static String latitude = "";
    /**
     * 经度
     */
    private static String longitude = "";
    /**
     * 定位管理器
     */
    private GPSUtil gpsUtil;
    /**
     * Whether the menu's version row may start a download. It is false while a menu download runs
     * and when the server reports no update, and it turns true again when a download succeeds or
     * fails.
     */
    private boolean isClick = true;
    /**
     * initFace sets this true when the reply's SystemError is neither "1" nor "4"; together with
     * isClick false, it makes the version row only show a toast saying the app is up to date.
     */
    private boolean isNew = false;
    /**
     * 二次退出程序时间的间隔时间
     */
    long preTime = 0;

    /**
     * 请求选择本地媒体的回调返回值
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * 读写SD卡权限的请求码
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;
    /**
     * 安装未知来源应用权限的请求码
     */
    private static final int REQUEST_INSTALL_PACKAGES_REQUESTCODE = 10010;
    /**
     * 定位更新的次数
     */
    private int locationUpdateCount = 0;
    /**
     * 缓存localInfoStr
     */
    private String localInfoStr;

    /**
     * The layout is set first so the findViewById calls below resolve, and views must be bound
     * before eventProcessing and initFace use them. Location updates, the version check and the
     * password check are all started from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainframe);         // 设置内容
        // The main area starts with a blank fragment; menu rows and the face image replace it
        // later.
        initFragment(R.id.mainFragment, new BlankFragment());         // 主界面加载
        initFragment(R.id.footerFragment, new FooterFragment());         // 底部资源加载

        menu = (SlidingMenu) findViewById(R.id.id_menu);         // 左划菜单

        userName = (TextView) findViewById(R.id.userName);
        userLoginName = (TextView) findViewById(R.id.userLoginName);
        userIndentifyInfo = (TextView) findViewById(R.id.userIndentifyInfo);
        userInstutution = (TextView) findViewById(R.id.userInstutution);
        signature = (TextView) findViewById(R.id.signature);
        downProgress = (TextView) findViewById(R.id.downProgress);
        versionInfo = (TextView) findViewById(R.id.versionInfo);

        modifyEmailLayout = (LinearLayout) findViewById(R.id.modifyEmailLayout);
        modifyPasswordLayout = (LinearLayout) findViewById(R.id.modifyPasswordLayout);
        serverInfoLayout = (LinearLayout) findViewById(R.id.serverInfoLayout);
        logoutLayout = (LinearLayout) findViewById(R.id.logoutLayout);
        versionInfoLayout = (LinearLayout) findViewById(R.id.versionInfoLayout);

        // 事件处理
        eventProcessing();
        // 左划菜单的个人信息和版本状态
        initFace();

        // 定位初始化
        TencentLocationRequest request = TencentLocationRequest.create();
        //调用requestLocationUpdates()方法请求位置更新
        TencentLocationManager.getInstance(this).requestLocationUpdates(request, this);

        //版本更新
        AccessSSOKeeper.removeLocalFileInfo(this,"checkUpdate");

        //判断是否有网络
        if(HttpPostRunnable.isNetworkAvailable(this)){
            //版本检查
            VersionHandler versionHandler = new VersionHandler();
            // The reply goes to VersionHandler, which may show the update dialog; without a
            // network the check is skipped and only a toast appears.
            ThreadPoolUtils.execute(new HttpPostRunnable("android", "version", null, null, this, versionHandler));
        }else{
            Toast.makeText(this,"网络不畅，请检查网络",Toast.LENGTH_SHORT).show();
        }

        // Runs whatever the network state; PasswordHandle decides whether to fetch the password
        // policy.
        PasswordHandle handle = new PasswordHandle();
        ThreadPoolUtils.execute(new HttpPostRunnable("appUser", "shouldChangePassword",
                null, null, this, handle));
    }

    /**
     * 设置Fragment
     * @param resId
     * @param fg
     */
    private void initFragment(int resId, MainFragment fg) {
        // commitAllowingStateLoss lets the replace go through even after the activity state has
        // been saved, at the cost of possibly losing the change on restore.
        getSupportFragmentManager().beginTransaction().replace(resId, fg).commitAllowingStateLoss();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exiting needs two back presses within 2000 ms. Example: a press at t=5000 shows the
        // toast and sets preTime=5000; a press at t=6500 (gap 1500) finishes, notifies
        // MobclickAgent and exits the process, while a press at t=7500 (gap 2500) would only show
        // the toast again. Both branches return true, so the default back action never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - preTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                preTime = System.currentTimeMillis();
            } else {
                finish();
                MobclickAgent.onKillProcess(this);
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 再次请求权限的回调，进行处理
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles both permission requests made here. A storage grant resumes updateSoft with the
        // fields VersionHandler stored, and a denial only shows a toast. An install-permission
        // denial opens this package's unknown-sources settings page with request 10012, and
        // onActivityResult handles the return from that page.
        switch (requestCode) {
            //读写内存卡
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateSoft(serverVersion, newUpdateAddress);
                } else {
                    Toast.makeText(this,"暂无读写SD卡权限",Toast.LENGTH_SHORT).show();
                }
                break;
            //安装应用的权限申请
            case REQUEST_INSTALL_PACKAGES_REQUESTCODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant goes straight to installAPK, which still checks the file.
                    installAPK();
                } else {
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 10012);
                }
                break;
        }
    }

    /**
     * 对回调进行处理
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returning from the unknown-sources settings page (request 10012) runs
        // checkAndroidVersion again, so the user is either asked again or the install goes ahead.
        super.onActivityResult(requestCode, resultCode, intent);
        /**
         * 处理选择本地文件的返回结果
         */
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // If no chooser callback is pending, the result has nowhere to go.
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing intent delivers null, so the callback is still
            // answered.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so each callback is answered at most once.
            mUploadMessage = null;
        }else if(requestCode == 10012){
            //从设置中返回，再次检查是否开启未知来源权限
            checkAndroidVersion();
        }

    }

    /**
     * 事件处理，封装事件初始化
     */
    private void eventProcessing() {
        /** 事件处理 */
        modifyEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the mobile and email from the last profile load to the binding fragment.
                modifyMobileAndEmail(v);
                menu.toggle();
            }
        });
        modifyPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, new ModifyPasswordFragment()).commit();
                menu.toggle();
            }
        });
        serverInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, new ServerInfoFragment()).commit();
                menu.toggle();
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears stored session data, opens LoginActivity and finishes this screen,
                // then removes the WebView session cookies so the old web session is not reused.
                AccessSSOKeeper.clear(MainFrameActivity.this);
                Intent intent = new Intent(MainFrameActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
            }
        });
        // Resets the row label and hides the progress text before initFace's version reply can
        // change the label to "有新版本".
        versionInfo.setText("版本更新");
        downProgress.setVisibility(View.GONE);
        versionInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isNew false and isClick true, the upgrade dialog appears. With isClick
                // false and isNew true (the server says the app is current), a toast says it is up
                // to date. With isClick false and isNew false (a download is running), nothing
                // happens. isNew true with isClick true also does nothing.
                if (isNew || !isClick) {
                    if (!isClick && isNew) {
                        Toast.makeText(MainFrameActivity.this, "当前版本已是最新，无需更新！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainFrameActivity.this);
                    builder.setTitle("版本升级");
                    builder.setMessage("是否升级到最新版本？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isClick turns false at once so taps during the download are ignored;
                            // each exit path below sets it back.
                            isClick = false;
                            File downFilefile = null;
                            File sdDir = null;
                            // The APK is saved to external storage when it is mounted and to the
                            // data directory otherwise, named androidSuiteV<serverVersion>.apk at
                            // that directory's root.
                            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                            if (sdCardExist) {
                                sdDir = Environment.getExternalStorageDirectory();// 获取存储卡的目录
                                downFilefile = sdDir;
                            } else {
                                sdDir = Environment.getDataDirectory();
                                downFilefile = sdDir;
                            }
                            // Refuses a serverVersion that would put the file anywhere except
                            // directly in the chosen directory, for example one containing a
                            // separator that moves the file into a subdirectory or out of the
                            // directory.
                            if (!isInsideDir(downFilefile, new File(downFilefile, "androidSuiteV" + serverVersion + ".apk"))) {
                                isClick = true;
                                DebugUtil.toast(MainFrameActivity.this, "下载失败，请稍后再试！");
                                return;
                            }
                            final File finalSdDir = sdDir;
                            HttpUtils http = new HttpUtils();
                            // Downloads updateAddress to that path; the callbacks drive the row
                            // label and its percentage text.
                            http.download(updateAddress, downFilefile.getAbsolutePath() + "/androidSuiteV" + serverVersion + ".apk", true, true, new RequestCallBack<File>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    versionInfo.setText("正在下载");
                                    downProgress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                    DecimalFormat df = new DecimalFormat("0.0");
                                    // Percentage with one decimal place, e.g. current 512 KB of
                                    // total 2048 KB gives "进度:25.0%".
                                    downProgress.setText("进度:" + df.format(((double) current / (double) total) * 100.0) + "%");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    versionInfo.setText("版本更新");
                                    downProgress.setVisibility(View.GONE);
                                    // On success, the downloaded file goes to checkAndroidVersion
                                    // before the row is enabled again.
                                    installFile = responseInfo.result;
                                    checkAndroidVersion();
                                    isClick = true;
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    versionInfo.setText("版本更新");
                                    downProgress.setVisibility(View.GONE);
                                    isClick = true;
                                    //下载错误 重复下载出现416的错误
                                    if (error.getExceptionCode() == 416) {
                                        // An HTTP 416 (range not satisfiable) after a repeated
                                        // download is taken to mean the file is already complete
                                        // on disk, so the expected path is installed; installAPK's
                                        // signature check still applies.
                                        installFile = new File(finalSdDir.getAbsolutePath() + "/androidSuiteV" + serverVersion + ".apk");
                                        checkAndroidVersion();
                                    } else {
                                        DebugUtil.toast(MainFrameActivity.this, "下载失败，请稍后再试！");
                                    }
                                }
                            });
                        }

                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });
    }

    /**
     * From Android 8.0, installing needs permission to request package installs. Without it, the
     * user is asked first and the method returns, and installAPK is reached later through
     * onRequestPermissionsResult or the return from settings. Below 8.0 the install goes ahead
     * directly, and choosing cancel drops it.
     */
    private void checkAndroidVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission == false) {
                //请求安装未知应用来源的权限
                new AlertDialog.Builder(this).setMessage("升级新版本安装应用需要打开未知来源权限，请去设置中开启权限").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainFrameActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PACKAGES_REQUESTCODE);
                    }
                }).show();
                return;
            }
        }
        installAPK();
    }

    private void installAPK() {
        // Refuses a missing file or one without this app's package name and identical signatures,
        // so only such an archive reaches the installer.
        if (installFile == null || !isOwnPackageArchive(installFile)) {
            Toast.makeText(this, "安装包校验失败，请重新下载！", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //如果是7.0以上版本，需要FileProvider获取文件的Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(MainFrameActivity.this, getPackageName() + ".fileProvider", installFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * Reads the archive's package info with signatures and returns false if the archive can't be
     * parsed, has another package name or carries no signatures. Otherwise it compares them with
     * the installed app's signatures: Arrays.equals needs the same count in the same order, and an
     * app with no signatures never matches.
     */
    private boolean isOwnPackageArchive(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && own.signatures.length > 0 && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symlinks, so the check is on where the file really
     * lands: it returns true only when the canonical parent equals the canonical directory.
     * Example: for dir /sdcard, androidSuiteV1.2.apk passes, while androidSuiteV1/2.apk resolves
     * to parent /sdcard/androidSuiteV1 and fails. Any IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 修改邮箱和手机号
     *
     * @param view
     */
    private void modifyMobileAndEmail(View view) {
        // The fragment gets the current phone and email, which are empty before the profile loads.
        Bundle bundle = new Bundle();
        bundle.putString("phone", mobileStr);
        bundle.putString("email", emailStr);
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, new BindMobilePhoneFragment(bundle)).commit();
    }

    /**
     * 初始化Face布局
     */
    private void initFace() {
        // Starts two requests. The profile query goes to MyHandler and then bindData. A direct
        // POST of the installed version to the version endpoint only sets the menu row's state,
        // unlike the check in onCreate, which can raise a dialog.
        String userKey = getCurrentUserKey();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userKey", userKey);
        MyHandler handler = new MyHandler();
        ThreadPoolUtils.execute(new HttpPostRunnable("android", "getUserDetailInfo",
                params, null, this, handler));

        // 去服务器获取版本更新的信息
        String[] paramsKeys = {"APPversion"};
        String[] paramValues = {RequestUtil.getVersion(MainFrameActivity.this)};
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, RequestUtil.getRequestUrl("android", "version", this),
                RequestUtil.getParams(paramsKeys, paramValues), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A SystemError of "1" or "4" stores the server version, changes the
                            // label to "有新版本" and allows downloads; any other value marks the app
                            // as current and blocks downloads. A reply without SystemError leaves
                            // the flags unchanged, and updateAddress is read for any reply that
                            // has SystemError, so if it is missing the code ends up in the catch.
                            if (jsonObject != null && jsonObject.has("SystemError")) {
                                String systemError = jsonObject.getString("SystemError");
                                updateAddress = jsonObject.getString("updateAddress");
                                if ("1".equals(systemError) || "4".equals(systemError)) {
                                    serverVersion = jsonObject.getString("ServerVersion");
                                    versionInfo.setText("有新版本");
                                    isClick = true;
                                    isNew = false;
                                }else{
                                    isClick = false;
                                    isNew = true;
                                }
                            }
                        } catch (JSONException e) {
                            DebugUtil.toast(MainFrameActivity.this, "服务器获取数据出错，请稍后重试！");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        DebugUtil.toast(MainFrameActivity.this, "服务器获取数据出错，请稍后重试！");
                    }
                });
    }

    /**
     * 处理返回的数据
     *
     * @param jsonObject
     */
    public void bindData(JSONObject jsonObject) {
        // Relative folder androidSuite/userFace/ under which face images are cached per key; a
        // null reply changes nothing.
        StringBuffer faceRoot = new StringBuffer("androidSuite");
        faceRoot.append(File.separator);
        faceRoot.append("userFace");
        faceRoot.append(File.separator);
        if (jsonObject != null) {
            FileUtils fileUtils = new FileUtils();
            try {
                String userFaceKey = JSONHelper.isNotEmpty(jsonObject, "userFaceKey") ? jsonObject.getString("userFaceKey") : "";
                String signatureStr = jsonObject.getString("signature");
                // An empty or literal "null" signature is shown as placeholder text.
                if (signatureStr == null || "".equals(signatureStr) || "null".equals(signatureStr)) {
                    signatureStr = "这家伙很懒，什么都没留下";
                }
                String academyTitle = jsonObject.getString("academyTitle");
                mobileStr = jsonObject.getString("mobile");
                emailStr = jsonObject.getString("email");
                String userIdentity = AccessSSOKeeper.readLocalFileInfo(this, "userIdentity");
                // Maps the stored identity to a display label. The checks run in the order admin,
                // expert, parent, teacher, student, and each replacement is Chinese text without
                // any of the later keywords, so the first keyword found wins: "teacher,admin"
                // becomes 管理员. An identity that matches none is shown as stored.
                if(userIdentity !=null && !"".equals(userIdentity)){
                    if (userIdentity.indexOf("admin") > -1) {
                        userIdentity = "管理员";
                    }
                    if (userIdentity.indexOf("expert") > -1) {
                        userIdentity = "专家";
                    }
                    if (userIdentity.indexOf("parent") > -1) {
                        userIdentity = "家长";
                    }
                    if (userIdentity.indexOf("teacher") > -1) {
                        userIdentity = "老师";
                    }
                    if (userIdentity.indexOf("student") > -1) {
                        userIdentity = "学生";
                    }
                }
                String userNameStr = jsonObject.getString("userName");
                String loginNameStr = jsonObject.getString("loginName");
                userName.setText(userNameStr);
                userLoginName.setText(loginNameStr);
                userIndentifyInfo.setText(userIdentity);
                // The institution line changes only when academyTitle has a value; it is wrapped
                // in full-width brackets and cut to one line with an ellipsis at the end.
                if (StrUtil.hasVal(academyTitle)) {
                    academyTitle = "（" + academyTitle + "）";
                    userInstutution.setText(academyTitle);
                    userInstutution.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    userInstutution.setSingleLine(true);
                }
                signature.setText(signatureStr);

                // Tapping the face image opens MineFragment and closes the menu; the listener is
                // attached on each profile load.
                ImageView faceView = (ImageView) findViewById(R.id.personInfo);
                faceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment, new MineFragment()).commit();
                        menu.toggle();
                    }
                });

                //根据userKey判断本地是否存在，若存在读取本地文件
                if (CommonUtil.isNotEmpty(userFaceKey)) {
                    // The local cache path is getSDPATH() plus androidSuite/userFace/<key>/<name>,
                    // e.g. key k1 and name a.png give androidSuite/userFace/k1/a.png after the SD
                    // root; existence is tested on the relative form, while the image is loaded
                    // from the absolute one.
                    String userFaceName = jsonObject.getString("userFaceName");
                    StringBuffer userFacePath = new StringBuffer(fileUtils.getSDPATH());
                    userFacePath.append(faceRoot);
                    userFacePath.append(userFaceKey);
                    userFacePath.append(File.separator);
                    userFacePath.append(userFaceName);

                    StringBuffer filePath = new StringBuffer(faceRoot);
                    filePath.append(userFaceKey).append(File.separator).append(userFaceName);
                    if (fileUtils.isFileExist(filePath.toString())) {
                        //从本地获取图片
                        faceView.setImageURI(Uri.fromFile(new File(userFacePath.toString())));
                    } else {
                        //从服务器获取图片
                        if (CommonUtil.isNotEmpty(userFaceName)) {
                            // The image URL is the server site plus "/blob?key=" and the face key
                            // (File.separator is "/" on Android). It is fetched only when a file
                            // name exists, because the image is saved under that name.
                            String serverWebsite = ServerWebsite.getServerWebsite(this);
                            StringBuffer imageUrl = new StringBuffer(serverWebsite);
                            imageUrl.append(File.separator);
                            imageUrl.append("blob");
                            imageUrl.append("?");
                            imageUrl.append("key");
                            imageUrl.append("=");
                            imageUrl.append(userFaceKey);
                            HttpDownUtil httpDownUtil = new HttpDownUtil();
                            // The download runs on the thread pool; the picture is set on the UI thread.
                            ThreadPoolUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // save2SDCard writes into the per-key folder on a pool thread;
                                    // the view update goes through runOnUiThread because views may
                                    // only be touched on the main thread.
                                    int save2SDCard = httpDownUtil.save2SDCard(imageUrl.toString(), faceRoot.append(userFaceKey).append(File.separator).toString(), userFaceName);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A result of -1 shows a failure toast, but the image
                                            // is set from the expected path either way.
                                            if (save2SDCard == -1) {
                                                DebugUtil.toast(MainFrameActivity.this, "头像加载失败!");
                                            }
                                            faceView.setImageURI(Uri.fromFile(new File(userFacePath.toString())));
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed or incomplete profile JSON is only logged, and texts already set stay
                // as they are.
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A NullPointerException anywhere in the binding shows a face-load failure toast.
                DebugUtil.toast(this,"加载头像失败!");
            }
        }
    }

    /**
     * Profile reply handler: passes msg.obj straight to bindData, where a null reply does nothing.
     */
    private class MyHandler extends HttpPostHandler {
        @Override
        public void MyHanderMethod(Message msg) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            MainFrameActivity.this.bindData(jsonObject);
        }
    }

    /**
     * Callback for raw touch events; registered implementations see every event the activity
     * dispatches.
     */
    static public interface MyTouchListener {

        public void onTouchEvent(MotionEvent ev);
    }

    /**
     * 获取定位地址
     *
     * @return
     */
    public static String getAddress() {
        // The location fields are static, so the last fix is shared across instances and readable
        // without an activity reference; until a successful fix they hold "未知地址" and empty
        // strings.
        return address;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    /**
     * Status changes from the location provider are ignored.
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    /**
     * 定位成功后调用
     * @param tencentLocation
     * @param i
     * @param s
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        // Stops updates after the first successful fix or after ten callbacks in total. Each call
        // adds one to the count, and a success stores the address and coordinates and sets the
        // count to 10. Example: three failures then a success give counts 1, 2, 3, then 10, and
        // updates are removed; ten failures reach 10 the same way.
        locationUpdateCount++;
        if (TencentLocation.ERROR_OK==i){
            address = tencentLocation.getAddress();
            latitude = String.valueOf(tencentLocation.getLatitude());
            longitude = String.valueOf(tencentLocation.getLongitude());
            locationUpdateCount = 10;
        }else{
            Log.e("hehe", "定位失败");
        }

        // Both paths reach exactly 10, so either one ends the updates.
        if (locationUpdateCount==10){
            TencentLocationManager.getInstance(this).removeUpdates(this);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before destruction so the manager stops calling this activity, which also
        // covers the case where no fix ever arrived.
        TencentLocationManager.getInstance(this).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Listeners fed by dispatchTouchEvent; duplicates are allowed, and unRegisterMyTouchListener
     * removes one occurrence.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    public SlidingMenu getMenu() {
        return menu;
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }

    /**
     * Every listener sees each event before normal dispatch; none can consume it, since the return
     * value always comes from super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : myTouchListeners) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 修改密码处理的回调
     */
    private class PasswordHandle extends HttpPostHandler {
        /**
         * First step of the password check: only when both success and data are true does it ask
         * for the security/simplePasswordCheck config, which PasswordConfigHandle reads. A null
         * reply, a false flag or a missing data key ends the chain, and JSON errors are ignored.
         */
        @Override
        public void MyHanderMethod(Message msg) {
            JSONObject json = (JSONObject) msg.obj;
            if (json != null) {
                try {
                    if (json.has("success") && json.getBoolean("success")) {
                        Boolean data = null;
                        if (json.has("data")){
                            data = json.getBoolean("data");
                        }
                        if (data != null && data) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("module", "security");
                            params.put("name", "simplePasswordCheck");
                            ThreadPoolUtils.execute(new HttpPostRunnable("appConf", "get",
                                    params, null, MainFrameActivity.this, new PasswordConfigHandle()));
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * 修改密码处理的回调
     */
    private class PasswordConfigHandle extends HttpPostHandler {
        /**
         * A config value of 1 opens ModifyPasswordActivity as a suggestion and 2 opens it with
         * isForce true; 0, a missing data key or any other number opens nothing.
         */
        @Override
        public void MyHanderMethod(Message msg) {
            JSONObject json = (JSONObject) msg.obj;
            if (json != null) {
                try {
                    if (json.has("success") && json.getBoolean("success")) {
                        int type = json.has("data") ? json.getInt("data") : 0;
                        if (type == 1 || type == 2) {
                            boolean isForce = type == 2;
                            Intent intent = new Intent(MainFrameActivity.this, ModifyPasswordActivity.class);
                            intent.putExtra("isForce", isForce);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Startup version reply: SystemError "1" offers an update and "4" demands one, and a non-empty
     * versionDesc replaces either prompt. For "4", back presses and outside taps can't dismiss the
     * dialog, and choosing cancel clears the session and exits with -1.
     */
    private class VersionHandler extends HttpPostHandler{
        @Override
        public void MyHanderMethod(Message msg) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject != null && jsonObject.has("SystemError")) {
                try {
                    final String systemError = jsonObject.getString("SystemError");
                    // The fields are stored before the branch so onRequestPermissionsResult can
                    // resume the download after a permission prompt; if ServerVersion or
                    // updateAddress is missing, an exception is thrown and no dialog appears.
                    serverVersion = jsonObject.getString("ServerVersion");
                    newUpdateAddress = jsonObject.getString("updateAddress");
                    if ("1".equals(systemError) || "4".equals(systemError)) {
                        String title = "发现新的版本，是否升级？";
                        if ("4".equals(systemError)) {
                            title = "当前版本过低，需要升级！";
                        }
                        if (jsonObject.has("versionDesc")&& !TextUtils.isEmpty(jsonObject.getString("versionDesc"))){
                            title=jsonObject.getString("versionDesc");
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainFrameActivity.this);
                        builder.setTitle("版本升级")
                                .setMessage(title)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MobclickAgent.onEvent(MainFrameActivity.this, "version_update");
                                        // Before Android 6.0 storage permission is granted at
                                        // install time, so the download starts at once; later
                                        // versions check it and request it if needed, continuing
                                        // in onRequestPermissionsResult.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                            // 直接下载
                                            updateSoft(serverVersion, newUpdateAddress);
                                        } else {
                                            int checkWriteStoragePermission = ContextCompat.checkSelfPermission(
                                                    MainFrameActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            if (PackageManager.PERMISSION_GRANTED == checkWriteStoragePermission) {
                                                updateSoft(serverVersion, newUpdateAddress);
                                            } else {
                                                //没有权限，申请权限。
                                                ActivityCompat.requestPermissions(MainFrameActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                            }
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MobclickAgent.onEvent(MainFrameActivity.this, "version_cancel");
                                if ("4".equals(systemError)) {
                                    AccessSSOKeeper.clear(MainFrameActivity.this);
                                    MobclickAgent.onKillProcess(MainFrameActivity.this);
                                    System.exit(-1);
                                }
                            }
                        });
                        if ("4".equals(systemError)) {
                            builder.setCancelable(false);
                        }
                        builder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Replaces the inherited message handling: the network-disconnect and network-error codes
         * show a toast, and all other codes are ignored here.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HttpPostRunnable.NETWORK_DISCONNECT:
                    Toast.makeText(MainFrameActivity.this,"网络不畅,请检查网络！",Toast.LENGTH_SHORT).show();
                    break;
                case HttpPostRunnable.NETWORK_ERROR:
                    Toast.makeText(MainFrameActivity.this,"网络不畅,请检查网络！",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same save location and path check as the menu download, but shows progress in a
     * dialog that can't be cancelled. The serverVersion parameter shadows the field, and the file
     * path is built from the parameter.
     */
    private void updateSoft(final String serverVersion, String updateAddress) {
        File downFilefile = null;
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取存储卡的目录
            downFilefile = sdDir;
        } else {
            sdDir = Environment.getDataDirectory();
            downFilefile = sdDir;
        }
        if (!isInsideDir(downFilefile, new File(downFilefile, "androidSuiteV" + serverVersion + ".apk"))) {
            Toast.makeText(MainFrameActivity.this, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            return;
        }
        pd = new ProgressDialog(this);
        pd.setTitle("下载中...");
        pd.setMax(100);
        pd.setCancelable(false);

        final File finalSdDir = sdDir;
        HttpUtils http = new HttpUtils();
        // On success, the saved location is shown in a toast and the install check runs. A 416 is
        // treated as a file already complete at the expected path, and other failures record an
        // analytics event and show a toast.
        http.download(updateAddress, downFilefile.getAbsolutePath() + "/androidSuiteV" + serverVersion + ".apk", true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                pd.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                DecimalFormat df = new DecimalFormat("0.0");
                // Progress with one decimal place, e.g. 3 MB of 12 MB shows "下载进度:25.0%".
                pd.setMessage("下载进度:" + df.format(((double) current / (double) total) * 100.0) + "%");
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                MobclickAgent.onEvent(MainFrameActivity.this, "down_success");
                pd.dismiss();
                installFile = responseInfo.result;
                String filePath = finalSdDir.getAbsolutePath() + "/androidSuiteV" + serverVersion + ".apk";
                Toast.makeText(MainFrameActivity.this, "文件下载至" + filePath, Toast.LENGTH_LONG).show();
                checkAndroidVersion();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pd.dismiss();
                //下载错误 重复下载出现416的错误
                if (error.getExceptionCode() == 416) {
                    installFile = new File(finalSdDir.getAbsolutePath() + "/androidSuiteV" + serverVersion + ".apk");
                    checkAndroidVersion();
                } else {
                    MobclickAgent.onEvent(MainFrameActivity.this, "down_failed");
                    Toast.makeText(MainFrameActivity.this, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
