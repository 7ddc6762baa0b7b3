/*
 * Login screen that first gets the phone onto a router Wi-Fi network and then checks the username
 * and password. On create it posts a Wi-Fi state check: a disabled radio is switched on and
 * polled, and an enabled one leads to checkConnection, which either works from the current SSID or
 * scans and waits for WifiReceiver. setWifi passes the default prefix to CustomWifiFilter, then
 * reconnects to the stored SSID, asks the user to pick a network, or shows the Wi-Fi settings
 * dialog. All delayed work and every progress-dialog change run on one Handler. Login results and
 * credentials are written to MainActivity's RouterInfo and to the user_info preferences.
 */
package com.norterel.routercontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norterel.model.RouterInfo;
import com.norterel.service.RouterConnection;
import com.norterel.utils.AndroidUtil;
import com.norterel.wifi.CustomWifiFilter;
import com.norterel.wifi.WifiHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static final String LOG_TAG = "LoginActivity";
	private EditText loginUsernameText;
	private EditText loginPasswordText;
	private CheckBox rememberCheckBox;
	private Button loginButton;
	/**
	 * Every delayed step and every progress-dialog change is posted here, so they run in order on
	 * the main thread, and onDestroy clears all of them.
	 */
	private Handler handler = new Handler();
	private WifiReceiver wifiReceiver;
	/**
	 * Counts the polls made by wifiConnectRunnable; connecting resets it to 0 before each
	 * connection attempt.
	 */
	private int connectionCount;
	/**
	 * At most one dialog exists: show does nothing while this is non-null, and hide clears it.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Polls the Wi-Fi radio every 5 seconds while it is turning on or off, showing a progress
	 * message. Once the radio is enabled it hides the dialog and checks the connection, and any
	 * other state just hides the dialog.
	 */
	private Runnable wifiStateRunnable = new Runnable() {
		@Override
		public void run() {
			int state = WifiHelper.getInstance(LoginActivity.this).getWifiState();
			switch(state) {
				case WifiManager.WIFI_STATE_ENABLING:
					showProgressDialog(LoginActivity.this, getString(R.string.wifi_opening));
					handler.postDelayed(this, 5 * 1000);
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					showProgressDialog(LoginActivity.this, getString(R.string.wifi_closing));
					handler.postDelayed(this, 5 * 1000);
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					hideProgressDialog();
					checkConnection();
					break;
				default:
					hideProgressDialog();
					break;
			}
		}
	};
	/**
	 * Checks the connection every 2 seconds after a connect request. The first run comes 2 s after
	 * connecting and the limit is 3, so the checks happen at about 2, 4 and 6 s. If the third
	 * check is still not connected, the Wi-Fi settings dialog is shown. The progress dialog is
	 * hidden in either case.
	 */
	private Runnable wifiConnectRunnable = new Runnable() {
		@Override
		public void run() {
			boolean connected = WifiHelper.getInstance(LoginActivity.this).isWifiConnected(LoginActivity.this);
			connectionCount += 1;
			if(!connected && connectionCount < 3) {
				handler.postDelayed(this, 2000);
			} else {
				if(!connected) {
					AndroidUtil.setWifiDialog(LoginActivity.this);
				}
				hideProgressDialog();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViews();
		bindEvent();
		checkWifi();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refills the fields from saved credentials on every start, so anything typed before
		// leaving the screen is replaced by the stored values, which are empty if none were
		// remembered.
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addMenuItem(menu, Constant.Menu.CLEAR_WIFI_CONNECTION, 0, R.string.wifi_clean_connected);
		addMenuItem(menu, Constant.Menu.EXIT, 1, R.string.exit);
		return true;
	}
	
	private void addMenuItem(Menu menu, int itemId, int itemIndex, int textId) {
		// NONE as groupId and the given order put Clear Wi-Fi before Exit. Every item shares
		// menuItemClick, which dispatches on the item id.
		MenuItem item = menu.add(Menu.NONE, itemId, itemIndex, textId);
		item.setOnMenuItemClickListener(menuItemClick);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending polls and dialog posts so that none of them run after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		// wifiReceiver is non-null only while a scan is awaited, and the receiver clears it itself
		// after unregistering.
		if(wifiReceiver != null) {
			this.unregisterReceiver(wifiReceiver);
		}
	}

	private void init() {
		// Preferences are read through MainActivity.MAIN, so MainActivity must have set it before
		// this screen starts.
		SharedPreferences sp = MainActivity.MAIN.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		loginUsernameText.setText(username);
		loginPasswordText.setText(password);
	}
	
	/**
	 * check current wifi state
	 */
	private void checkWifi() {
		// WIFI_STATE_DISABLING also calls openWifi, so a radio that is turning off is switched
		// back on. Any other state does nothing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				int state = WifiHelper.getInstance(LoginActivity.this).getWifiState();
				switch(state) {
					case WifiManager.WIFI_STATE_DISABLED:
					case WifiManager.WIFI_STATE_DISABLING:
						openWifi();
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						handler.postDelayed(wifiStateRunnable, 500);
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						checkConnection();
						break;
				}
			}
		});
	}
	
	/**
	 * open wifi
	 */
	private void openWifi() {
		WifiHelper.getInstance(this).openWifi();
		// The first poll after enabling comes after 100 ms, and wifiStateRunnable keeps re-posting
		// every 5 s until the state settles.
		handler.postDelayed(wifiStateRunnable, 100);
	}

	/**
	 * check current connection
	 */
	private void checkConnection() {
		String ssid = WifiHelper.getInstance(this).getCurrentSsid();
		// A non-null SSID means a network is connected now. Otherwise the code scans and lets
		// WifiReceiver call setWifi(null) when the results arrive.
		if(ssid != null) {
			setWifi(ssid);
		} else {
			wifiReceiver = new WifiReceiver();
			registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			WifiHelper.getInstance(this).startScan();
			showProgressDialog(this, getString(R.string.wifi_scan), true);
		}
	}
	
	private void setWifi(String connectedWifiSsid) {
		// Only networks accepted by the default-prefix filter are offered. If there are none, the
		// Wi-Fi settings dialog is shown instead.
		String[] items = WifiHelper.getInstance(this).getSsidList(new CustomWifiFilter(Constant.WIFI_DEFAULT_PREFIX));
		int len = items.length;
		if(len > 0) {
			// A stored SSID with the openWifi flag set reconnects without asking and skips the
			// choice dialog.
			if(!autoOpenWifi()) {
				boolean isContain = false;
				// On the scan path connectedWifiSsid is null, so isContain stays false and the
				// user is always asked to choose.
				if(connectedWifiSsid != null) {
					for(int i = 0; i < len ; i++) {
						if(connectedWifiSsid.equals(items[i])) {
							isContain = true;
						}
					}
				}
				// If the current SSID equals any listed entry exactly, no dialog is shown.
				if(!isContain) {
					showWifiChoiceDialog(this, items);
				}
			}
		} else {
			AndroidUtil.setWifiDialog(this);
		}
	}
	
	/**
	 * Ignores a null selection; getSelectedItem returns null only when the index is past the end
	 * of the list.
	 */
	private void storeWifiSetting(String item, boolean isOpenDefault) {
		if(item != null) {
			setWifiPreferences(isOpenDefault);
			connectionWifi(item);
		}
	}
	
	private void setWifiPreferences(boolean isOpenDefault) {
		SharedPreferences sp = MainActivity.MAIN.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("openWifi", isOpenDefault);
		// commit writes synchronously, so the flag is stored before connectionWifi starts.
		edit.commit();
	}
	
	private boolean autoOpenWifi() {
		boolean open = false;
		SharedPreferences sp = MainActivity.MAIN.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String ssid = sp.getString("ssid", null);
		if(ssid != null) {
			open = sp.getBoolean("openWifi", false);
			if(open) {
				// Strips every double quote from the stored SSID, so a value saved as "abc" is
				// looked up as abc.
				connectionWifi(ssid.replaceAll("\"", ""));
			}
		}
		return open;
	}
	
	private void connectionWifi(String ssid) {
		// Reuses a saved network configuration when one exists for this SSID. Otherwise it builds
		// one with the default password and connects with that. In both cases connecting() then
		// polls the connection.
		WifiConfiguration wc = WifiHelper.getInstance(this).getWifiConfigurationBySsid(ssid);
		if(wc == null) {
			wc = WifiHelper.getInstance(this).createWifiInfo(ssid, Constant.WIFI_DEFAULT_PASSWORD, 2016);
			WifiHelper.getInstance(this).connectionWifi(wc);
		} else {
			WifiHelper.getInstance(this).connectionWifi(wc.networkId);
		}
		connecting();
	}
	
	private void connecting() {
		// Resetting the counter gives each attempt its own three checks.
		connectionCount = 0;
		showProgressDialog(this, getString(R.string.wifi_connecting), true);
		handler.postDelayed(wifiConnectRunnable, 2000);
	}
	
	private void findViews() {
		loginUsernameText = (EditText)findViewById(R.id.login_username_text);
		loginPasswordText = (EditText)findViewById(R.id.login_password_text);
		rememberCheckBox = (CheckBox)findViewById(R.id.remember_checkBox);
		loginButton = (Button)findViewById(R.id.login_button);
	}
	
	private void bindEvent() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkLogin();
			}

		});
	}

	private void checkLogin() {
		final String username = loginUsernameText.getText().toString().trim();
		final String password = loginPasswordText.getText().toString().trim();
		// Checks run in order: empty username, then the demo username, which logs in offline with
		// any password, then empty password, then the router request.
		if (username.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.username_message, Toast.LENGTH_SHORT).show();
		} else if (username.equals(Constant.Demo.USERNAME)) {
			RouterInfo info = MainActivity.MAIN.getRouterInfo();
			info.setUsername(username);
			info.setPassword(password);
			info.setLogin(true);
			info.setConnected(true);
			// The demo flag makes ClientActivity show fixed data instead of querying the router.
			info.setDemo(true);
			finish();
		} else if (password.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.password_message, Toast.LENGTH_SHORT).show();
		} else {
			try {
				RouterConnection rc = new RouterConnection();
				rc.postCheck(this, username, password, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Empty message and not cancelable; onFinish hides it whether the request
						// succeeded or failed.
						showProgressDialog(LoginActivity.this, "");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						Log.d(LOG_TAG, "onSuccess response" + result);
						try {
							JSONObject json = new JSONObject(result);
							// Any status other than 0, a missing status key or a non-JSON body
							// shows the login error toast.
							int status = json.getInt("status");
							// 0 login success
							if (status == 0) {
								saveUserInfo(username, password);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), R.string.login_message, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), R.string.login_message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Log.d(LOG_TAG, "onFailure, statusCode:" + statusCode + " " + error.getMessage());
						// A transport failure shows the Wi-Fi settings dialog only when RouterInfo
						// says the router is not connected; otherwise nothing is shown.
						checkConnect();
					}

				});
			} catch (Exception e) {
				e.printStackTrace();
				checkConnect();
			}
		}
	}
	
	private void checkConnect() {
		RouterInfo info = MainActivity.MAIN.getRouterInfo();
		if(!info.isConnected()) {
			AndroidUtil.setWifiDialog(this);
		}
	}
	
	private void saveUserInfo(String username, String password) {
		RouterInfo info = MainActivity.MAIN.getRouterInfo();
		info.setUsername(username);
		info.setPassword(password);
		info.setLogin(true);
		info.setConnected(true);
		SharedPreferences sp = MainActivity.MAIN.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// The current SSID is saved on every successful login, and autoOpenWifi later reconnects
		// to it when openWifi is set.
		edit.putString("ssid", AndroidUtil.getSsid(MainActivity.MAIN));
		// Credentials are stored only when remember is checked; unchecking it does not remove
		// values that were saved before.
		if (rememberCheckBox.isChecked()) {
			edit.putString("username", username);
			edit.putString("password", password);
		}
		edit.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and asks for exit confirmation instead of closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDialog();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_exit);
		builder.setTitle(R.string.message);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoginActivity.this.finish();
				MainActivity.MAIN.finish();
				System.exit(0);
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.create().show();
	}
	
	private void showProgressDialog(final Context context, final String message, final boolean cancelable) {
		// Posting keeps dialog creation in order with hide requests. A show request while a dialog
		// is up is ignored, so its message is not updated.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(message);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(cancelable);
					progressDialog.show();
				}
			}
		});
	}
	private void showProgressDialog(final Context context, String message) {
		showProgressDialog(context, message, false); 
	}
	private void hideProgressDialog() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
	
	private void showWifiChoiceDialog(Context context, String[] items) {
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_setting, null);
		ListView listView = (ListView)view.findViewById(R.id.wifi_listview);
		final CheckBox checkbox = (CheckBox)view.findViewById(R.id.default_open_checkbox);
		// Selection starts at the first network, so confirming without tapping picks items[0].
		final RadioAdapter adapter = new RadioAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelected(position);
				// The list is redrawn so that the checked radio moves to the tapped row.
				adapter.notifyDataSetChanged();
			}
		});
		AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.wifi_choice)
				.setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The checkbox is stored as the openWifi flag that autoOpenWifi reads.
						storeWifiSetting(adapter.getSelectedItem(), checkbox.isChecked());
						dialog.dismiss();
					}
                }).setNegativeButton(R.string.cancel, null);
		dialog.show();
	}
	
	private void onOperationClearWifi() {
		// Only clears the openWifi flag. The stored SSID stays, but autoOpenWifi no longer
		// reconnects on its own.
		setWifiPreferences(false);
		AndroidUtil.showToast(getApplicationContext(), R.string.operation_success);
	}
	
	private void onOperationExit() {
		exitDialog();
	}
	
	private MenuItem.OnMenuItemClickListener menuItemClick = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			boolean result = true;
			switch(item.getItemId()) {
				case Constant.Menu.CLEAR_WIFI_CONNECTION:
					onOperationClearWifi();
					break;
				case Constant.Menu.EXIT:
					onOperationExit();
					break;
				default:
					// Unknown ids return false so the framework handles them.
					result = false;
					break;
			}
			return result;
		}
	};
	
	class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				hideProgressDialog();
				setWifi(null);
				// Only one set of scan results is used, and later scans are ignored.
				unregisterReceiver(this);
				// already unregistered, so onDestroy must not unregister it again
				if (wifiReceiver == this) {
					wifiReceiver = null;
				}
			}
		}
	}
	
	class RadioAdapter extends BaseAdapter {

		private Context context;
		private String[] items;
		private int selected = 0;

		public RadioAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		public void setSelected(int selected) {
			this.selected = selected;
		}
		
		public String getSelectedItem() {
			// Returns null for an index past the end, which covers any index on an empty list.
			return this.selected < this.items.length ? this.items[this.selected] : null;
		}
		
		@Override
		public int getCount() {
			return this.items.length;
		}

		@Override
		public Object getItem(int position) {
			return this.items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RadioHolder hold = null;
			if (convertView == null) {
				// Rows are recycled through the RadioHolder tag, and the radio is checked only on
				// the selected position.
				convertView = LayoutInflater.from(context).inflate(R.layout.wifi_item, null);
				hold = new RadioHolder(convertView);
				convertView.setTag(hold);
			} else {
				hold = (RadioHolder) convertView.getTag();
			}
			hold.radio.setChecked(selected == position);
			hold.item.setText(items[position]);
			return convertView;
		}
	}

	class RadioHolder {
		private RadioButton radio;
		private TextView item;

		public RadioHolder(View view) {
			this.radio = (RadioButton) view.findViewById(R.id.item_radio);
			this.item = (TextView) view.findViewById(R.id.item_text);
		}
	}
}
