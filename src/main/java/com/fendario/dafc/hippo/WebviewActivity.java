/*
 * Hosts the main-frame layout, putting a FooterFragment into the footer container on creation and
 * sending the back key to backPress of the MainFragment in the main container. For request code 1
 * it passes the picked file's Uri to the stored upload callback once, then clears the callback.
 */
package com.fendario.dafc.hippo;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.FooterFragment;
import com.fendario.dafc.MainFragment;
import com.fendario.dafc.R;

public class WebviewActivity extends BaseActivity {

	private Fragment mainFragment;
	private Fragment footerFragment;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mainframe);
		
		android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.footerFragment, new FooterFragment()).commit();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentById(R.id.mainFragment);
			mainFragment.backPress();
			// Returning true consumes the key so the activity's default back handling does not
			// also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode==FILECHOOSER_RESULTCODE)  {  
	        if (null == mUploadMessage) return;  
	        // A cancelled result, or one without an intent, still resolves the callback, with
	        // null.
	        Uri result = intent == null || resultCode != RESULT_OK ? null  
	        : intent.getData();  
	        mUploadMessage.onReceiveValue(result);  
	        mUploadMessage = null;  
	    }
	}

	private final static int FILECHOOSER_RESULTCODE = 1;

	private ValueCallback<Uri> mUploadMessage;
	
}
