/*
 * Main dashboard for a router, driven by a shared RouterInfo that holds the connected, logged-in
 * and demo flags. onStart checks that state and starts two Handler loops. Every 5 s initData
 * refreshes the connection label, the client count and the battery gauge. Every 30 s
 * batteryRunnable fetches the battery again, only to raise low-battery notifications. Battery
 * replies arrive asynchronously through RouterConnection.getBatt, and their onFinish passes the
 * level to initBattery, which either redraws the gauge or raises at most one notification per
 * falling band. Other screens reach the RouterInfo through the static MAIN reference set in
 * onCreate.
 */
package com.norterel.routercontroller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norterel.model.RouterInfo;
import com.norterel.service.RouterConnection;
import com.norterel.utils.AndroidUtil;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private static final String LOG_TAG = "MainActivity";
	/**
	 * Set to the newest instance in onCreate. NetworkActivity and the battery callbacks read it,
	 * so it is null until the first onCreate.
	 */
	public static MainActivity MAIN;
	
	/**
	 * Percent pattern: multiplies the fraction by 100 and appends %, so 0.37 is formatted as
	 * "37%".
	 */
	private static final DecimalFormat format = new DecimalFormat("##%");
	public static String HOSTNAME = "192.168.1.2";
	/**
	 * Every notify call uses this one ID, so a new low-battery notification replaces the one
	 * already shown.
	 */
	private int Notification_ID_BASE = 110;
	private RouterInfo routerInfo;
	private LinearLayout networkLinearLayout;
	private LinearLayout clientLinearLayout;
	private LinearLayout routerSettingLinearLayout;

	private FrameLayout batteryFrameLayout;
	private ImageView batteryImage;
	private ImageView batteryHighlightImage;
	private TextView batteryView;
	private TextView chargingView;
	/**
	 * There is one flag per notification band: 50–20%, 20–5% and 5–0%. A band's flag is set when
	 * it notifies and all flags are cleared above 50%, so each band notifies once per discharge.
	 */
	private boolean batteryStatus1 = false;
	private boolean batteryStatus2 = false;
	private boolean batteryStatus3 = false;
	
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	
	private TextView connectedStateView;
	private TextView connectingClientView;
	private Handler batteryHandler = new Handler();
	/**
	 * Reposts itself every 30 s even when skipped, so the loop keeps running until onDestroy
	 * removes it. updateBattery(true) drives only notifications, not the gauge.
	 */
	private Runnable batteryRunnable = new Runnable() {
		public void run() {
			// 需要做的事,初始化状态
			if(routerInfo.isConnected() && routerInfo.isLogin() && !routerInfo.isDemo()) {
				updateBattery(true);
			}
			batteryHandler.postDelayed(this, 30 * 1000);
		}
	};
	private Handler handler = new Handler();
	/**
	 * Reposts itself after each initData call, so the screen refreshes every 5 s until onDestroy.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			// 需要做的事,初始化状态
			initData();
			handler.postDelayed(this, 5 * 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MAIN = this;
		routerInfo = new RouterInfo();
		findViews();
		bindEvent();
		initNotification();
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkConnect();
		initMacs();
		// Removing the pending callbacks first keeps a single instance of each loop when onStart
		// runs again after another screen closes. Both loops first fire after 500 ms.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 500);
		batteryHandler.removeCallbacks(batteryRunnable);
		batteryHandler.postDelayed(batteryRunnable, 500);
	}
	
	/**
	 * If the router is not connected, AndroidUtil shows a Wi-Fi dialog. Otherwise the login screen
	 * opens only when RouterInfo is not logged in.
	 */
	private void checkConnect(){
		if(routerInfo.isConnected()){
			checkLogin();
		}
		else {
			AndroidUtil.setWifiDialog(this);
		}
		
	}
	private void checkLogin(){
		if(!routerInfo.isLogin()){
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		batteryHandler.removeCallbacks(batteryRunnable);
	}

	private void initNotification() {
		batteryStatus1 = false;
		batteryStatus2 = false;
		batteryStatus3 = false;
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(this, MainActivity.class);
		// Tapping the notification reopens this activity.
		pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		// This single Notification object is reused and mutated by every showNotification call.
		notification = new Notification();
	}

	/**
	 * Outside demo mode the battery request is sent whether or not the router is connected. Its
	 * callbacks can change the connected flag, which the next tick then reads.
	 */
	private void initData() {
		if(routerInfo.isDemo()){
			connectedStateView.setText(R.string.connected);
			connectedStateView.setTextColor(this.getResources().getColor(R.color.white));
			connectingClientView.setText("" + Constant.Demo.CLIENT_COUNT);
			// Demo mode draws a fixed battery level without contacting the router.
			initBattery(false, Constant.Demo.BATTERY);
		}
		else {
			updateBattery(false);
			if (routerInfo.isConnected()) {
				connectedStateView.setText(R.string.connected);
				connectedStateView.setTextColor(this.getResources().getColor(R.color.white));
				initMacs();
			} else {
				connectedStateView.setText(R.string.not_connected);
				connectedStateView.setTextColor(this.getResources().getColor(R.color.red));
				connectingClientView.setText("0");
			}
		}
	}

	private void findViews() {
		networkLinearLayout = (LinearLayout) this
				.findViewById(R.id.network_linear_layout);
		clientLinearLayout = (LinearLayout) this
				.findViewById(R.id.client_linear_layout);
		routerSettingLinearLayout = (LinearLayout) this
				.findViewById(R.id.router_settting_linear_layout);
		batteryFrameLayout = (FrameLayout) this
				.findViewById(R.id.battery_frame_layout);
		batteryImage = (ImageView) this.findViewById(R.id.battery_image);
		batteryHighlightImage = (ImageView) this
				.findViewById(R.id.battery_highlight_image);
		batteryView = (TextView) this.findViewById(R.id.battery_textView);
		chargingView = (TextView) this.findViewById(R.id.charging_textView);
		connectedStateView = (TextView) this.findViewById(R.id.connected_state_textview);
		connectingClientView = (TextView) this.findViewById(R.id.connecting_client_textview);
	}

	private void bindEvent() {
		networkLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, NetworkActivity.class);
				startActivity(intent);
			}
		});

		clientLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ClientActivity.class);
				startActivity(intent);
			}
		});

		routerSettingLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, RouterSettingActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Counts the entries of the "macs" array that are JSON objects, only when "status" is 0. For
	 * example, [{...},{...},"x"] shows 2. A failed request shows a toast, and it can repeat on
	 * every 5 s tick.
	 */
	private void initMacs() {
		// The client count needs a login. Demo mode keeps its fixed count.
		if(!routerInfo.isLogin() || routerInfo.isDemo()){
			return;
		}

		try {
			RouterConnection rc = new RouterConnection();
			rc.getMac(this, new AsyncHttpResponseHandler() {
				// 当返回成功的时候调用
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					Log.d(LOG_TAG, "onSuccess response " + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("status") == 0) {
							JSONArray array = jsonObject.getJSONArray("macs");
							int count = 0;
							for (int i = 0; i < array.length(); i++) {
								if(array.optJSONObject(i) != null){
									count++;
								}
							}
							connectingClientView.setText(""+count);
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

				// 返回数据：statusCode:请求的状态码，headers:服务器返回的http响应头，responseBody:msg.body
				// 当返回失败的时候调用
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.d(LOG_TAG, "onFailure, statusCode:" + statusCode + " "
							+ error.getMessage());
					Toast.makeText(getApplicationContext(),
							R.string.connection_fail, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.connection_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("UseValueOf")
	private void updateBattery(final boolean isNotification) {
		try {
        	RouterConnection rc = new RouterConnection();
        	rc.getBatt(MAIN, new AsyncHttpResponseHandler() {
        		// A new handler is built for each request, so these start at 0 and false. After a
        		// failure they stay there.
        		private int batCount;
        		private boolean chargingVisible;
				// 当返回成功的时候调用
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String result = new String(responseBody);
					Log.d(LOG_TAG, "onSuccess response" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("status") == 0) {
							String[] values = jsonObject.getString("bat").split(",");
							if(values.length > 0){
								try {
				    				batCount = new Integer(values[0]);
				    			}catch(Exception e){
				    				batCount = 0;
				    			}
							}
							if(values.length > 1){
								try {
									chargingVisible = values[1].equals("charge:1");
								}catch(Exception e){
									
								}
							}
						}
						// Any parseable JSON reply marks the router connected, even when "status"
						// is not 0.
						routerInfo.setConnected(true);
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}

				// 返回数据：statusCode:请求的状态码，headers:服务器返回的http响应头，responseBody:msg.body
				// 当返回失败的时候调用
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.d(LOG_TAG,"onFailure, statusCode:" + statusCode + " " + error.getMessage());
					

					// "NULL" is the default when no SSID was saved under "user_info". While the
					// phone stays on the saved SSID, a failed request leaves the connected flag
					// unchanged. On any other network it marks the router disconnected.
					String savedSsid = MainActivity.MAIN.getSharedPreferences("user_info", MODE_PRIVATE).getString("ssid", "NULL");
					String ssid = AndroidUtil.getSsid(MainActivity.MAIN);
					if(savedSsid.equals(ssid)){
					
					}
					else {
						routerInfo.setConnected(false);
					}
				}
				
				@Override
				public void onFinish() {
					chargingView.setVisibility(chargingVisible ? View.VISIBLE : View.GONE);
					initBattery(isNotification, batCount);
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
			// Once disconnected, the initBattery call below does nothing, because initBattery
			// returns early when not connected.
			routerInfo.setConnected(false);
			chargingView.setVisibility(View.GONE);
			initBattery(isNotification, 0);
		}
	}

	
	/**
	 * Does nothing unless connected. The fill width is 86% of the frame width scaled by the level:
	 * a 200 px frame at 50% gives 86 px. A frame that has not been laid out yet reports 0 width,
	 * so the width is 0.
	 */
	private synchronized void initBattery(boolean isNotification, int batCount) {
		if(routerInfo.isConnected()){
			double result = batCount / 100.0;
			int migration = new Double(batteryFrameLayout.getWidth() * 0.86
					* result).intValue();
			String percent = format.format(result);
			// Only one band can notify per call. Falling from 60% to 45% notifies "45%", and 44%
			// on the next check stays silent. A jump from 60% straight to 10% notifies only the
			// 20–5% band. 0% never notifies.
			if (isNotification) {
				if(result > 0.5){
					batteryStatus1 = false;
					batteryStatus2 = false;
					batteryStatus3 = false;
				}
				if(result <= 0.5 && result > 0.2 && batteryStatus1 == false) {
					batteryStatus1 = true;
					showNotification(percent);
				}
				else if(result <= 0.2 && result > 0.05 && batteryStatus2 == false) {
					batteryStatus2 = true;
					showNotification(percent);
				}
				else if(result <= 0.05 && result > 0.00 && batteryStatus3 == false) {
					batteryStatus3 = true;
					showNotification(percent);
				}
			} else {
				// The colour thresholds (40% and 20%) differ from the notification bands. At 0%
				// both images are hidden. At 100% or more the fill is set to its full width and the
				// highlight is hidden.
				if (result == 0) {
					batteryImage.setVisibility(View.GONE);
					batteryHighlightImage.setVisibility(View.GONE);
				} else if (result >= 1) {
					batteryImage.setVisibility(View.VISIBLE);
					batteryImage.setImageResource(R.drawable.green_fill);
					batteryHighlightImage.setVisibility(View.GONE);
					updateLayoutParams(migration);
				} else if (result >= 0.4) {
					batteryImage.setVisibility(View.VISIBLE);
					batteryImage.setImageResource(R.drawable.green_fill);
					batteryHighlightImage.setVisibility(View.VISIBLE);
					batteryHighlightImage
							.setImageResource(R.drawable.green_highlight);
					updateLayoutParams(migration);
				} else if (result >= 0.2) {
					batteryImage.setVisibility(View.VISIBLE);
					batteryImage.setImageResource(R.drawable.yellow_fill);
					batteryHighlightImage.setVisibility(View.VISIBLE);
					batteryHighlightImage
							.setImageResource(R.drawable.yellow_highlight);
					updateLayoutParams(migration);
				} else {
					batteryImage.setVisibility(View.VISIBLE);
					batteryImage.setImageResource(R.drawable.red_fill);
					batteryHighlightImage.setVisibility(View.VISIBLE);
					batteryHighlightImage
							.setImageResource(R.drawable.red_highlight);
					updateLayoutParams(migration);
				}
				batteryView.setText(percent);
			}
		}
	}

	private void showNotification(String percent) {
		// The message joins battery_is_low, the percent, ", " and batterying. For example, at 18%
		// it reads battery_is_low + "18%, " + batterying.
		String message = this.getString(R.string.battery_is_low) + percent + ", " + this.getString(R.string.batterying);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = message;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(MainActivity.this, this.getString(R.string.battery_tip), message, pendingIntent);
		notificationManager.notify(Notification_ID_BASE, notification);
	}

	/**
	 * Sets the fill image's width in pixels. The highlight's left padding is set to 10 px less
	 * than that width, so it sits just inside the fill's right edge.
	 */
	private void updateLayoutParams(int value) {
		ViewGroup.LayoutParams para = batteryImage.getLayoutParams();
		para.width = value;
		batteryImage.setLayoutParams(para);
		batteryHighlightImage.setPadding(value - 10,
				batteryHighlightImage.getPaddingTop(),
				batteryHighlightImage.getPaddingRight(),
				batteryHighlightImage.getPaddingBottom());
	}
	
	public RouterInfo getRouterInfo() {
		return routerInfo;
	}
}
