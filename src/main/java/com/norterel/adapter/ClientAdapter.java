/*
 * Binds a list of ClientValue records to rows of the client_item layout for a ListView. Each row
 * shows a record's machine name, IP address, MAC address and formatted time. Rows are recycled: a
 * row that is inflated once keeps a ViewHolder in its tag, so later binds skip the view lookups.
 */
package com.norterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norterel.model.ClientValue;
import com.norterel.routercontroller.R;

import java.util.ArrayList;
import java.util.List;

public class ClientAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Caches the four TextViews of one inflated row, so a recycled row is refilled without calling
	 * findViewById again.
	 */
	final class ViewHolder {
		public TextView machineNameView;
		public TextView ipAddressView;
		public TextView macAddressView;
		public TextView failureTimeView;
	}
	
	private List<ClientValue> clientValues = new ArrayList<ClientValue>();
	
	public ClientAdapter(Context context, List<ClientValue> clientValues) {
		this.inflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so the row count follows it, and getView indexes
		// it directly by position.
		this.clientValues = clientValues;
	}

	@Override
	public int getCount() {
		return clientValues.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			// Inflating against parent with attachToRoot false lets the row's layout params apply
			// while the ListView still does the attaching.
			convertView = inflater.inflate(R.layout.client_item, parent,false);
	        holder = new ViewHolder();
	        holder.machineNameView = (TextView)convertView.findViewById(R.id.machinename_textView);
	        holder.ipAddressView = (TextView)convertView.findViewById(R.id.ip_address_textView);
	        holder.macAddressView = (TextView)convertView.findViewById(R.id.mac_address_textView);
	        holder.failureTimeView = (TextView)convertView.findViewById(R.id.failure_time_textView);
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		ClientValue clientValue = clientValues.get(position);
		holder.machineNameView.setText(clientValue.getMachineName());
		holder.ipAddressView.setText(clientValue.getIpAddress());
		holder.macAddressView.setText(clientValue.getMacAddress());
		holder.failureTimeView.setText(clientValue.getFormatTime());
		return convertView;
	}

}
