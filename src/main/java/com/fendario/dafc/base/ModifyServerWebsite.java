/*
 * Lets the user choose the server address the app talks to, by typing it, scanning a QR code,
 * picking a past entry or opening a search page. Each choice goes into the shared customWebsite
 * field and is then tested with a testConn post run on ThreadPoolUtils, whose reply comes back to
 * a MyHandler. The list adapter rebuilds its rows from customWebsite and index, while MyHandler
 * looks the row views up again by id to show the result. A successful test stores the address as
 * current and in history and, except for the test started in onCreate, returns to LoginActivity.
 */
package com.fendario.dafc.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.config.ServerWebsite;
import com.fendario.dafc.BaseActivity;
import com.fendario.dafc.LoginActivity;
import com.fendario.dafc.R;
import com.fendario.util.DebugUtil;
import com.fendario.util.HttpPostHandler;
import com.fendario.util.HttpPostRunnable;
import com.fendario.util.ThreadPoolUtils;
import com.fendario.util.customWidget.BannerWidget;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器设置界面
 */

@SuppressWarnings("deprecation")
public class ModifyServerWebsite extends BaseActivity {

	private static final int READ_PHONE_STATE = 100;
	

	/**
	 * 扫一扫
	 */
	public static final int REQUEST_CODE = 111;

	private BannerWidget bannerWidget;



	/**
	 * Past addresses, read once in onCreate and shown from row 6 on in list order; addresses saved
	 * later do not appear until the screen is created again.
	 */
	private List<String> serverWebsiteList;

	/**
	 * The candidate address shared by every row and handler. It is set from storage, scan results,
	 * typing, history taps and the connect button, and it is read by each test request and by
	 * MyHandler when it stores the address.
	 */
	private String customWebsite;

	private ListView serverList;


	private String temServerAddress;

