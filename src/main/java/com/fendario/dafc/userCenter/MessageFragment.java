/*
 * Shows the current user's message list. Once the activity is created, it posts the user key to a
 * "messageList" request on a background pool, and MyHandler hands the JSON reply to bindData.
 * bindData turns the numbered entries into row maps and installs MyAdapter on the ListView, or
 * shows the no-data text when the reply is empty. MyAdapter inflates one row layout per visible
 * item and reuses rows through ViewHolder tags.
 */
package com.fendario.dafc.userCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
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

/**
 * 消息
 */
public class MessageFragment extends MainFragment {
    private ListView messageList;
    private TextView nodataText;
    private String userKey;

    @Override
    public void backPress() {
        // Pressing back ends the whole process with exit status -1 rather than returning to an
        // earlier screen.
        System.exit(-1);
    }

    public MessageFragment() {
        super();
        resourceId = R.layout.activity_message_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views and the user key are read before the request is queued, because the reply's
        // handler writes into messageList and nodataText.
        userKey = getCurrentUserKey();
        messageList = (ListView) findViewById(R.id.messageList);
        nodataText = (TextView) findViewById(R.id.nodata);
        Map<String, Object> parmeter = new HashMap<String, Object>();
        parmeter.put("userKey", userKey);
        // MyHandler is created here, so it is bound to this thread's looper; the reply reaches
        // bindData through it.
        HttpPostRunnable httpPostRunnable = new HttpPostRunnable("android", "messageList", parmeter, null, this.getActivity(), new MyHandler());
        ThreadPoolUtils.execute(httpPostRunnable);
        super.onActivityCreated(savedInstanceState);
    }

    private class MyHandler extends HttpPostHandler {
        @Override
        public void MyHanderMethod(Message msg) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            bindData(jsonObject);
        }
    }

    private void bindData(JSONObject jsonObject) {
        // An empty JSON object counts as no data and shows the placeholder text.
        if (jsonObject != null && jsonObject.length() > 0) {
            nodataText.setVisibility(View.GONE);
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            // The reply is read as keys "0" to length-1, each an array of userKey, userName,
            // title, contentText and createTime. For a reply of 3 keys this reads "0", "1" and
            // "2", so a gap in the numbering makes one lookup fail.
            for (int i = 0; i < jsonObject.length(); i++) {
                try {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    JSONArray jsonArray = jsonObject.getJSONArray(String.valueOf(i));
                    String userKey = jsonArray.getString(0);
                    String userName = jsonArray.getString(1);
                    String title = jsonArray.getString(2);
                    String contentText = jsonArray.getString(3);
                    String createTime = jsonArray.getString(4);
                    dataMap.put("userKey", userKey);
                    dataMap.put("userName", userName);
                    dataMap.put("title", title);
                    dataMap.put("contentText", contentText);
                    dataMap.put("createTime", createTime);
                    list.add(dataMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            FragmentActivity context = this.getActivity();
            // getActivity returns null once the fragment is detached, so a reply arriving after
            // that leaves the list unbound.
            if (context != null) {
                MyAdapter adapter = new MyAdapter(context, list);
                messageList.setAdapter(adapter);
            }
        } else {
            nodataText.setVisibility(View.VISIBLE);
        }
    }

    class ViewHolder {
        public TextView nameView;
        public TextView createTime;
        public TextView content;
    }

    /**
     * Adapts the list of row maps; only userName, createTime and contentText are drawn.
     */
    class MyAdapter extends BaseAdapter {
        private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        private LayoutInflater mInflater;
        private Context context;

        public MyAdapter(Context context, List<Map<String, String>> dataList) {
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
            ViewHolder holder;
            Map<String, String> dataMap = dataList.get(position);
            // A fresh row is inflated and its three text views are cached in a ViewHolder tag; a
            // recycled row reuses that holder instead of looking the views up again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_message, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
                holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(dataMap.get("userName"));
            holder.createTime.setText(dataMap.get("createTime"));
            holder.content.setText(dataMap.get("contentText"));
            return convertView;
        }

    }
}
