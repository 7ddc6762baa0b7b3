package com.norterel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import com.norterel.routercontroller.R;

public class AndroidUtil {

	/**
	 * Tells that the router's Wi-Fi is not reached; confirm opens the system Wi-Fi settings.
	 */
	public static void setWifiDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.message)
				.setMessage(R.string.wifi_fail)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * The current SSID as WifiInfo gives it, in quotes.
	 */
	public static String getSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getSSID();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Focuses the field with the cursor after its text.
	 */
	public static void setFocus(EditText editText) {
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
	}

	/**
	 * A DhcpInfo address as dotted text; its low byte is the first part.
	 */
	public static String intIpAddress(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
	}
}
