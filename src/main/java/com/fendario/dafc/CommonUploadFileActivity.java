/*
 * Lets the user pick a file through the system content picker, turns the returned URI into a file
 * path via the MediaStore DATA column, and keeps it only if it ends with a configured suffix.
 * onCreate loads the picker MIME type and suffix list from common.properties into static fields,
 * and a valid pick is stored in the static ACCESSORYCONTENTPATH, which the save click checks
 * before going on. Because these fields are static, every instance of the activity shares them.
 */
package com.fendario.dafc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.fendario.config.PropertyLoad;

import java.io.File;
import java.util.Properties;

public class CommonUploadFileActivity extends BaseActivity implements View.OnClickListener{
	public static String ACCESSORYCONTENTPATH;
	public static String REQUESTRESULT;
	public static String REQUESTURL;
	public static String CONTENTTYPE;
	public static String FILESUFFIX;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initValue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.selectAccessory:
				Intent intent=new Intent();
				intent.setType(CONTENTTYPE);
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// onActivityResult does not check this request code, so any successful result is
				// handled as a pick.
				startActivityForResult(intent, 1);
				break;
			case R.id.save:
				// No valid file picked yet, or the warning dialog cleared it.
				if(ACCESSORYCONTENTPATH==null) {
					alert();
					break;
				}
				File file=new File(ACCESSORYCONTENTPATH);
				break;
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri=null;
		String path=null;
		if(resultCode==RESULT_OK) {
			uri=data.getData();
			// Exceptions from the lookup are caught silently: the stored path keeps its old value
			// and no dialog appears.
			try{
			String[] proj={MediaStore.Images.Media.DATA};
			Cursor cursor=getContentResolver().query(uri, proj, null, null, null);
			if(cursor!=null) {
				int index=cursor.getColumnIndexOrThrow
						(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path=cursor.getString(index);
				cursor.close();
				if(verifyPath(path)) {
					ACCESSORYCONTENTPATH=path;
				}
				else {
					alert();
				}
			}
			else {
				alert();
			}
			}catch(Exception e) {

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void alert() {
		AlertDialog alertDialog=new AlertDialog.Builder(this).setTitle("提示").setMessage("您选择的不是有效的图片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The stored path is cleared only when the confirm button is pressed.
				ACCESSORYCONTENTPATH=null;
			}
		}).create();
		alertDialog.show();
	}
	private boolean verifyPath(String path) {
		// With no path or no suffix list configured, every path is rejected.
		if(path==null||FILESUFFIX==null||"".equals(FILESUFFIX)) {
			return false;
		}
		// Suffixes are matched as written, not trimmed or lowercased, against the lowercased path:
		// with "jpg,png", "/sdcard/A.PNG" passes, but with "jpg, png" the second entry needs a
		// leading space.
		String[] fileSuffix=FILESUFFIX.split(",");
		boolean result=false;
		for(String s:fileSuffix) {
			if(path.toLowerCase().endsWith(s)) {
				result=true;
				break;
			}
		}
		return result;
	}
	private void initValue() {
		try{
			// A missing key leaves that field null; a load failure leaves all three at their
			// earlier values.
			Properties props= PropertyLoad.getProperties(getApplicationContext(), "common.properties");
			REQUESTURL=props.getProperty("suite.uploadFile.requestURL");
			CONTENTTYPE=props.getProperty("suite.uploadFile.contentType");
			FILESUFFIX=props.getProperty("suite.uploadFile.fileSuffix");
		} catch (Exception e) {
		}
	}
}
