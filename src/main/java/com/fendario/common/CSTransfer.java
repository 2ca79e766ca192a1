/*
 * Sends a multipart POST to a server URL built from a base address plus module and action, adds
 * app version, language and an update-check flag, and parses the reply as JSON. A reply carrying
 * SystemError is turned into a dialog on the main thread and the call returns null. Any exception
 * shows a toast and also returns null. applicationContext and updateStr are static state shared by
 * all calls and read later by posted runnables. The update-check flag lives in AccessSSOKeeper:
 * first run and the login action store "true", and cancelling an update dialog stores "false".
 */
package com.fendario.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fendario.config.ServerWebsite;
import com.fendario.util.DebugUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @bottomDescription : 连接服务器并获得服务器返回的JSONObject类型的数据
 *
 * @ClassName : CSTransfer.java
 */
public class CSTransfer {
    /* 连接超时时间 */
    private static final int TIME_OUT = 10 * 1000;
    /**
     * The download link is this prefix plus the server version plus ".apk", e.g. version "2.1"
     * gives ".../androidSuiteV2.1.apk".
     */
    private static final String UPDATE_URL_PREFIX = "http://203.0.113.10:10080/appDownload/androidSuiteV";
    /**
     * Overwritten by each connServer call; the main-thread dialogs read it later, so they use
     * whichever context the most recent call stored.
     */
    private static Context applicationContext;
    /**
     * Starts as the bare prefix and keeps the last ServerVersion seen across calls until another
     * response replaces it.
     */
    private static String updateStr = UPDATE_URL_PREFIX;

    /**
     * Returns true as soon as any network reports CONNECTED; a null array or no connected network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = mgr.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @Description :请求数据封装
     */
    public static JSONObject post(String module, String action,
                                  Map<String, Object> data, File file, Context context) {
        // Only the base address comes from ServerWebsite; everything else is delegated unchanged.
        StringBuffer serverAddress = new StringBuffer(
                ServerWebsite.getServerWebsite(context));
        return connServer(serverAddress.toString(), module, action, data, file,
                context);
    }

    /**
     * @Description :测试接口
     */
    public static JSONObject testConn(String serverAddress, Context context) {
        // With module "android" and action "testConn" the request goes to serverAddress +
        // "/android/testConn.do", carrying only the fixed fields.
        return connServer(serverAddress, "android", "testConn", null, null,
                context);
    }

    /**
     * @Description :连接服务器 , 并与服务器交互获得返回的数据
     * <p/>
     * param module 连接模块 param action 请求方链接 param data 请求参数 return connServer 请求到的数据
     */
    private static JSONObject connServer(String serverAddress, String module,
                                         String action, Map<String, Object> data, File file,
                                         Context context) {
        // Stored before anything else so the runnables posted below can reach a context after this
        // method has returned.
        applicationContext = context;
        // A null map is replaced so the fixed fields can be added; a non-null map from the caller
        // gets these extra entries put into it.
        if (null == data) {
            data = new HashMap<String, Object>();
        }
        //decide app updata
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        // If the package lookup fails, APPversion is simply left out and the request still goes
        // ahead.
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            String version = packInfo.versionName;
            data.put("APPversion", version);
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }
        data.put("appLanguage", "android");
        //decide whether to check update both server and clint
        String checkUpdate = AccessSSOKeeper.readLocalFileInfo(context, "checkUpdate");

