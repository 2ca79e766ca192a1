/*
 * Shows the details of the custom server address. Once the activity exists, a testConn request
 * goes to the thread pool, and its reply handler passes the JSON to bindData. bindData splits the
 * address held in customWebsite into application path, port and host, and also shows the reply's
 * customName. The banner's back image and backPress both return to MineFragment.
 */
package com.fendario.dafc.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.config.ServerWebsite;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfoFragment extends MainFragment {
    private BannerWidget bannerId;
    private ImageView backId;
    private String customWebsite;
    private JSONObject jsonObject=null;
	public ServerInfoFragment() {
		super();
		this.resourceId = R.layout.activity_serverinfo;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		bannerId= (BannerWidget) this.findViewById(R.id.bannerId);
		backId=bannerId.getImageId();
		backId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPress();
			}
		});

		// This is read before the request is queued, so it is already set when bindData parses it.
		customWebsite= ServerWebsite.getCustomServerWebsite(getApplicationContext());
		MyHandler handler=new MyHandler();
		ThreadPoolUtils.execute(new HttpPostRunnable("android", "testConn", null, null, getActivity(), handler));
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void backPress() {
		this.replaceMainFragment(new MineFragment());
	}

	private class MyHandler extends HttpPostHandler{
		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject jo=(JSONObject)msg.obj;
			bindData(jo);
		}
	}
	private void bindData(JSONObject jo){
		if(jo!=null&&jo.has("customName") ){
			try {
				String appName=null;
				final int hostPos = customWebsite.indexOf("://") + 3;
				if(customWebsite.indexOf("/", hostPos) != -1){
					final int firstPos = customWebsite.indexOf( "/", hostPos );
					final int secondPos = customWebsite.indexOf( "/", firstPos + 1 ) != -1 ? customWebsite.indexOf( "/", firstPos + 1 ) : customWebsite.length();
					appName = customWebsite.substring( firstPos + 1, secondPos );
					TextView appNameTextView = (TextView) findViewById(R.id.applicationNameInfo);
					appNameTextView.setText(appName);
				}
				//截取	服务器端口
				String urlPort=customWebsite.startsWith("https://") ? "443" : "80";
				if(customWebsite.indexOf(":", 7) != -1){
					final int firstPos = customWebsite.indexOf( ":", 7 );
					final int secondPos = customWebsite.indexOf( "/", firstPos)  != -1 ? customWebsite.indexOf( "/", firstPos ) : customWebsite.length() ;
					if( secondPos == -1 ){
						urlPort = customWebsite.substring( firstPos  + 1 );
					}else{
						urlPort = customWebsite.substring( firstPos  + 1, secondPos );
					}
				}
				TextView appNamePort = (TextView) findViewById(R.id.portInfo);
				appNamePort.setText(urlPort);
				
				String tempcustomWebsite = new String();
				if(customWebsite.indexOf("http://") != -1){
					final int httpPos = customWebsite.indexOf("http://");
					tempcustomWebsite = customWebsite.substring( httpPos + "http://".length() );
				}else if(customWebsite.indexOf("https://") != -1){
					tempcustomWebsite = customWebsite.substring( customWebsite.indexOf("https://") + "https://".length() );
				}
				String ipContent=tempcustomWebsite;
				// A colon is preferred over a slash, because a port colon comes before any path
				// slash. With neither, the whole remainder is the host. With neither scheme,
				// tempcustomWebsite stays empty and an empty host is shown.
				if( (tempcustomWebsite.indexOf(":")!=-1) || (tempcustomWebsite.indexOf("/") != -1) ){
					if(tempcustomWebsite.indexOf(":")!=-1){
						ipContent=tempcustomWebsite.substring(0, tempcustomWebsite.indexOf(":"));
					}else{
						ipContent=tempcustomWebsite.substring(0, tempcustomWebsite.indexOf("/"));
					}
				}
				TextView serverInfoTextView = (TextView) findViewById(R.id.serverInfo);
				serverInfoTextView.setText(ipContent);
				
					
				// A JSON null or empty name leaves the view as laid out, and the fixed default
				// name is not displayed either.
				String customName = jo.isNull("customName") ? null : jo.getString("customName");
				if(customName!=null&&!customName.isEmpty()){
				    TextView customInfoTextView = (TextView) findViewById(R.id.customInfo);
				    if(!customName.equals("fendario")){
				    	customInfoTextView.setText(customName);
				    }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
