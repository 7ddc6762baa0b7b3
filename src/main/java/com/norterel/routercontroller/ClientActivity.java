/*
 * Shows the devices attached to the router as a count in a TextView and a ListView of ClientValue
 * rows built through ClientAdapter. In demo mode, read from the RouterInfo shared through
 * MainActivity, it shows one fixed local entry and makes no request. Otherwise it shows 0, asks
 * RouterConnection for the MAC list, and replaces the count and the list when the JSON reply
 * reports status 0. findViews must run before initData because both branches write to the views it
 * looks up.
 */
package com.norterel.routercontroller;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norterel.adapter.ClientAdapter;
import com.norterel.model.ClientValue;
import com.norterel.model.RouterInfo;
import com.norterel.service.RouterConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClientActivity extends Activity {
	private static final String LOG_TAG = "ClientActivity";
	private TextView clientTextView;
	private ListView clientListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_detail);
		findViews();
		initData();
	}

	private void initData() {
		// RouterInfo is state owned by MainActivity, and LoginActivity sets its demo flag when the
		// demo username logs in.
		RouterInfo info = MainActivity.MAIN.getRouterInfo();
		if(info.isDemo()){
			List<ClientValue> clientValues = new ArrayList<ClientValue>();
			ClientValue value = new ClientValue();
			value.setIpAddress("127.0.0.0");
			value.setMacAddress("");
			value.setMachineName("");
			clientValues.add(value);
			clientTextView.setText(String.valueOf(clientValues.size()));
			clientListView.setAdapter(new ClientAdapter(getApplicationContext(), clientValues));
		} else {
			// The count reads 0 until a reply arrives, and it stays 0 if the request fails or the
			// status is not 0.
			clientTextView.setText("0");
			try{
				RouterConnection rc = new RouterConnection();
				rc.getMac(this, new AsyncHttpResponseHandler() {
		
					@Override
					public void onStart() {
						Log.d(LOG_TAG, "onStart");
						
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						Log.d(LOG_TAG, "onSuccess response "+result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int status = jsonObject.getInt("status");
							if(status==0){
								List<ClientValue> clientValues = new ArrayList<ClientValue>();
								// Expects a body like {"status":0,"macs":[{"mac":"..."}]}, so two
								// objects in macs show a count of 2. Entries that are not JSON
								// objects are skipped, while an object with no mac key throws and
								// leaves the views as they were.
								JSONArray array = jsonObject.getJSONArray("macs");
								for (int i= 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									if(object!=null) {
										ClientValue value = new ClientValue();
										value.setIpAddress("");
										value.setMacAddress(object.getString("mac"));
										value.setMachineName("");
										clientValues.add(value);
									}
								}
								clientTextView.setText(String.valueOf(clientValues.size()));
								clientListView.setAdapter(new ClientAdapter(getApplicationContext(), clientValues));
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Log.d(LOG_TAG, "onFailure, statusCode:" + statusCode + " " + error.getMessage());
						Toast.makeText(getApplicationContext(), R.string.connection_fail, Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.connection_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void findViews() {
		clientTextView = (TextView)findViewById(R.id.client_textView);
		clientListView = (ListView)findViewById(R.id.client_listView);
	}
}