        // readLocalFileInfo returns "" for a missing key, so the first run stores and sends
        // "true"; a login request also forces "true", overriding a "false" left by a cancelled
        // update dialog; otherwise the stored value is sent as is.
        if (checkUpdate == null || "".equals(checkUpdate)) {
            checkUpdate = "true";
            AccessSSOKeeper.writeLocalFileInfo(context,
                    "checkUpdate", "true");
        } else if (action != null && action.equals("login")) {
            //登录界面，不需要询问用户检查更新，直接检查
            checkUpdate = "true";
            AccessSSOKeeper.writeLocalFileInfo(context,
                    "checkUpdate", "true");
        }
        data.put("checkUpdate", checkUpdate);
        StringBuffer addressStr = new StringBuffer(serverAddress);
        if (null != module && !"".equals(module)) {
            addressStr.append("/");
            addressStr.append(module);
        }
        if (null != action && !"".equals(action)) {
            addressStr.append("/");
            addressStr.append(action);
            addressStr.append(".do");
        }
        // connection a server.
        HttpClient httpClient = new DefaultHttpClient();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                TIME_OUT);
        // The same 10-second TIME_OUT covers connecting, socket reads and waiting for a pooled
        // connection.
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIME_OUT);
        ConnManagerParams.setTimeout(httpClient.getParams(), TIME_OUT);
        HttpPost httpPost = new HttpPost(addressStr.toString());
        // The body is always multipart, even when there is no file to upload.
        MultipartEntity multiParts = new MultipartEntity();
        /* 有文件上传 */
        if (null != file) {
            FileBody fileBody = new FileBody(file);
            // The server receives the upload under the field name "uploadFile".
            multiParts.addPart("uploadFile", fileBody);
        }
        if (null != data && !data.isEmpty()) {
            Set<Entry<String, Object>> dataEntrys = data.entrySet();
            for (Entry<String, Object> de : dataEntrys) {
                try {
                    // Each value is sent as UTF-8 text via String.valueOf, so a null value becomes
                    // the string "null".
                    StringBody sb = new StringBody(String.valueOf(de.getValue()), Charset.forName(HTTP.UTF_8));
                    multiParts.addPart(de.getKey(), sb);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        httpPost.setEntity(multiParts);
        JSONObject jsonObject = null;
        StringBuffer result = new StringBuffer();
        try {
            HttpResponse response = httpClient.execute(httpPost);
            // A non-200 status leaves result empty; new JSONObject("") then throws, so the request
            // ends in the catch below with a toast and null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                result.append(EntityUtils.toString(httpEntity, HTTP.UTF_8));
            }
            String jsonStr = result.toString();
            jsonObject = new JSONObject(jsonStr);
            if (jsonObject != null) {
                if (jsonObject.has("SystemError")) {
                    String errorCode = jsonObject.getString("SystemError");

                    // getString throws if ServerVersion is absent, which also sends the flow into
                    // the catch below instead of showing a dialog.
                    String serverVersion = jsonObject.getString("ServerVersion");

                    // An empty version leaves updateStr as it was from earlier calls.
                    if (null != serverVersion && !serverVersion.equals("")) {
                        updateStr = UPDATE_URL_PREFIX + serverVersion + ".apk";
                    }
                    int code = -1;//message code

                    // Only the strings "0" to "4" are mapped; anything else leaves code at -1,
                    // which matches no dialog case, though null is still returned.
                    switch (errorCode) {
                        case "0":
                            code = 0;
                            break;
                        case "1":
                            code = 1;
                            break;
                        case "2":
                            code = 2;
                            break;
                        case "3":
                            code = 3;
                            break;
                        case "4":
                            code = 4;
                            break;
                    }

                    // Copied into a final local so the anonymous Runnable can read it.
                    final int messageCode = code;
                    // dialogs and toasts are shown on the main thread; the request runs on a worker
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            switch (messageCode) {
                                case 0:
                                    // Code 0: the only button ends the process.
                                    new AlertDialog.Builder(applicationContext).setTitle("服务器不支持移动应用访问！").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.exit(-1);
                                        }
                                    }).show();
                                    break;
                                case 1: //current app lower,recommend update
                                    // Code 1 is an optional update: OK opens updateStr with a VIEW
                                    // intent, Cancel stores checkUpdate "false" so later requests
                                    // send "false" until a login resets it; a toast is shown
                                    // alongside the dialog.
                                    StringBuffer debugStr = new StringBuffer();
                                    debugStr.append("当前客户端版本过低，建议升级！");
                                    new AlertDialog.Builder(applicationContext).setTitle("当前客户端版本过低，是否升级？(可选择)")
                                            .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //download apk
                                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(updateStr));
                                                    // NEW_TASK is needed because the activity is started
                                                    // from the application context rather than from an
                                                    // activity.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    applicationContext.getApplicationContext().startActivity(intent);
                                                }
                                            }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AccessSSOKeeper.writeLocalFileInfo(applicationContext,
                                                    "checkUpdate", "false");
                                        }
                                    }).show();
                                    DebugUtil.toast(applicationContext, debugStr.toString());
                                    break;
                                case 2: //接口获取app版本错误
                                    // Code 2: as with code 0, the only button ends the process.
                                    new AlertDialog.Builder(applicationContext).setTitle("获取版本信息有误！").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.exit(-1);
                                        }
                                    }).show();
                                    break;
                                case 3: //force update
                                    // Code 3: OK opens the download link; Cancel only stores
                                    // checkUpdate "false" and the app keeps running.
                                    new AlertDialog.Builder(applicationContext).setTitle("客户端版本与服务器版本不符，服务器版本为" + serverVersion + "，请更新版本！（强制升级）")
                                            .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //download apk
                                                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(updateStr));
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    applicationContext.getApplicationContext().startActivity(intent);
                                                }
                                            }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AccessSSOKeeper.writeLocalFileInfo(applicationContext,
                                                    "checkUpdate", "false");
                                        }
                                    }).show();
                                    break;
                                case 4: //force update
                                    // Code 4: OK opens the download link and Cancel ends the
                                    // process, so the app cannot go on without updating.
                                    new AlertDialog.Builder(applicationContext).setTitle("当前客户端版本太低，请更新版本至:" + serverVersion + "!（强制升级）").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //download apk
                                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(updateStr));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            applicationContext.getApplicationContext().startActivity(intent);
                                        }
                                    }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            System.exit(-1);
                                        }
                                    }).show();
                                    break;
                            }
                        }
                    });
                    // a system error response yields no data
                    return null;
                }
            }
        }
        catch (Exception e) {
            // Reached for network failures, non-200 replies, invalid JSON or a missing
            // ServerVersion; the toast is posted to the main thread because this runs on the
            // calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DebugUtil.toast(applicationContext, "网络异常！是否已联网或查看是否登录服务器配置不正确或联系管理员！");
                }
            });
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns inside the try, so each per-call
            // client's connections are released.
            httpClient.getConnectionManager().shutdown();
        }
        // Reached only for a parsed reply without SystemError, which is returned to the caller as
        // is.
        return jsonObject;
    }

}
