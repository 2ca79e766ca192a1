/*
 * Reads and writes the offline course cache defined by DBHelper. It opens one writable database in
 * the constructor and shares that handle across every call until closeDB. Saves go through
 * addOrUpdate, which updates the rows matching the bean's key and inserts only when none matched,
 * so saving the same key again does not add a row. List saves run inside one transaction, so a
 * batch is committed whole or rolled back. Queries return beans in _id order, and callers open a
 * manager, query or save, then call closeDB.
 */
package com.fendario.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendario.dafc.course.sdk.data.CourseBean;
import com.fendario.dafc.course.sdk.data.CourseStructureBean;
import com.fendario.dafc.course.sdk.data.ResourceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载的课程、课程目录、资源的存取；addOrUpdate：键已存在则更新，否则插入
 */
public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// getWritableDatabase creates the file and runs DBHelper.onCreate on first use, and this
		// handle then serves every later method.
		db = helper.getWritableDatabase();
	}

	/**
	 * 保存课程（按 courseKey）
	 */
	public void addOrUpdateCourse(CourseBean course) {
		ContentValues values = new ContentValues();
		values.put("courseKey", course.getCourseKey());
		values.put("courseImage", course.getCourseImage());
		values.put("courseTitle", course.getCourseTitle());
		// A single course is saved without an explicit transaction, so its update and possible
		// insert are two separate statements.
		addOrUpdate("course", "courseKey", course.getCourseKey(), values);
	}

	/**
	 * 保存课程目录（按 courseStructureKey）
	 */
	public void addOrUpdateCourseStructure(List<CourseStructureBean> courseStructures) {
		// The transaction makes all the update/insert pairs of the loop one commit. If any bean
		// throws, setTransactionSuccessful is skipped and endTransaction in finally rolls back the
		// whole list.
		db.beginTransaction();
		try {
			for (CourseStructureBean cs : courseStructures) {
				ContentValues values = new ContentValues();
				values.put("courseKey", cs.getCourseKey());
				values.put("courseStructureKey", cs.getCourseStructureKey());
				values.put("courseStructureTitle", cs.getCourseStructureTitle());
				values.put("parentKey", cs.getParentKey());
				addOrUpdate("coursestructure", "courseStructureKey", cs.getCourseStructureKey(), values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存资源（按 resKey）
	 */
	public void addOrUpdateResource(List<ResourceBean> resources) {
		db.beginTransaction();
		try {
			for (ResourceBean res : resources) {
				ContentValues values = new ContentValues();
				values.put("courseStructureKey", res.getCourseStructureKey());
				values.put("resKey", res.getResKey());
				values.put("downLoadUrl", res.getDownLoadUrl());
				values.put("fileName", res.getFileName());
				// Booleans are stored as the integers 1 and 0 and read back with == 1, so any
				// other stored value reads as false.
				values.put("download", res.getDownload() ? 1 : 0);
				values.put("resManagement", res.getResManagement() ? 1 : 0);
				values.put("referenceId", res.getReferenceId());
				addOrUpdate("resource", "resKey", res.getResKey(), values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void addOrUpdate(String table, String keyColumn, String key, ContentValues values) {
		// update returns how many rows it changed. For a key already stored once, rows is 1 and
		// nothing is inserted. For an unseen key, rows is 0 and a new row is inserted with a fresh
		// _id. If a key somehow appears in several rows, all of them are updated.
		int rows = db.update(table, values, keyColumn + " = ?", new String[] { key });
		if (rows == 0) {
			db.insert(table, null, values);
		}
	}

	/**
	 * 已下载的课程
	 */
	public List<CourseBean> getCourse() {
		List<CourseBean> list = new ArrayList<CourseBean>();
		// Updates keep a row's original _id, so ordering by _id lists courses in the order they
		// were first saved, not the order they were last saved.
		Cursor c = db.query("course", null, null, null, null, null, "_id");
		while (c.moveToNext()) {
			CourseBean course = new CourseBean();
			course.setCourseKey(c.getString(c.getColumnIndex("courseKey")));
			course.setCourseImage(c.getString(c.getColumnIndex("courseImage")));
			course.setCourseTitle(c.getString(c.getColumnIndex("courseTitle")));
			list.add(course);
		}
		c.close();
		return list;
	}

	/**
	 * 课程的目录，按保存顺序（一级目录后跟其二级目录）
	 */
	public List<CourseStructureBean> getCourseStructuresByCourseKey(String courseKey) {
		List<CourseStructureBean> list = new ArrayList<CourseStructureBean>();
		Cursor c = db.query("coursestructure", null, "courseKey = ?", new String[] { courseKey },
				null, null, "_id");
		while (c.moveToNext()) {
			CourseStructureBean cs = new CourseStructureBean();
			cs.setCourseKey(c.getString(c.getColumnIndex("courseKey")));
			cs.setCourseStructureKey(c.getString(c.getColumnIndex("courseStructureKey")));
			cs.setCourseStructureTitle(c.getString(c.getColumnIndex("courseStructureTitle")));
			cs.setParentKey(c.getString(c.getColumnIndex("parentKey")));
			list.add(cs);
		}
		c.close();
		return list;
	}

	/**
	 * 资源管理下载的资源
	 */
	public List<ResourceBean> getResourceBeansIsResManagement() {
		// The flag is bound as the text "1". SQLite applies the INTEGER column's affinity when
		// comparing, so it matches rows stored with the integer 1.
		return queryResources("resManagement = ?", new String[] { "1" });
	}

	/**
	 * 课程目录下的资源
	 */
	public List<ResourceBean> getResourcesByCourseStructureKey(String courseStructureKey) {
		return queryResources("courseStructureKey = ?", new String[] { courseStructureKey });
	}

	/**
	 * Does the cursor-to-bean mapping for both resource queries. The selection uses ?
	 * placeholders, so caller values are bound as arguments rather than spliced into the SQL.
	 */
	private List<ResourceBean> queryResources(String selection, String[] selectionArgs) {
		List<ResourceBean> list = new ArrayList<ResourceBean>();
		Cursor c = db.query("resource", null, selection, selectionArgs, null, null, "_id");
		while (c.moveToNext()) {
			ResourceBean res = new ResourceBean();
			res.setCourseStructureKey(c.getString(c.getColumnIndex("courseStructureKey")));
			res.setResKey(c.getString(c.getColumnIndex("resKey")));
			res.setDownLoadUrl(c.getString(c.getColumnIndex("downLoadUrl")));
			res.setFileName(c.getString(c.getColumnIndex("fileName")));
			res.setDownload(c.getInt(c.getColumnIndex("download")) == 1);
			res.setResManagement(c.getInt(c.getColumnIndex("resManagement")) == 1);
			res.setReferenceId(c.getString(c.getColumnIndex("referenceId")));
			list.add(res);
		}
		c.close();
		return list;
	}

	/**
	 * Closes the shared handle, after which every other method of this manager fails.
	 */
	public void closeDB() {
		db.close();
	}
}
