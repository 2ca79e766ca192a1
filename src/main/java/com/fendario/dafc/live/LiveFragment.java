/*
 * Loads the current user's live sessions from the server and shows them as titled groups, each
 * holding a grid of session cells. onActivityCreated builds the request parameters from the user
 * key and a stored identity, then posts them on a thread pool. LiveHandler turns the JSON reply
 * into LiveMenuBean groups of LiveBean items and hands them to ListViewAdapter. ListViewAdapter
 * gives each group row its own GridViewAdapter. Tapping a cell checks camera and microphone access
 * and then opens StartLiveActivity with an RTMP URL built from the session's server address and
 * key. customWebsite is read once and is the base of every preview image URL.
 */
package com.fendario.dafc.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.application.NoScrollGridView;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends MainFragment {
	private Context context;
	private ListView liveListView;
	private RelativeLayout liveRelative;
	private LinearLayout noData;
	private String customWebsite;
	private String userKey;
	private String identity;
	/**
	 * Intent extra key under which the built "serviceAddress/key" RTMP URL reaches
	 * StartLiveActivity.
	 */
	public final static String RTMPURL_MESSAGE = "com.fendario.suite.rtmppush.rtmpurl";
	public LiveFragment() {
		resourceId = R.layout.activity_live;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		context = getActivity();
		liveRelative = (RelativeLayout)findViewById(R.id.liveRelative);
		liveListView = (ListView) findViewById(R.id.liveListView);
		customWebsite = ServerWebsite.getCustomServerWebsite(getApplicationContext());
		noData=(LinearLayout)findViewById(R.id.line_nodata);
		userKey = getCurrentUserKey();
		Map<String,Object> params = new HashMap<>();
		params.put("userKey", userKey);
		// Identity comes from "identity", or from "userIdentity" when that is null or empty. Only
		// its first comma-separated part is kept, and "admin" or "expert" become "teacher". For
		// example, "expert,abc" is sent as "teacher" and "student,abc" as "student". When both
		// values are empty, no identity parameter is sent.
		identity = AccessSSOKeeper.readLocalFileInfo(context,"identity");
		if (identity == null || "".equals(identity)) {
			identity = AccessSSOKeeper.readLocalFileInfo(context,"userIdentity");
		}
		if (identity != null && !"".equals(identity)) {
			String[] identityStr = identity.split(",");
			if ("admin".equals(identityStr[0]) || "expert".equals(identityStr[0]) )  {
				params.put("identity","teacher");
				identity = "teacher";
				
			} else {
				params.put("identity",identityStr[0]);
				identity = identityStr[0];
			}
		}
		// The request runs on a pool thread, and its reply is delivered to liveHandler, which
		// fills the list.
		LiveHandler liveHandler = new LiveHandler();
		ThreadPoolUtils.execute(new HttpPostRunnable("weChat", "myAllLives", params, null, getActivity(),
				liveHandler));
	
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void backPress() {
		MobclickAgent.onKillProcess(
				getActivityContext()); // 如果开发者调用 Process.kill(pid) 等强制退出应用的方法，请在合适的地方调用该代码，以保存统计数据。
		System.exit(-1);
	}
	/**
	 * Expects a "menuLive" array whose entries each carry a required "title" and "lives" array. If
	 * either is missing, or "menuLive" itself is missing, a JSONException abandons the whole parse
	 * and no adapter is set. Every field of a single live is optional and stays unset when absent.
	 * A null or empty reply changes nothing, and an empty "menuLive" swaps the list area for the
	 * no-data view.
	 */
	private class LiveHandler extends HttpPostHandler {
		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject data = (JSONObject) msg.obj;
			if (data != null && data.length() > 0) {
				try {
					JSONArray menuLiveJsons = data.getJSONArray("menuLive");
					if (menuLiveJsons != null && menuLiveJsons.length() > 0) {
						List<LiveMenuBean> listViewDatas = new ArrayList<LiveMenuBean>();
						for (int i = 0; i < menuLiveJsons.length(); i++) {
							LiveMenuBean liveMenuBean = new LiveMenuBean();
							JSONObject jsonObject = menuLiveJsons.getJSONObject(i);
							liveMenuBean.setTitle(jsonObject.getString("title"));
							JSONArray livesJson = jsonObject.getJSONArray("lives");
							
							List<LiveBean> livelist = new ArrayList<LiveBean>();
							if (livesJson != null && livesJson.length() > 0) {
								for (int j = 0; j < livesJson.length(); j++) {
									JSONObject json = livesJson.getJSONObject(j);
									LiveBean l = new LiveBean();
									if (json.has("key")) {
										l.setKey(json.getString("key"));
									}
									if (json.has("title")) {
										l.setTitle(json.getString("title"));
									} 
									if (json.has("imageKey")) {
										l.setPreImage(json.getString("imageKey"));
									} 
									if (json.has("startTime")) {
										l.setStartTime(json.getString("startTime"));
									}
									if (json.has("endTime")) {
										l.setEndTime(json.getString("endTime"));
									}
									if (json.has("status")) {
										l.setStatus(json.getString("status"));
									}
									if (json.has("liverKey")) {
										l.setUserKey(json.getString("liverKey"));
									}
									if (json.has("liver")) {
										l.setUserName(json.getString("liver"));
									}
									if (json.has("serviceAddress")) {
										l.setServiceAddress(json.getString("serviceAddress"));
									}
									livelist.add(l);
								}
							}
							liveMenuBean.setLives(livelist);
							listViewDatas.add(liveMenuBean);
						}
						// Set only when at least one group exists, even if every group has an
						// empty lives list.
						liveListView.setAdapter(new ListViewAdapter(context, listViewDatas));
					} else {
						noData.setVisibility(View.VISIBLE);	
						liveRelative.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Holds a grid cell's views; it is stored as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	class LiveView {
		SmartImageView smartImageView;
		TextView liveGridTitle;
		TextView live_person;
		TextView status;
		TextView time;
	}
	/**
	 * Holds a group row's title and grid; it is kept in the row's tag.
	 */
	class LiveMeunView{
		TextView liveMeunTitle;
		NoScrollGridView liveGridView;
	
	}
	/**
	 * Renders one grid cell per LiveBean of a single group, using the list it is given directly.
	 */
	class GridViewAdapter extends BaseAdapter{
		private List<LiveBean> lives = new ArrayList<>();
		private LayoutInflater mInflater;
		private Context context;
		
		public GridViewAdapter(Context context, List<LiveBean> livesList) {
			this.lives = livesList;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return lives.size();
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
			LiveView liveview = null;
			// A null convertView means a new cell, whose holder is built once. Otherwise the
			// holder saved in the tag is reused.
			if(convertView == null){
				liveview = new LiveView();
				convertView = mInflater.inflate(R.layout.girdview_live, null);
				liveview.smartImageView = (SmartImageView) convertView.findViewById(R.id.liveGridImage);
				liveview.liveGridTitle = (TextView) convertView.findViewById(R.id.liveGridTitle);
				liveview.live_person = (TextView) convertView.findViewById(R.id.live_person);
				liveview.status = (TextView) convertView.findViewById(R.id.status);
				liveview.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(liveview);
			} else {
				liveview = (LiveView) convertView.getTag();
			}
			liveview.liveGridTitle.setText(lives.get(position).getTitle());
			liveview.live_person.setText(lives.get(position).getUserName());
			// "finish" and "nostart" have their own badge; any other status shows the layout's
			// running badge, also on a recycled view.
			if("finish".equals(lives.get(position).getStatus())){
				liveview.status.setText("已结束");
				liveview.status.setBackgroundResource(R.color.finish);
			}else if("nostart".equals(lives.get(position).getStatus())){
				liveview.status.setText("未开始");
				liveview.status.setBackgroundResource(R.color.nostart);
			}else{
				liveview.status.setText("直播中");
				liveview.status.setBackgroundResource(R.color.living);
			}
			// A new listener is attached on every bind, so a recycled cell always acts on its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A live with no server address only shows a toast and cannot be started.
					if (lives.get(position).getServiceAddress() == null || "".equals(lives.get(position).getServiceAddress())) {
						Toast.makeText(context, "暂无直播服务器地址!", Toast.LENGTH_LONG).show();
						return;
					}
					// If the camera is not granted, both camera and microphone are requested with
					// request code 1 and the tap ends there. When the camera is granted, the
					// microphone is probed by actually recording through isVoicePermission, and a
					// refusal requests both again. In either case the user has to tap again after
					// granting.
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
						return;
					} else {
						if (!isVoicePermission()) {
							ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);
							return;
						}
					}
					StringBuffer rtmpUrl = new StringBuffer(lives.get(position).getServiceAddress());
					rtmpUrl.append("/").append(lives.get(position).getKey());
					Intent intent = new Intent(getActivity(), StartLiveActivity.class);
					intent.putExtra(RTMPURL_MESSAGE, rtmpUrl.toString());
					startActivity(intent);
				}
			});
			liveview.time.setText(lives.get(position).getStartTime() + " - " + lives.get(position).getEndTime());
			StringBuffer imageUrl = new StringBuffer(customWebsite);
			// The preview image is only loaded when an image key exists; otherwise the cell shows
			// the layout's loading image.
			if (lives.get(position).getPreImage() != null && !"".equals(lives.get(position).getPreImage())) {
				imageUrl.append("/blob?key=").append(lives.get(position).getPreImage()).append("&protocolcheck=true");
				liveview.smartImageView.setImageUrl(imageUrl.toString());
			} else {
				liveview.smartImageView.setImageResource(R.drawable.loading);
			}
			return convertView;
		}
	}
	/**
	 * Renders one row per group, showing the group title above a non-scrolling grid of its lives.
	 */
	class ListViewAdapter extends BaseAdapter {
		private List<LiveMenuBean> liveMenuList = new ArrayList<LiveMenuBean>();
		private LayoutInflater mInflater;
		private Context context;
		public ListViewAdapter(Context context, List<LiveMenuBean> liveMenus) {
			this.liveMenuList = liveMenus;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		@Override
		public int getCount() {
			return liveMenuList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final int position = i;
			LiveMeunView v = null;
			if (view == null) {
				v = new LiveMeunView();
				view = mInflater.inflate(R.layout.listview_live, null);
				v.liveMeunTitle = (TextView) view.findViewById(R.id.liveMeunTitle);
				v.liveGridView=(NoScrollGridView) view.findViewById(R.id.liveGridView);
				view.setTag(v);
			} else {
				v = (LiveMeunView) view.getTag();
			}
			v.liveMeunTitle.setText(liveMenuList.get(position).getTitle());
			// A fresh GridViewAdapter is built on every bind, so a recycled row always shows the
			// current group's lives.
			GridViewAdapter gridViewAdapter = new GridViewAdapter(context, liveMenuList.get(position).getLives());
			v.liveGridView.setAdapter(gridViewAdapter);
			return view;
		}
	}
	/**
	 * Probes microphone access by opening the mic at 22050 Hz, mono, 16-bit PCM with the minimum
	 * buffer size and starting a recording. Returns true only when the recorder reports a state
	 * other than stopped. Returns false when the state is stopped or when any exception is thrown
	 * while creating or starting the recorder.
	 */
	public boolean isVoicePermission() {
		boolean isValid = false;
		AudioRecord record = null;
		try {
			int minBuffSize = AudioRecord.getMinBufferSize(22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffSize);
			// 开始录制
			record.startRecording();
			// 判断是否真正在录制
			int recordingState = record.getRecordingState();
			// A stopped state right after startRecording means recording is refused; the recorder
			// is released before returning.
			if (recordingState == AudioRecord.RECORDSTATE_STOPPED) {
				record.release();
				return isValid;
			}
			// The recorder is released after a successful probe too, so the mic is free for the
			// live stream that follows.
			record.release();
			record = null;
			isValid = true;
		} catch (Exception e) {
		}
		return isValid;
	}
}
