/*
 * Lists offline resources from DBManager and opens a tapped one in an external viewer. The
 * constructor's bundle decides the query: by courseStructureKey, or, when that is null or empty,
 * every resource flagged resManagement. It also decides the back target, by courseKey. The list is
 * read once in onActivityCreated and the database is closed right away; an empty result hides the
 * list and shows the no-data text. Opening a file rebuilds its path from resKey and the file
 * name's extension, and shares it through a FileProvider content URI.
 */
package com.fendario.dafc.course;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.config.DBManager;
import com.fendario.dafc.DownloadFragment;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;
import com.fendario.dafc.course.sdk.data.ResourceBean;
import com.fendario.util.customWidget.BannerWidget;

import java.io.File;
import java.util.List;

/**
 * 离线资源列表：课程目录（courseStructureKey）下的资源，没有目录时为资源管理下载的资源；点击打开已下载的文件
 */
@SuppressLint("ValidFragment")
public class ResourceFragment extends MainFragment {
    private List<ResourceBean> resourceBeans;
    private ListView listView;
    private TextView noData;
    private BannerWidget bannerWidget;

    public ResourceFragment(Bundle bundle) {
        this.resourceId = R.layout.activity_resource;
        this.bundle = bundle;
    }

    /**
     * 从课程目录进入的回到该课程的目录，否则回到下载中心
     */
    @Override
    public void backPress() {
        // Only courseKey is copied into the new bundle; it is all the rebuilt
        // CourseStructureFragment receives.
        if (bundle.getString("courseKey") != null) {
            Bundle courseBundle = new Bundle();
            courseBundle.putString("courseKey", bundle.getString("courseKey"));
            replaceMainFragment(new CourseStructureFragment(courseBundle));
        } else {
            replaceMainFragment(new DownloadFragment());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        bannerWidget = (BannerWidget) findViewById(R.id.bannerWidgetId);
        bannerWidget.getImageId().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        listView = (ListView) findViewById(R.id.resourceList);
        noData = (TextView) findViewById(R.id.resourceNoData);

        // bundle must be non-null here. A missing key gives null, which selects the resManagement
        // query.
        String courseStructureKey = bundle.getString("courseStructureKey");
        DBManager mgr = new DBManager(getActivityContext());
        if (courseStructureKey == null || "".equals(courseStructureKey)) {
            resourceBeans = mgr.getResourceBeansIsResManagement();
        } else {
            resourceBeans = mgr.getResourcesByCourseStructureKey(courseStructureKey);
        }
        // The database is closed before the adapter is built; the adapter then works only on the
        // in-memory list.
        mgr.closeDB();

        if (resourceBeans.isEmpty()) {
            listView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            // A non-empty result leaves both views' visibility as the layout defines it.
            listView.setAdapter(new MyAdapter(getActivityContext()));
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 打开下载的文件：与JavaScriptinterface.downloadResource保存的位置相同，androidSuite/download/<resKey><后缀>
     */
    private void openFile(ResourceBean resourceBean) {
        String fileName = resourceBean.getFileName();
        // Only the last dot counts, and the suffix is lower-cased. For report.v2.PDF the suffix is
        // .pdf and the file looked up is <resKey>.pdf under androidSuite/download on external
        // storage. A name without a dot gives an empty suffix and a file named only by resKey.
        int dot = fileName.lastIndexOf(".");
        String suffix = dot > -1 ? fileName.substring(dot).toLowerCase() : "";
        File file = new File(Environment.getExternalStorageDirectory(),
                "/androidSuite/download/" + resourceBean.getResKey() + suffix);
        // A missing file only shows a toast; nothing is opened.
        if (!file.exists()) {
            Toast.makeText(getActivityContext(), fileName + " 不存在,请重新下载!", Toast.LENGTH_LONG).show();
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.replace(".", ""));
        if (type == null) {
            type = "*/*";
        }
        Context context = getActivityContext();
        // The authority has to match a FileProvider that the app declares, or getUriForFile
        // throws. The read-permission flag lets the receiving app open the content URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        startActivity(intent);
    }

    /**
     * Row holder caching the name TextView, so recycled rows skip findViewById.
     */
    class ResourceView {
        TextView fileName;
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return resourceBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return resourceBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ResourceView holder;
            // A null convertView means a new row is inflated and given a holder; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_resource, null);
                holder = new ResourceView();
                holder.fileName = (TextView) convertView.findViewById(R.id.resource_name);
                convertView.setTag(holder);
            } else {
                holder = (ResourceView) convertView.getTag();
            }
            holder.fileName.setText(resourceBeans.get(position).getFileName());
            // The listener is set again on every bind, so a recycled row opens the resource at its
            // current position rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(resourceBeans.get(position));
                }
            });
            return convertView;
        }
    }
}
