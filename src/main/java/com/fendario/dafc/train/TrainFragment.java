/*
 * Loads the current user's training classes and lists each one's title, creator, start time and
 * end time. onActivityCreated posts the user key to "androidSkills/getTrainListNoHtml" on a thread
 * pool. TrainData turns the "train" array into string maps with fixed keys, and
 * TeacherClassAdapter reads those same keys back to fill the rows. Tapping a row replaces the main
 * fragment with a WebViewFragment showing that class. textView serves as the empty-state message.
 */
package com.fendario.dafc.train;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainFragment extends MainFragment {
	private String userKey;
	private Context context;
	/**
	 * Overwritten by each getView call with the key of the most recently bound row. Row clicks use
	 * the key captured for their own row instead.
	 */
	private String trainingClassKey;
	private TextView textView;
	/**
	 * Replaced with a new list on every reply, so a reload never appends to older data.
	 */
	List<Map<String, String>> trainingClassDataList = new ArrayList<Map<String, String>>();
	private ListView listView;
	private Map<String, String> train_menuMap;

	public TrainFragment() {
		resourceId = R.layout.activity_train;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void backPress() {
		// Exits the whole process on back press instead of returning to a previous screen.
		System.exit(-1);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		context = getActivity();
		listView = (ListView) findViewById(R.id.listView);
		textView = (TextView) findViewById(R.id.noTrainingClass);
		userKey = getCurrentUserKey();
		Map<String,Object> params = new HashMap<>();
		params.put("userKey", userKey);
		TrainData trainData = new TrainData();
		// The reply is delivered to trainData, which builds the list or shows the empty message.
		ThreadPoolUtils.execute(new HttpPostRunnable("androidSkills", "getTrainListNoHtml", params, null, getActivity(), trainData));
		super.onActivityCreated(savedInstanceState);
	}
	class TrainingClassView {
		public TextView title;
		public TextView creator;
		public TextView startTime;
		public TextView endTime;
	}
	/**
	 * Binds each training-class map to a row and routes row taps to the class detail page.
	 */
	class TeacherClassAdapter extends BaseAdapter {
		private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
		private LayoutInflater mInflater;
		private Context context;
		public TeacherClassAdapter(Context context, List<Map<String, String>> dataList) {
			mInflater = LayoutInflater.from(context);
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
			Map<String, String> itemData = dataList.get(position);
			final String title = itemData.get("title");
			final String startTime = itemData.get("startTime");
			final String endTime = itemData.get("endTime");
			String creator = itemData.get("creator");
			final String classKey = itemData.get("trainingClassKey");
			trainingClassKey = classKey;
			TrainingClassView viewHolder = new TrainingClassView();
			// A new row is inflated on every call and convertView is not reused, so no view state
			// carries over between rows.
			convertView = mInflater.inflate(R.layout.listview_train, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.train_title);
			viewHolder.creator = (TextView) convertView.findViewById(R.id.train_creator);
			viewHolder.startTime = (TextView) convertView.findViewById(R.id.train_startTime);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.train_endTime);
			viewHolder.title.setText(title);
			viewHolder.creator.setText(creator);
			viewHolder.startTime.setText(startTime);
			viewHolder.endTime.setText(endTime);
			convertView.setTag(viewHolder);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens "androidSkills/viewTrainingClass" with the user key and this row's
					// class key. The row title and "TrainFragment" are passed along to
					// WebViewFragment.
					Map<String,String> params = new HashMap<>();
					params.put("userKey", userKey);
					params.put("trainingClassKey", classKey);
					MainFragment webViewFragment = new WebViewFragment("androidSkills", "viewTrainingClass", params,
							title, "TrainFragment");
					replaceMainFragment(webViewFragment);
				}
			});
			return convertView;

		}
	}
	/*******
	 * 培训班列表数据
	 * *******
	 */
	private class TrainData extends HttpPostHandler {
		/**
		 * Each "train" entry must contain title, startTime, endTime, creator and trainingClassKey.
		 * A missing field throws JSONException, which stops the loop but keeps the entries already
		 * added, and those are still shown below. A JSON null value is stored as the text "null".
		 */
		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject data = (JSONObject) msg.obj;
			trainingClassDataList = new ArrayList<>();
			try {
				if (data != null && data.length() > 0 && data.has("train")) {
					// The list is made visible before parsing, so it stays visible even when
					// parsing fails partway.
					listView.setVisibility(ListView.VISIBLE);
					JSONArray listDatas = (JSONArray) data.get("train");
					for (int i = 0; i < listDatas.length(); i++) {
						Map<String, String> dataMap = new HashMap<String, String>();
						JSONObject map = (JSONObject) listDatas.get(i);
						String title = map.get("title").toString();
						String startTime = map.get("startTime").toString();
						String endTime = map.get("endTime").toString();
						String creator = map.get("creator").toString();
						String trainingClassKey = map.get("trainingClassKey").toString();
						dataMap.put("title", title);
						dataMap.put("startTime", startTime);
						dataMap.put("endTime", endTime);
						dataMap.put("creator", creator);
						dataMap.put("trainingClassKey", trainingClassKey);
						trainingClassDataList.add(dataMap);
					}

				} else {
					textView.setVisibility(TextView.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty "train" array sets no adapter and shows the empty message.
			if (trainingClassDataList != null && !trainingClassDataList.isEmpty()) {
				listView.setAdapter(new TeacherClassAdapter(context, trainingClassDataList));
			} else {
				textView.setVisibility(TextView.VISIBLE);
			}
		}
	}
}
