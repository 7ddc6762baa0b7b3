/*
 * Shows details of the phone's Wi-Fi link. The connection state comes from MainActivity's shared
 * RouterInfo. When connected, it also shows the device MAC from WifiInfo, the router IP from
 * MainActivity.HOSTNAME, and the netmask, gateway and two DNS servers from DhcpInfo. The data is
 * reloaded in onStart, so it refreshes each time the screen becomes visible, and it needs
 * MainActivity.MAIN to have been set.
 */
package com.norterel.routercontroller;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import com.norterel.utils.AndroidUtil;

public class NetworkActivity extends Activity {
	private TextView networkView;
	private TextView macAddressView;
	private TextView routerIpView;
	private TextView subnetMaskView;
	private TextView gatewayView;
	private TextView dnsView1;
	private TextView dnsView2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_detail);
		findViews();
	}
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}
	/**
	 * When disconnected only the state label changes, and the other fields keep whatever text they
	 * already had. DhcpInfo stores addresses as ints, which AndroidUtil.intIpAddress turns into
	 * dotted text.
	 */
	private void initData() {
		if(!MainActivity.MAIN.getRouterInfo().isConnected()){
			networkView.setText(R.string.not_connected);
		}
		else{
			networkView.setText(R.string.connected);
			WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiMan.getConnectionInfo();
			DhcpInfo dhcpinfo = wifiMan.getDhcpInfo();
				
			macAddressView.setText(info.getMacAddress());
			// The router IP shown is the HOSTNAME value, not the DHCP gateway, so the two can
			// differ.
			routerIpView.setText(MainActivity.HOSTNAME);
			subnetMaskView.setText(AndroidUtil.intIpAddress(dhcpinfo.netmask));
			gatewayView.setText(AndroidUtil.intIpAddress(dhcpinfo.gateway));
			dnsView1.setText(AndroidUtil.intIpAddress(dhcpinfo.dns1));
			dnsView2.setText(AndroidUtil.intIpAddress(dhcpinfo.dns2));
			
		}
	}
	
	private void findViews() {
		networkView = (TextView) findViewById(R.id.network_textView);
		macAddressView = (TextView) findViewById(R.id.mac_address_textView);
		routerIpView = (TextView) findViewById(R.id.router_ip_textView);
		subnetMaskView = (TextView) findViewById(R.id.subnet_mask_textView);
		gatewayView = (TextView) findViewById(R.id.gateway_textView);
		dnsView1 = (TextView) findViewById(R.id.dns_textView1);
		dnsView2 = (TextView) findViewById(R.id.dns_textView2);

	}
}
