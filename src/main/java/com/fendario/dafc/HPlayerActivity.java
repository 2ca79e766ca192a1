/*
 * Shows a live stream: the RTMP URL from the launching Intent is played by a PlayerView attached
 * to the inflated layout, with a thumbnail image loaded from the configured server, and a WebView
 * below it shows the live room page for the passed user and live keys. onCreate builds everything.
 * The later lifecycle callbacks forward pause, resume, destroy, configuration and back events to
 * the player. A screen-bright wake lock is acquired in onCreate and again on every resume, and is
 * released on every pause and when a back press is not consumed by the player. Audio focus is muted
 * on pause and unmuted on resume through MediaUtils.
 */
package com.fendario.dafc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fendario.config.ServerWebsite;
import com.fendario.util.MediaUtils;
import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.dou361.ijkplayer.widget.PlayerView;

import java.util.ArrayList;
import java.util.List;

public class HPlayerActivity extends AppCompatActivity {

    private Context mContext;

    View rootView;
    private PlayerView player;
    private List<VideoijkBean> list;
    private WebView liveWebViewId;
    private PowerManager.WakeLock wakeLock;
    /**
     * Intent extra key under which the caller must pass the stream URL; the caller has to start
     * this activity with exactly this key.
     */
    public final static String RTMPURL_MESSAGE = "com.fendario.suite.rtmppush.rtmpurl";
    private String customWebsite;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_h, null);

        customWebsite = ServerWebsite.getCustomServerWebsite(getApplicationContext());

        setContentView(rootView);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Difference between the window's root height and this content view's height, e.g.
                // root 1920 and content 1200 give 720, which is over 100, so the navigation bar
                // stays visible; at 100 or less it is hidden again on each layout pass.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                // a large height difference means the soft keyboard is shown
                if (heightDiff > 100) {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }

        });



        // keep the screen on while the live stream is shown
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // Not reference counted, so the extra acquire in onResume does not stack, and a single
        // release in onPause or onBackPressed frees the lock however many times it was acquired.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        list = new ArrayList<>();

        Intent intent = getIntent();
        final String rtmpurl = intent.getStringExtra(RTMPURL_MESSAGE);

        VideoijkBean m1 = new VideoijkBean();
        m1.setUrl(rtmpurl);

        String preImageKey= intent.getStringExtra("preImageKey");

        // The thumbnail URL starts from the configured server base: a missing or empty key gives
        // the static live.gif path, otherwise the blob path, e.g. key abc gives base +
        // /blob?key=abc&protocolcheck=true.
        final StringBuffer preImageUrl = new StringBuffer(customWebsite);

        if(preImageKey == null || "".equals(preImageKey)){
            preImageUrl.append("/template/module22/common/live.gif");
        } else{
            preImageUrl.append("/blob?key=");
            preImageUrl.append(preImageKey);
            preImageUrl.append("&protocolcheck=true");
        }

        list.add(m1);

        player = new PlayerView(this,rootView) {

            @Override
            public PlayerView toggleProcessDurationOrientation() {
                // When the reported orientation is portrait, the stream control is hidden and the
                // progress/duration orientation is set to 0; in any other orientation it is shown
                // and set to 1.
                hideSteam(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return setProcessDurationOrientation(getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 1 : 0);
            }

            @Override
            public PlayerView setPlaySource(List<VideoijkBean> list){
                return super.setPlaySource(list);
            }

        }
                .setTitle(intent.getStringExtra("title"))
                .setProcessDurationOrientation(0)
                .setScaleType(1)
                .forbidTouch(false)
                .hideSteam(true)
                .hideCenterPlayer(true)
                .showThumbnail(new OnShowThumbnailListener() {
                    @Override
                    public void onShowThumbnail(ImageView ivThumbnail) {
                        // Loads the URL built above, showing the default colour while loading and
                        // the error colour if loading fails.
                        Glide.with(mContext)
                                .load(preImageUrl.toString())
                                .placeholder(R.color.cl_default)
                                .error(R.color.cl_error)
                                .into(ivThumbnail);
                    }
                })
                .setPlaySource(list)
                .setChargeTie(true, 60)
                .startPlay();


        liveWebViewId = (WebView) findViewById(R.id.liveWebviewId);
        String liveKey = intent.getStringExtra("liveKey");
        String userKey = intent.getStringExtra("userKey");
        // The live room page URL is built on the same server base, with the user and live keys
        // taken from the Intent as query parameters.
        final StringBuffer liveUrl = new StringBuffer(customWebsite).append("/weChat/liveRoom.do?userKey=")
                                                            .append(userKey).append("&liveKey=").append(liveKey);
        liveWebViewId.loadUrl(liveUrl.toString());

        WebSettings webSettings = liveWebViewId.getSettings();
        // The live room page gets JavaScript, DOM storage and geolocation, plus zoom with visible
        // controls and a wide viewport.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The player is null-checked here and in the other callbacks before it is forwarded to.
        if (player != null)
            player.onPause();
        // mute while paused
        MediaUtils.muteAudioFocus(mContext, true);
        // let the screen turn off once the live is no longer in front; onResume takes the lock again
        if(null != wakeLock)
            wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null)
            player.onResume();

        // unmute when resumed
        MediaUtils.muteAudioFocus(mContext, false);
        // Re-acquires the lock after returning to the screen; because it is not reference counted,
        // this holds a single lock rather than adding another.
        if(null != wakeLock)
            wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null)
            player.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (player != null)
            player.onConfigurationChanged(newConfig);

    }

    @Override
    public void onBackPressed() {
        // The activity goes back, and the wake lock is released, only when the player does not
        // report that it handled the press itself.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();

            if(null != wakeLock)
                wakeLock.release();
        }
    }
}
