/*
 * Shows the outline of one course as a flat list. The course key from the fragment's bundle
 * selects rows from the local database. The adapter draws each row as a heading when its parent
 * key is "root", and as a clickable sub-item otherwise. Tapping a sub-item replaces the main
 * fragment with a ResourceFragment, passing the course key and that item's key. The banner's back
 * image and backPress both return to DownloadFragment. The adapter reads only the list loaded in
 * onActivityCreated, so that list must be filled before the adapter is attached.
 */
package com.fendario.dafc.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.config.DBManager;
import com.fendario.dafc.DownloadFragment;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.course.sdk.data.CourseStructureBean;
import com.fendario.util.customWidget.BannerWidget;

import java.util.List;

/**
 * 课程目录
 */
public class CourseStructureFragment extends MainFragment {

    private String courseKey;
    /**
     * Rows in the order DBManager returns them; the adapter indexes straight into this list for
     * its count, items and views.
     */
    private List<CourseStructureBean> courseStructures;
    private DBManager mgr;
    private BannerWidget bannerId;
    private ListView listView;
    private ImageView backId;

    /**
     * Reached from the banner's back image as well, and always goes to DownloadFragment whichever
     * screen opened this one.
     */
    @Override
    public void backPress() {
        replaceMainFragment(new DownloadFragment());
    }

    /**
     * Chaining to this() sets the layout resource first, then keeps the bundle that
     * onActivityCreated reads "courseKey" from.
     */
    @SuppressLint("ValidFragment")
    public CourseStructureFragment(Bundle bundle) {
        this();
        this.bundle = bundle;
    }

    public CourseStructureFragment() {
        this.resourceId = R.layout.activity_coursestructure;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A missing "courseKey" becomes "" so the database lookup gets an empty key rather than
        // null.
        this.courseKey = bundle.getString("courseKey") == null ? "" : bundle.getString("courseKey");

        this.bannerId = (BannerWidget)this.findViewById(R.id.bannerWidgetId);
        this.backId = this.bannerId.getImageId();
        this.backId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPress();
            }
        });

        this.mgr = new DBManager(this.getActivityContext());
        this.courseStructures = this.mgr.getCourseStructuresByCourseKey(this.courseKey);

        listView = (ListView) findViewById(R.id.coursestructure_list);
        MyAdapter adapter = new MyAdapter(getActivityContext());
        listView.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Holders for the single title view of each row kind; getView makes a new one on every call
     * and uses it only within that call.
     */
    class MyListView {
        TextView firstCSTitle;
    }

    class SecondCSListView {
        TextView secondCSTitle;
    }

    class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return courseStructures.size();
        }

        @Override
        public Object getItem(int position) {
            return courseStructures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids match rows only while the list stays as
            // loaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyListView holder;
            View f = null;
            SecondCSListView holder2;
            // A parent key of exactly "root" gives a heading from listview_firstcs with no click
            // handler; any other value, null included, gives a sub-item from listview_secondcs,
            // e.g. parentKey "k1".
            if ("root".equals(courseStructures.get(position).getParentKey())) {
                holder = new MyListView();
                f = mInflater.inflate(R.layout.listview_firstcs, null);
                holder.firstCSTitle = (TextView) f.findViewById(R.id.firstCS_title);
                holder.firstCSTitle.setText(courseStructures.get(position).getCourseStructureTitle());
            } else {
                holder2 = new SecondCSListView();
                f = mInflater.inflate(R.layout.listview_secondcs, null);
                holder2.secondCSTitle = (TextView) f.findViewById(R.id.secondcoursestructure_title);
                holder2.secondCSTitle.setText(courseStructures.get(position).getCourseStructureTitle());

                // position is final so the listener keeps this row's index and looks the row up in
                // courseStructures again when clicked.
                f.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击二级目录项后进入该二级目录下所属的资源列表页
                        Bundle resourceBundle = new Bundle();
                        resourceBundle.putString("courseKey", courseKey);
                        resourceBundle.putString("courseStructureKey", courseStructures.get(position).getCourseStructureKey());
                        replaceMainFragment(new ResourceFragment(resourceBundle));
                    }
                });
            }
            return f;
        }
    }
}