	private int index = -1;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE) {
			if (data == null) {
				return;
			}

			Bundle bundle = data.getExtras();
			if (bundle == null) {
				return;
			}
			if (bundle.getInt("result_type") == 1) {
				customWebsite = bundle.getString("result_string");
				MyHandler handler = new MyHandler("false");
				ThreadPoolUtils.execute(new HttpPostRunnable(customWebsite, "android", "testConn", null, null, this, handler));

			} else if (bundle.getInt("result_type") == 2) {
				Toast.makeText(ModifyServerWebsite.this, "解析二维码失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZXingLibrary.initDisplayOpinion(this); 
		setContentView(R.layout.activity_modifyserverwebsite);
		bannerWidget = (BannerWidget) findViewById(R.id.bannerId);
		// The banner image works as back: it finishes this screen and opens LoginActivity, the
		// same as the back key in onKeyDown.
		bannerWidget.getImageId().setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ModifyServerWebsite.this, LoginActivity.class);
				ModifyServerWebsite.this.finish();
				startActivity(intent);

			}
		});

		// Both values come from ServerWebsite storage and must be loaded before the adapter is
		// set, because getCount and getView read them.
		serverWebsiteList = ServerWebsite.getCustomServerWebsiteList(getApplicationContext());

		customWebsite = ServerWebsite.getCustomServerWebsite(getApplicationContext());

		serverList = (ListView) findViewById(R.id.serverList);
		MyAdapter adapter = new MyAdapter(this);
		serverList.setAdapter(adapter);

		// Tests the stored address at once. With first "true", a success updates the status and
		// storage but stays on this screen.
		MyHandler handler = new MyHandler("true");
		ThreadPoolUtils.execute(new HttpPostRunnable(customWebsite, "android", "testConn", null, null, this, handler));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes this screen and opens LoginActivity instead of the default back action;
		// returning true stops any further handling of the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ModifyServerWebsite.this, LoginActivity.class);
			ModifyServerWebsite.this.finish();
			startActivity(intent);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a fixed layout of rows: 0 opens the search page, 1 starts the QR scan, 2 is the
	 * address field with its connect button, 3 and 5 are section titles, 4 shows the status of the
	 * current address, and then comes one row per stored address. Every call inflates a new view
	 * and ignores convertView, so no row carries state over from an earlier position.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Six fixed rows plus one per history entry; with two stored addresses the count is 8.
			int count = 6;
			if (serverWebsiteList != null && !serverWebsiteList.isEmpty()) {
				count += serverWebsiteList.size();
			}
			return count;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ServerCodeAndSchoole schoole = null;
			ServerTitleView titleView = null;
			ServerList list = null;
			ServerInfo info = null;
			// Row 3 keeps the title text from its layout; only row 5 is relabelled as the history
			// heading.
			if (position == 3 || position == 5) {
				titleView = new ServerTitleView();
				convertView = mInflater.inflate(R.layout.listview_servertitle, null);
				titleView.serverTitleWord = (TextView) convertView.findViewById(R.id.content);
				if (position == 5) {
					titleView.serverTitleWord.setText("历史设置");
				}

			} else if (position == 0 || position == 1) {
				schoole = new ServerCodeAndSchoole();
				convertView = mInflater.inflate(R.layout.listview_schoolecode, null);
				schoole.chooseName = (TextView) convertView.findViewById(R.id.chooseName);
				schoole.describe = (TextView) convertView.findViewById(R.id.describe);
				schoole.chooseImage = (ImageView) convertView.findViewById(R.id.chooseImage);

				if (position == 1) {
					schoole.chooseName.setText("扫码设置");
					schoole.describe.setText("扫描学校示例e学访问地址二维码");
					schoole.chooseImage.setImageResource(R.drawable.code1);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Without camera permission, the tap only asks for it with request
							// code 1; the scanner opens on a later tap once permission is granted.
							if (ContextCompat.checkSelfPermission(ModifyServerWebsite.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(ModifyServerWebsite.this, new String[] { Manifest.permission.CAMERA }, 1);
							} else {
								Intent intent = new Intent(ModifyServerWebsite.this, CaptureActivity.class);
								startActivityForResult(intent, REQUEST_CODE);
							}
						}
					});

				} else {
					// Row 0 opens SearchServerWebsite and finishes this screen; that page's banner
					// comes back here with a new instance.
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ModifyServerWebsite.this, SearchServerWebsite.class);
							startActivity(intent);
							finish();
						}
					});
				}
			} else if (position == 2) {
				final Serverentry serverentry = new Serverentry();
				convertView = mInflater.inflate(R.layout.listview_serverentry, null);
				serverentry.serverInputText = (EditText) convertView.findViewById(R.id.serverInputText);
				// Shows the current address with the cursor after its last character. The watcher
				// is attached afterwards, so this setText does not pass through it.
				serverentry.serverInputText.setText(customWebsite);
				Editable etexttext = serverentry.serverInputText.getText();
				int position2 = etexttext.length();
				serverentry.serverInputText.setSelection(position2);
				serverentry.connection = (Button) convertView.findViewById(R.id.connection);

				// Returning false leaves the normal touch handling (focus, keyboard) intact; the
				// touch only records that the field has been used.
				serverentry.serverInputText.setOnTouchListener(new View.OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							index = position;
						}
						return false;
					}
				});

				// Each keystroke copies the text into customWebsite, so row 4 and later tests see
				// the typed value even before connect is pressed.
				serverentry.serverInputText.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						customWebsite = s.toString();
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}
				});
				if (index != -1) {
					if (!customWebsite.startsWith("http://") && !customWebsite.startsWith("https://")) {
						customWebsite = "http://" + customWebsite;
					}

					serverentry.serverInputText.setText(customWebsite);
				}
				// 请求焦点
				if (index != -1 && index == position) {
					serverentry.serverInputText.setFocusable(true);
					serverentry.serverInputText.setFocusableInTouchMode(true);
					serverentry.serverInputText.requestFocus();
					Editable etext = serverentry.serverInputText.getText();
					int position1 = etext.length();
					serverentry.serverInputText.setSelection(position1);// 将光标设置在指定位置
				} else {
					serverentry.serverInputText.clearFocus();
				}

				serverentry.connection.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Reads the field again rather than relying on customWebsite; empty input
						// stops with a toast and sends no request.
						customWebsite = serverentry.serverInputText.getText().toString();
						if (customWebsite == null || "".equals(customWebsite)) {
							DebugUtil.toast(ModifyServerWebsite.this, "请输入服务器访问地址！");
							return;
						}
						if (!customWebsite.startsWith("http://") && !customWebsite.startsWith("https://")) {
							customWebsite = "http://" + customWebsite;
						}
						// Hides the keyboard before the test starts. With first "false", a success
						// leads to the login screen.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(serverentry.serverInputText.getWindowToken(), 0);
						MyHandler handler = new MyHandler("false");
						ThreadPoolUtils.execute(new HttpPostRunnable(customWebsite, "android", "testConn", null, null, ModifyServerWebsite.this, handler));
					}

				});
			} else if (position == 4) {
				info = new ServerInfo();
				convertView = mInflater.inflate(R.layout.serverlistinfo, null);
				info.serverWordTip = (TextView) convertView.findViewById(R.id.serverWordTip);
				info.serverDescription = (TextView) convertView.findViewById(R.id.serverInfoText);
				// When the address is empty, the description keeps its layout text.
				if (!TextUtils.isEmpty(customWebsite)) {
					info.serverDescription.setText(customWebsite);
				}
				// Once the field has been touched, this row shows the timeout hint whatever the
				// outcome of the last test.
				if (index != -1) {
					info.serverWordTip.setText("连接超时，请检查网络连接或者服务器地址设置");
				}
				info.login = (Button) convertView.findViewById(R.id.serverButTip);
				// Tests the current address again; a success leads to the login screen.
				info.login.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyHandler handler = new MyHandler("false");
						ThreadPoolUtils.execute(new HttpPostRunnable(customWebsite, "android", "testConn", null, null, ModifyServerWebsite.this, handler));
					}
				});

			} else {
				// History rows map position 6 to entry 0, so position 7 shows entry 1. A tap makes
				// that entry the current address and tests it.
				list = new ServerList();
				convertView = mInflater.inflate(R.layout.listview_serverinfo, null);
				list.serverText = (TextView) convertView.findViewById(R.id.content);
				list.serverText.setText(serverWebsiteList.get(position - 6));
				convertView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						MyHandler handler = new MyHandler("false");
						customWebsite = serverWebsiteList.get(position - 6);
						ThreadPoolUtils.execute(new HttpPostRunnable(customWebsite, "android", "testConn", null, null, ModifyServerWebsite.this, handler));
					}

				});
			}
			return convertView;
		}

	}

	/**
	 * View holders for each row type; each is filled once when its row is inflated and is not kept
	 * on the view.
	 */
	class ServerTitleView {
		TextView serverTitleWord;
	}

	class ServerCodeAndSchoole {
		TextView chooseName;

		TextView describe;

		ImageView chooseImage;
	}

	class Serverentry {
		EditText serverInputText;

		Button connection;
	}

	class ServerList {
		TextView serverText;
	}

	class ServerInfo {
		TextView serverDescription;

		TextView serverWordTip;

		Button login;

	}

	/**
	 * Receives the outcome of one testConn request. first is "true" only for the check made in
	 * onCreate, which must not leave this screen.
	 */
	private class MyHandler extends HttpPostHandler {
		private String first;

		public MyHandler(String first) {
			this.first = first;
		}

		@Override
		public void handleMessage(Message msg) {

			// Views are looked up by id on each message because the adapter recreates rows, so a
			// row that is off screen is not found.
			Boolean hasInput = false;
			/**
			 * 设置服务器界面的连接
			 */
			EditText serverInputText = (EditText) findViewById(R.id.serverInputText);
			// hasInput is true only when the address row is on screen. Failure details in the
			// status row are written only then, while the toast always shows.
			if (serverInputText != null) {
				hasInput = true;
				serverInputText.setText(customWebsite);
			}

			TextView serverUsable = (TextView) findViewById(R.id.serverUsable);

			TextView serverInfoText = (TextView) findViewById(R.id.serverInfoText);
			if (serverInfoText != null) {
				serverInfoText.setText(customWebsite);
			}

			ImageView serverImageTip = (ImageView) findViewById(R.id.serverImageTip);

			TextView serverWordTip = (TextView) findViewById(R.id.serverWordTip);

			Button serverButTip = (Button) findViewById(R.id.serverButTip);


			// Only the disconnect and error codes are handled here; any other code changes no
			// status text, though the address field and description were refreshed above.
			switch (msg.what) {
			case HttpPostRunnable.NETWORK_DISCONNECT:
				if (hasInput) {
					serverUsable.setText("网络不畅,请检查网络！");
					serverImageTip.setImageResource(R.drawable.failure);
					serverWordTip.setText("连接超时，请检查网络连接或者服务器地址设置");

					serverButTip.setVisibility(View.GONE);
				}
				Toast.makeText(ModifyServerWebsite.this, "网络不畅,请检查网络！", Toast.LENGTH_SHORT).show();
				break;
			case HttpPostRunnable.NETWORK_ERROR:
				if (hasInput) {
					serverUsable.setText("服务器地址错误，请检查！");
					serverImageTip.setImageResource(R.drawable.failure);
					serverWordTip.setText("连接超时，请检查网络连接或者服务器地址设置");

					serverButTip.setVisibility(View.GONE);
				}
				Toast.makeText(ModifyServerWebsite.this, "服务器地址错误，请检查！", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		/**
		 * Handles a JSON reply in msg.obj. The status views update only for a non-empty
		 * customName, and one specific name is shown as a fixed display label instead of itself.
		 */
		@Override
		public void MyHanderMethod(Message msg) {
			JSONObject obj = (JSONObject) msg.obj;
			if (obj != null && obj.has("customName")) {
				try {
					String customName = obj.isNull("customName") ? null : obj.getString("customName");
					if (customName != null && !customName.isEmpty()) {
						TextView serverInfoText = (TextView) findViewById(R.id.serverInfoText);
						if (serverInfoText != null) {
							serverInfoText.setText(customWebsite);
						}
						TextView serverUsable = (TextView) findViewById(R.id.serverUsable);
						if (serverUsable != null) {
							serverUsable.setVisibility(View.VISIBLE);
							if (customName.equals("fendario")) {
								serverUsable.setText("示例科技有限公司");
							} else {
								serverUsable.setText(customName);
							}
						}

						ImageView serverImageTip = (ImageView) findViewById(R.id.serverImageTip);
						if (serverImageTip != null) {
							serverImageTip.setImageResource(R.drawable.success);
						}
						TextView serverWordTip = (TextView) findViewById(R.id.serverWordTip);
						if (serverWordTip != null) {
							serverWordTip.setText("连接成功！请");
						}
						Button serverButTip = (Button) findViewById(R.id.serverButTip);
						if (serverButTip != null) {
							serverButTip.setVisibility(View.VISIBLE);
						}
					}

					// Runs whenever the reply has a customName key, even when its value is null or
					// empty. The address is appended to the stored history as is, so testing the
					// same address twice stores it twice, and it also becomes the current address.
					List<String> customServerWebsiteList = ServerWebsite.getCustomServerWebsiteList(getContext());
					customServerWebsiteList.add(customWebsite);
					ServerWebsite.setCustomServerWebsiteList(getContext(), customServerWebsiteList);
					ServerWebsite.setCustomServerWebsite(getContext(), customWebsite);
					Toast.makeText(ModifyServerWebsite.this, "服务器已连接,请登录使用!", Toast.LENGTH_SHORT).show();
					// The check started in onCreate stays on this screen; every other success
					// finishes this screen and opens LoginActivity.
					if (!"true".equals(first)) {
						Intent intent = new Intent(ModifyServerWebsite.this, LoginActivity.class);
						ModifyServerWebsite.this.finish();
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
