/*
 * Lets the user view and change a router's Wi-Fi key, SSID and admin username and password. Each
 * time the screen starts, it checks the shared router info held by MainActivity.MAIN, fetches the
 * current key and SSID asynchronously into their fields, and fills the admin credentials from that
 * shared info. On save, the fields are validated and only the values that changed are sent through
 * RouterConnection. A JSON response whose "status" is 0 counts as success and updates the local
 * copies. The fields wifikey and ssidkey hold the last router-confirmed values used to detect
 * changes, and a key or SSID change brings up a dialog that offers the system Wi-Fi settings.
 */
package com.norterel.routercontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norterel.service.RouterConnection;
import com.norterel.utils.AndroidUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置界面
 * 
 */
public class RouterSettingActivity extends Activity {
	private static final String LOG_TAG = "RouterSettingActivity";
	private EditText wifikeyEdit, ssidEdit;
	/**
	 * Last SSID read from or accepted by the router, compared on save so an unchanged SSID is not
	 * re-sent; it stays null until initSsid succeeds, so a save before then always posts the SSID
	 * because equals(null) is false.
	 */
	private String ssidkey;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private CheckBox wifikeyCheckBox;
	private CheckBox passwordCheckBox;
	private Button saveButton;
	/**
	 * Last Wi-Fi key read from or accepted by the router; like ssidkey, it is null until a fetch
	 * succeeds, which makes any save post the key.
	 */
	private String wifikey;
	/**
	 * Recomputed on every save; true only when a key or SSID request was issued by that save.
	 */
	private boolean wifiUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_setting);

		findViews();
		bindEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading happens in onStart rather than onCreate, so values are fetched again each time
		// the screen becomes visible, for example when returning from the Wi-Fi settings opened by
		// the dialog.
		initData();
	}

	private void initData() {
		// When the shared router info reports no connection, the activity closes at once and
		// nothing is fetched.
		if (!MainActivity.MAIN.getRouterInfo().isConnected()) {
			finish();
		} else {
			// Both fetches are asynchronous, so the key and SSID fields are filled later in their
			// callbacks, while the username and password are set immediately from the shared
			// router info.
			initWifikey();
			initSsid();
			usernameEdit.setText(MainActivity.MAIN.getRouterInfo()
					.getUsername());
			passwordEdit.setText(MainActivity.MAIN.getRouterInfo()
					.getPassword());
		}
	}

	private void bindEvent() {
		// 显示密码
		passwordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the text plainly; unchecked restores the masked
				// class-plus-password-variation input type.
				passwordEdit.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				AndroidUtil.setFocus(passwordEdit);
			}
		});
		// 显示wifi密码
		wifikeyCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						wifikeyEdit.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						AndroidUtil.setFocus(wifikeyEdit);
					}
				});
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All inputs are trimmed, so surrounding spaces are never sent and a field of only
				// spaces counts as empty.
				String wifikey = wifikeyEdit.getText().toString().trim();
				String ssid = ssidEdit.getText().toString().trim();
				String username = usernameEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				// Checks run in order, and the first failure shows its toast, focuses that field
				// and stops; for example, a 6-character key such as "abc123" fails the length
				// check, and only that message appears even if the SSID is also empty.
				if (wifikey.equals("")) {
					Toast.makeText(RouterSettingActivity.this,
							R.string.wifikey_is_required, Toast.LENGTH_SHORT)
							.show();
					AndroidUtil.setFocus(wifikeyEdit);
				} else if (wifikey.length() < 8) {
					Toast.makeText(RouterSettingActivity.this,
							R.string.password_less, Toast.LENGTH_SHORT).show();
					AndroidUtil.setFocus(wifikeyEdit);
				} else if (ssid.equals("")) {
					Toast.makeText(RouterSettingActivity.this,
							R.string.ssid_is_required, Toast.LENGTH_SHORT)
							.show();
					AndroidUtil.setFocus(ssidEdit);
				} else if (username.equals("")) {
					Toast.makeText(RouterSettingActivity.this,
							R.string.username_is_required, Toast.LENGTH_SHORT)
							.show();
					AndroidUtil.setFocus(usernameEdit);
				} else if (password.equals("")) {
					Toast.makeText(RouterSettingActivity.this,
							R.string.password_is_required, Toast.LENGTH_SHORT)
							.show();
					AndroidUtil.setFocus(passwordEdit);
				} else {
					postSetting(wifikey, ssid, username, password);
				}
			}
		});

	}

	private void postSetting(final String wifikey, final String ssid,
			final String username, final String password) {
		try {
			RouterConnection rc = new RouterConnection();

			// Reset here so the dialog reflects only the requests made by this save.
			wifiUpdate = false;
			// Admin credentials are sent only when either one differs from the stored pair; the
			// request authenticates with the stored values, and the new ones are written into the
			// router info only after a status of 0.
			if (!MainActivity.MAIN.getRouterInfo().getUsername()
					.equals(username)
					|| !MainActivity.MAIN.getRouterInfo().getPassword()
							.equals(password)) {
				rc.postSecurity(
						RouterSettingActivity.this,
						MainActivity.MAIN.getRouterInfo().getUsername(),
						MainActivity.MAIN.getRouterInfo().getPassword(),
						username, password, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								Log.d(LOG_TAG, "onStart");
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String result = new String(responseBody);
								Log.d(LOG_TAG, "onSuccess response" + result);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int status = jsonObject.getInt("status");
									if (status == 0) {
										MainActivity.MAIN.getRouterInfo()
												.setUsername(username);
										MainActivity.MAIN.getRouterInfo()
												.setPassword(password);
										Toast.makeText(
												getApplicationContext(),
												R.string.modifySuccess,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(),
												R.string.modifyFail,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											R.string.modifyFail,
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								Log.d(LOG_TAG, "onFailure, statusCode:"
										+ statusCode + " " + error.getMessage());
								Toast.makeText(getApplicationContext(),
										R.string.connection_fail,
										Toast.LENGTH_SHORT).show();

							}
						});
			}
			// The key is compared with the last fetched value; the credentials passed here are
			// read from the router info at this moment, so while a credential change above is
			// still pending they are the previous ones.
			if (!wifikey.equals(this.wifikey)) {// 设置了wifi密码
				wifiUpdate = true;
				rc.postSetwifikey(RouterSettingActivity.this,
						MainActivity.MAIN.getRouterInfo().getUsername(),
						MainActivity.MAIN.getRouterInfo().getPassword(),
						wifikey, new AsyncHttpResponseHandler() {
							public void onStart() {
								Log.d(LOG_TAG, "onStart");
							}

							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String result = new String(responseBody);
								Log.d(LOG_TAG, "onSuccess response" + result);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int status = jsonObject.getInt("status");
									if (status == 0) {
										// Caching the accepted key means saving the same value
										// again sends no key request.
										RouterSettingActivity.this.wifikey = wifikey;
										Toast.makeText(getApplicationContext(),
												R.string.modifySuccess,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(),
												R.string.modifyFail,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											R.string.modifyFail,
											Toast.LENGTH_SHORT).show();
								}
							}

							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								Log.d(LOG_TAG, "onFailure, statusCode:"
										+ statusCode + " " + error.getMessage());
								Toast.makeText(getApplicationContext(),
										R.string.connection_fail,
										Toast.LENGTH_SHORT).show();

							}
						});

			}
			// The SSID request passes only the SSID, with no admin credentials.
			if (!ssid.equals(ssidkey)) {// 设置了wifi SSID

				wifiUpdate = true;

				rc.postSetssid(RouterSettingActivity.this, ssid,
						new AsyncHttpResponseHandler() {
							public void onStart() {
								Log.d(LOG_TAG, "onStart");
							}

							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String result = new String(responseBody);
								Log.d(LOG_TAG, "onSuccess response" + result);
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									int status = jsonObject.getInt("status");
									if (status == 0) {
										// The accepted SSID is cached for change detection and
										// also persisted to preferences.
										RouterSettingActivity.this.ssidkey = ssid;
										saveSsid(ssid);
										Toast.makeText(getApplicationContext(),
												R.string.modifySuccess,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(),
												R.string.modifyFail,
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											R.string.modifyFail,
											Toast.LENGTH_SHORT).show();
								}
							}

							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								Log.d(LOG_TAG, "onFailure, statusCode:"
										+ statusCode + " " + error.getMessage());
								Toast.makeText(getApplicationContext(),
										R.string.connection_fail,
										Toast.LENGTH_SHORT).show();

							}
						});

			}
			// The dialog opens right after the requests are queued, without waiting for their
			// responses, so it appears even if the router later returns a non-zero status or the
			// request fails.
			if (wifiUpdate) {
				dialog();
			}

		} catch (Exception e) {
			// Only exceptions thrown while building or issuing the requests reach here; errors
			// inside the callbacks are handled there.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.connection_fail,
					Toast.LENGTH_SHORT).show();

		}
	}

	private void findViews() {
		wifikeyEdit = (EditText) this.findViewById(R.id.wifikey_editText);
		wifikeyCheckBox = (CheckBox) this.findViewById(R.id.wifikey_checkBox);
		ssidEdit = (EditText) this.findViewById(R.id.ssid_editText);
		usernameEdit = (EditText) this.findViewById(R.id.username_editText);
		passwordEdit = (EditText) this.findViewById(R.id.password_editText);
		passwordCheckBox = (CheckBox) this
				.findViewById(R.id.password_checkBox);
		saveButton = (Button) this.findViewById(R.id.save_button);
	}

	private void initWifikey() {
		try {
			RouterConnection rc = new RouterConnection();
			rc.postGetwifikey(this, MainActivity.MAIN.getRouterInfo()
					.getUsername(), MainActivity.MAIN.getRouterInfo()
					.getPassword(), new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					// the response carries the wifi key, so it is not logged
					Log.d(LOG_TAG, "Wifikey onSuccess");
					// A body that is not JSON or has no "status" throws before setEnabled, so the
					// field keeps whatever enabled state it had.
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// A non-zero status leaves the text and the cached key unchanged but still
						// enables the field.
						if (status == 0) {
							wifikey = jsonObject.getString("wifikey");
							wifikeyEdit.setText(wifikey);
						}
						wifikeyEdit.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.d(LOG_TAG,
							"Wifikey onFailure statusCode:" + statusCode + " "
									+ error.getMessage());
					Toast.makeText(getApplicationContext(),
							R.string.get_wifi_fail, Toast.LENGTH_SHORT).show();

					// The field stays disabled after a failed fetch until a later successful
					// fetch, on the next start, enables it again.
					wifikeyEdit.setEnabled(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSsid() {
		try {
			RouterConnection rc = new RouterConnection();
			rc.getSsid(this, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					Log.d(LOG_TAG, "SSID onSuccess response" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.getInt("status");
						// As with the key, a non-zero status keeps the old text and ssidkey but
						// still enables the field.
						if (status == 0) {
							ssidkey = jsonObject.getString("ssid");
							ssidEdit.setText(ssidkey);
						}
						ssidEdit.setEnabled(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.d(LOG_TAG,
							"SSID onFailure statusCode:" + statusCode + " "
									+ error.getMessage());
					// Disabling the SSID field on failure mirrors the key fetch, and a later
					// successful fetch re-enables it.
					ssidEdit.setEnabled(false);
					Toast.makeText(getApplicationContext(),
							R.string.get_ssid_fail, Toast.LENGTH_SHORT).show();

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirm dismisses the dialog and opens the system Wi-Fi settings through
	 * Settings.ACTION_WIFI_SETTINGS, while cancel only dismisses it.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RouterSettingActivity.this);
		builder.setMessage(R.string.wifi_update_message);
		builder.setTitle(R.string.message);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void saveSsid(String ssid) {
		// The value is stored in MainActivity.MAIN's private "user_info" preferences under the key
		// "ssid", and commit writes it synchronously on the calling thread.
		SharedPreferences sp = MainActivity.MAIN.getSharedPreferences(
				"user_info", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("ssid", ssid);
		ed.commit();
	}
}
