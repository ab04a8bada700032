package com.velreren.beautyshop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.velreren.beautyshop.model.Customer;

/**
 * The customer reminder set on the customer detail page: when it is due, shows which customer
 * to contact.
 */
public class MyAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Customer customer = (Customer) intent.getSerializableExtra("customer");
		Toast.makeText(context, context.getString(R.string.customerAlarm_, customer.getName(), customer.getPhone()),
				Toast.LENGTH_LONG).show();
	}
}
