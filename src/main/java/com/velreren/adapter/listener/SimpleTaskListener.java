package com.velreren.adapter.listener;

import java.io.Serializable;

/**
 * 任务回调: override the one a task calls.
 */
public class SimpleTaskListener {

	public void onPostReturn() {
	}

	public void onPostReturn(Serializable result) {
	}
}
