/*
 * Lists the current user's pending items. When the activity is created, it posts the user key and
 * identity for the waitToDo action on the thread pool. The reply handler turns the wtdMenus array
 * into AppMenuItem objects for ListViewAdapter. Each row shows a title and count and loads its
 * icon from the server. Tapping a row opens AppWebView at a page address built from the item's
 * feature and action.
 */
package com.fendario.dafc.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.common.AccessSSOKeeper;
import com.fendario.config.ServerWebsite;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.application.AppMenuItem;
import com.fendario.dafc.application.AppWebView;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitToDoFragment extends MainFragment{
	private Context context;
	private ListView waitListView;
	private String userKey;
	private String identity;
	
	/**
	 * Back on this screen ends the whole process with status -1 instead of switching fragments.
	 */
	@Override
	public void backPress() {
		System.exit(-1);
	}

	public WaitToDoFragment(){
		super();
	    this.resourceId=R.layout.activity_wait_do;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The activity is kept for the adapter, which inflates rows and starts AppWebView from it.
		context=getActivity();
		waitListView = (ListView)findViewById(R.id.wait_myListView);
		userKey=getCurrentUserKey();
		// The locally stored identity is preferred. The inherited getUserIdentity is asked only
		// when that value is null or empty.
		identity=AccessSSOKeeper.readLocalFileInfo(context, "identity");
		if(identity==null || "".equals(identity)){
		  identity=getUserIdentity();
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("userKey",userKey);
		map.put("identity",identity);
		WaitListViewHandler waitListViewHandler = new WaitListViewHandler();
        ThreadPoolUtils.execute(new HttpPostRunnable("weChat", "waitToDo", map, null, getActivity(), waitListViewHandler));
        super.onActivityCreated(savedInstanceState);
	}
	
	private class WaitListViewHandler extends HttpPostHandler{
		/**
		 * Nothing is shown for a null or empty reply or an empty array. Each entry must carry
		 * title, action, feature, icon, key and count. One missing key throws, the catch drops the
		 * whole list, and no adapter is set.
		 */
		public void MyHanderMethod(Message msg){
		JSONObject jo = (JSONObject) msg.obj;
			if( jo!=null &&jo.length()>0){
		    	JSONArray wtdMenuArray;
		   		try {
		    		wtdMenuArray = jo.getJSONArray("wtdMenus");
		    		if(wtdMenuArray!=null&&wtdMenuArray.length()>0){
		    			List<AppMenuItem> mAppMenuItemList=new ArrayList<AppMenuItem>();
			    		for(int i=0;i<wtdMenuArray.length();i++){
							AppMenuItem appMenuItem = new AppMenuItem();
							JSONObject wtdMenuJo = wtdMenuArray.getJSONObject(i);
							appMenuItem.setTitle( wtdMenuJo.getString("title") );
							appMenuItem.setAction( wtdMenuJo.getString("action"));
							appMenuItem.setFeature(wtdMenuJo.getString("feature"));    
							appMenuItem.setIcon( wtdMenuJo.getString("icon") );
							appMenuItem.setKey( wtdMenuJo.getString("key") );	
							appMenuItem.setCount( wtdMenuJo.getString("count") );	
							mAppMenuItemList.add(appMenuItem);
			    		}
			    		waitListView.setAdapter(new ListViewAdapter(context, mAppMenuItemList));
		    		}
		    		
		    	} catch (JSONException e) {
		    		e.printStackTrace();
		    	}
		 	}
		}
	}
	
	
   /**
    * Keeps the parsed list by reference. The row count is its size, and each row is bound from the
    * item at its position.
    */
   class ListViewAdapter extends BaseAdapter{
   	   private LayoutInflater mInflater;  
   	   private Context context;
       private List<AppMenuItem> appMenuItemList = new ArrayList<AppMenuItem>();
	   
   	   public ListViewAdapter(Context context,List<AppMenuItem> appMenuItemList) {
   		   this.appMenuItemList=appMenuItemList;
   		   this.mInflater = LayoutInflater.from(context);
   		   this.context=context;
   	   }

   	   public int getCount() {
   		   return appMenuItemList.size();
   	   }

   	   public Object getItem( int arg0 ) {
   		   return null;
   	   }

   	   public long getItemId( int pos ) {
   		   return 0;
   	   }

		/**
		 * Recycled rows reuse the WaitListView holder stored in the view tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent ) {
			WaitListView waitListView;  
			if (convertView == null ) {
				waitListView = new WaitListView();
				convertView = mInflater.inflate( R.layout.wait_to_do_content, null ); 
				waitListView.icon = (SmartImageView)convertView.findViewById( R.id.icon );
				waitListView.title = (TextView)convertView.findViewById( R.id.title );
				waitListView.number=(TextView)convertView.findViewById( R.id.number );
				waitListView.geText=(TextView)convertView.findViewById(R.id.ge);
				waitListView.arrow=(ImageView)convertView.findViewById(R.id.arrow);
				convertView.setTag( waitListView );
			}else {
				waitListView = (WaitListView)convertView.getTag();
			}
			waitListView.title.setText(appMenuItemList.get(position).getTitle());
			waitListView.number.setText(appMenuItemList.get(position).getCount());
			// With site S and icon a.png, the icon address is S/mobile/img/waitToDo/a.png. On
			// Android, File.separator supplies the slash.
			String webSite= ServerWebsite.getServerWebsite(getActivity()); 
			StringBuffer iconHttpUrl = new StringBuffer(webSite).append(File.separator).append("mobile/img/waitToDo/").append(appMenuItemList.get(position).getIcon());
			waitListView.icon.setImageUrl(iconHttpUrl.toString());
			// The listener is set again on every bind, so a recycled row opens the item at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
		           @Override
		           public void onClick( View view ) {
				        Intent intent = new Intent(context, AppWebView.class);
				        // With feature f and action list, the page becomes the custom site
				        // followed by /f/list.do?userKey=K&action=list. K is the current user key,
				        // read at tap time rather than when the row was bound.
				        StringBuffer customWebsite = new StringBuffer(ServerWebsite.getCustomServerWebsite(getApplicationContext()));
				        intent.putExtra("webUrl",customWebsite.append("/").append(appMenuItemList.get(position).getFeature()).append("/")
				        		.append(appMenuItemList.get(position).getAction()).append(".do?userKey=").append(getCurrentUserKey()).append("&action=")
				        		.append(appMenuItemList.get(position).getAction()).toString());
			            startActivityForResult(intent, 112); 
		           }
		    });  
			
			return convertView;  
		}
		
    }
   
   /**
    * Row view holder: one is created per inflated row and kept in that row's tag.
    */
   class WaitListView{
	   public SmartImageView icon;  
	   public TextView title;  
	   public TextView number;
	   public TextView geText;
	   public ImageView arrow;
   }

}
