/*
 * Shows the signed-in user's contacts in a list, with one avatar per row and a button per row that
 * opens a send-message web page. onActivityCreated posts a request carrying the user key on the
 * thread pool. MyHandler receives the reply's JSONObject and passes it to bindData, which fills
 * dataList and attaches MyAdapter. getView fills each row, tags its avatar view with the face id
 * and starts a download whose MyImgHandler keeps the bitmap only while that tag still matches.
 * MyButtonClick reads dataList by row position and uses the fragment's userKey as sender.
 */
package com.fendario.dafc.userCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.config.ServerWebsite;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.WebViewFragment;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.NetImageDownloadHandler;
import com.fendario.util.NetImageDownloadRunnable;
import com.fendario.util.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录列表
 */
public class ContactFragment extends MainFragment{
	//列表
	private ListView contactList;
	//无数据时提示
	private TextView nodataText;
	//数据列表
	private List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
	//当前用户的KEY
	private String userKey ;

	public ContactFragment() {
		// Chooses the contact-list layout through the resourceId field that MainFragment declares.
		resourceId = R.layout.activity_contact_list;
	}

	@Override
	public void backPress() {
		// Back on this screen ends the whole process with exit status -1 rather than leaving the
		// fragment.
		System.exit(-1);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	/**
	 * 当Activity创建完毕时触发此方法
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		// Kept in the field so MyButtonClick can send it later as senderKey.
		userKey = getCurrentUserKey();
		contactList = (ListView) findViewById(R.id.contactList);
		nodataText = (TextView) findViewById(R.id.nodata);
		//请求参数
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("userKey",userKey);
		MyHandler handler = new MyHandler();
		//数据加载
		Runnable runnable = new HttpPostRunnable("android","contactList",
					params,null,getActivity(),handler);
		// The reply arrives later, through MyHandler, so the views must already be found above
		// before bindData uses them.
		ThreadPoolUtils.execute(runnable);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 绑定数据
	 */
	private void bindData(JSONObject json){
		if (json!=null && json.length() > 0) {
			// The reply is read as an object keyed "0", "1" and so on, up to length minus one. If
			// the keys are "0", "1" and "3", length is 3, so getJSONArray("2") throws and that row
			// is skipped, and "3" is never read.
			for (int i = 0; i < json.length(); i++) {
				try {
					Map<String, String> data = new HashMap<String, String>();
					// Positions 0 to 6 hold the key, name, mobile, email, academy title, roles and
					// face id; the raw roles string is not stored.
					JSONArray array = json.getJSONArray(String.valueOf(i));
					String userKey = array.getString(0);
					String userName = array.getString(1);
					String mobile = array.getString(2);
					String email = array.getString(3);
					String academyTitle = array.getString(4);
					String roles = array.getString(5);
					String userFaceId = array.getString(6);
					data.put("userKey", userKey);
					data.put("userName", userName);
					data.put("mobile", mobile);
					data.put("email", email);
					data.put("academyTitle", academyTitle);
					data.put("userFaceId", userFaceId);
					// 解析角色,显示在界面上
					String value = "";
					// These are substring tests, so the labels always come out in this fixed
					// order, each followed by a space. For example, "teacher,admin" yields "管理员 老师
					// ".
					if (roles.indexOf("admin") > -1) {
						value += "管理员" + " ";
					}
					if (roles.indexOf("expert") > -1) {
						value += "专家" + " ";
					}
					if (roles.indexOf("parent") > -1) {
						value += "家长" + " ";
					}
					if (roles.indexOf("teacher") > -1) {
						value += "老师" + " ";
					}
					if (roles.indexOf("student") > -1) {
						value += "学生" + " ";
					}
					data.put("indentity", value);

					// Appends to the fragment's list, which MyAdapter and MyButtonClick share.
					dataList.add(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Context context = getActivity();
			// getActivity() is null once the fragment is detached; if the reply comes then, no
			// adapter is set.
			if(context != null){
				contactList.setAdapter(new MyAdapter(context, dataList));
			}
		} else {
			// Only a null or empty reply shows the no-data text. If every row fails to parse, an
			// empty adapter is set and the text stays hidden.
			nodataText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 此类为图片加载时的处理程序
	 */
	class MyImgHandler extends NetImageDownloadHandler{
		//头像
		private ImageView image;
		//下载开始时该行的头像ID
		private Object userFaceId;
		public MyImgHandler(ImageView image){
			this.image = image;
			// Captures the face id that getView put on the view just before creating this handler.
			this.userFaceId = image.getTag();
		}
		//实现抽像方法
		public void MyHanderMethod(Message msg) {
			Bitmap bm = (Bitmap)msg.obj;
			// A reused row may show another contact by now; only its own download sets the image.
			if(bm != null && userFaceId.equals(image.getTag())){
				image.setImageBitmap(bm);
			}
		}

	}

	/**
	 * 此类为数据加载时的处理程序
	 */
	private class MyHandler extends HttpPostHandler {
		public void MyHanderMethod(Message msg) {
			JSONObject json = (JSONObject)msg.obj;
			bindData(json);
		}

	}
	class MyAdapter extends BaseAdapter{
		private Context context;
		//布局加载器
		private LayoutInflater mInflater ;
		//联系人列表
		private List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();;

		public MyAdapter(Context ctx,List<Map<String,String>> dataList){
			this.mInflater = LayoutInflater.from(ctx);
			// Holds the same list object as the fragment, not a copy.
			this.dataList = dataList;
			this.context = ctx;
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

		/**
		 * Views are recycled, so a reused row's image view is reset to the default avatar and
		 * tagged with the current userFaceId; a download started for an earlier row that finishes
		 * after reuse is ignored.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;  //用来存放每行的控件
			Map<String,String> data = dataList.get(position);  //获得每行的数据
			//读取布局
			if(null == convertView){
				convertView = mInflater.inflate(R.layout.listview_contact, null);
				holder = new ViewHolder();  //行控件容器
				holder.nameTitle = (TextView)convertView.findViewById(R.id.nameTitle);
				holder.mobileTitle = (TextView)convertView.findViewById(R.id.mobileTitle);
				holder.emailTitle = (TextView)convertView.findViewById(R.id.emailTitle);
				holder.userFaceImage = (ImageView)convertView.findViewById(R.id.userFaceImage);
				holder.sendMessage = (Button)convertView.findViewById(R.id.sendMessage);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();//获得每行的容器
			}
			//绑定数据
			holder.nameTitle.setText(data.get("userName"));
			holder.mobileTitle.setText(data.get("mobile"));
			holder.emailTitle.setText(data.get("email"));
			String userFaceId = data.get("userFaceId");
			// Resetting the avatar before tagging keeps a recycled row from showing the previous
			// contact's picture while its new one loads.
			holder.userFaceImage.setImageResource(R.drawable.unknown_sex);
			holder.userFaceImage.setTag(userFaceId);
			if(userFaceId != null && !userFaceId.equals("")){
				//当用户设置头像后，读取网络上的头像
				String baseUrl = ServerWebsite.getServerWebsite(getActivity());
				StringBuffer url = new StringBuffer(baseUrl);
				// With face id "42", the URL becomes the server base, then File.separator, then
				// "blob?key=42".
				url.append(File.separator).append("blob").append("?") //获得下载图像URL
						.append("key")
						.append("=")
						.append(userFaceId);
				MyImgHandler handler = new MyImgHandler(holder.userFaceImage);
				Runnable runnable = new NetImageDownloadRunnable(url.toString(),
						getActivity(),handler);
				ThreadPoolUtils.execute(runnable);
			}
			// A new listener replaces the old one on each bind, so a recycled row sends to its
			// current contact.
			holder.sendMessage.setOnClickListener(new MyButtonClick(position));
			return convertView;
		}

	}
	private class MyButtonClick implements View.OnClickListener {
		private int position;

		public MyButtonClick(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			// position indexes the fragment's dataList, the same list the adapter displays.
			Map<String, String> data = dataList.get(position);
			String  receiverKey = data.get("userKey");
			Map<String, String> params = new HashMap<String, String>();
			params.put("senderKey", userKey);
			params.put("receiverKey", receiverKey);
			// Opens the send-message page with the sender and receiver keys as parameters and
			// "发送消息" as the title.
			MainFragment mainFragment = new WebViewFragment("androidHippo",
					"toSendMessage", params, "发送消息", "ContactFragment");
			replaceMainFragment(mainFragment);
		}
	}
    /**
     * Stored as the row view's tag, while the avatar ImageView's own tag holds the face id.
     */
    class ViewHolder {
        public TextView nameTitle; //名称
        public TextView mobileTitle; //手机号码
        public TextView emailTitle; //电邮
        public ImageView userFaceImage; //头像
        public Button sendMessage; //发消息
    }
}
