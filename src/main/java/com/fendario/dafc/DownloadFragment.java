/*
 * Download-center screen: onActivityCreated loads stored courses and resource-management beans
 * from DBManager and counts rows, then either sets MyAdapter on the list or hides it and shows the
 * no-data layout. Each course gets a row with its cover image and title that opens
 * CourseStructureFragment with its courseKey, and when any resource beans exist one last row opens
 * ResourceFragment. A back press closes the analytics agent and ends the process.
 */
package com.fendario.dafc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.config.DBManager;
import com.fendario.dafc.course.CourseStructureFragment;
import com.fendario.dafc.course.ResourceFragment;
import com.fendario.dafc.course.sdk.data.CourseBean;
import com.fendario.dafc.course.sdk.data.ResourceBean;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @Description 下载中心
 */

public class DownloadFragment extends MainFragment {
	private DBManager mgr;
	private	List<CourseBean> courseBeanList;
	private List<ResourceBean> resourceBeans;
    /**
     * Row count, one per stored course plus one for the resource-management entry;
     * MyAdapter.getCount returns it directly.
     */
    private int count =0;
    private ListView listView ;
    private LinearLayout lineNoData;

	/**
	 * 后退事件
	 */
	@Override
	public void backPress()
	{
		MobclickAgent.onKillProcess(getActivityContext());   //保存日志，关闭sdk
		// Ends the whole process with status -1 instead of returning to a previous screen.
		System.exit(-1);
	}

    public DownloadFragment() {
        resourceId = R.layout.activity_download;
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        mgr = new DBManager(getActivityContext());
		courseBeanList=mgr.getCourse(); 
		resourceBeans=mgr.getResourceBeansIsResManagement();
		listView=(ListView)findViewById(R.id.download_data);
		lineNoData=(LinearLayout)findViewById(R.id.line_nodata);
		// Example: three courses and some resource beans give count 4, with rows 0 to 2 for
		// courses and row 3 for resource management.
		if(courseBeanList!=null&&!courseBeanList.isEmpty())
			count +=courseBeanList.size();
		if(resourceBeans!=null&&!resourceBeans.isEmpty()){//资源管理为最后一项
    		count ++;
    	}
        if (count>0){
        	MyAdapter myAdapter = new MyAdapter(getActivityContext());
        	listView.setAdapter(myAdapter);
        }else {
        	listView.setVisibility(View.GONE);
        	lineNoData.setVisibility(View.VISIBLE);
        }

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * View holder cached in each row's tag so a recycled row skips the findViewById lookups.
	 */
	class MyListView {
		SmartImageView dataImage;//封面
		TextView dataText;//标题
	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public MyAdapter(Context c){
			context = c;
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return count;
		}

		/**
		 * Rows are read by position in getView, so getItem and getItemId return placeholders.
		 */
		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		//每个convert view都会调用此方法，获得当前所需要的view样式
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            // This fresh holder is replaced by the cached one when a recycled view arrives.
            MyListView holder = new MyListView();
        	if (convertView == null) {
        		convertView = mInflater.inflate(R.layout.listview_downdata, null);
        		holder.dataImage = (SmartImageView)convertView.findViewById(R.id.data_image);
 				holder.dataText = (TextView)convertView.findViewById(R.id.data_text);
 				convertView.setTag(holder);
            }else {
                holder = (MyListView)convertView.getTag();
            }
        	// With no courses, count can only be 1 here, so the single row is the
        	// resource-management entry.
        	if(null==courseBeanList||courseBeanList.isEmpty()){
        		holder.dataImage.setImageResource(R.drawable.resource_down);
				holder.dataText.setText("资源管理");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						replaceMainFragment(new ResourceFragment(bundle));
					}
				});
        	}else{
        			// A position equal to the course count is the row after the last course.
        			if(courseBeanList.size()==position){
        				holder.dataImage.setImageResource(R.drawable.resource_down);
	    				holder.dataText.setText("资源管理");
	    				convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								replaceMainFragment(new ResourceFragment(bundle));
							}
	    				});
	    			}else {
						holder.dataImage.setImageUrl(courseBeanList.get(position).getCourseImage().toString());
	    				holder.dataText.setText(courseBeanList.get(position).getCourseTitle());
	    				convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// The course list is read when the row is clicked, using the
								// position captured for this row.
								bundle.putString("courseKey", courseBeanList.get(position).getCourseKey());
								replaceMainFragment(new CourseStructureFragment(bundle));
							}
						});
	    			}
        	}
			return convertView;
		}
    }

}
