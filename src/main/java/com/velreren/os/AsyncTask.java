package com.velreren.os;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.entity.ResultStatus;
import com.velreren.publicLib.R;
import com.velreren.utils.MD5Util;
import com.velreren.utils.PControler2;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.message.BasicNameValuePair;

/**
 * 异步任务基类, on the framework's model: doInBackground runs on an executor, onPreExecute and
 * onPostExecute (skipped once cancelled) on the main thread. It also holds what the
 * tasks share: the context, the loading dialog, toasts, request parameters and the result check.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	/** 网络异常时 doInBackground 返回的字符串 */
	public static final String NET_ERROR = "网络连接失败，请稍后重试";

	private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	protected Context context_;
	protected SimpleTaskListener onTaskListener;

	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final AtomicBoolean started = new AtomicBoolean();
	private FutureTask<Result> future;
	private ProgressDialog progressDialog;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	@SuppressWarnings("unchecked")
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(DEFAULT_EXECUTOR, params);
	}

	@SuppressWarnings("unchecked")
	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, final Params... params) {
		if (!started.compareAndSet(false, true))
			throw new IllegalStateException("Cannot execute task: a task can be executed only once");
		onPreExecute();
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				try {
					result = get();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (CancellationException e) {
					// result stays null
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
				}
				postResult(result);
			}
		};
		exec.execute(future);
		return this;
	}

	private void postResult(final Result result) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled())
					onPostExecute(result);
			}
		});
	}

	/**
	 * @return false when the task has already finished or was cancelled before
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (future == null)
			return cancelled.compareAndSet(false, true);
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public void setContext_(Context context) {
		context_ = context;
	}

	public void setOnTaskListener(SimpleTaskListener listener) {
		onTaskListener = listener;
	}

	protected ResultStatus getResultStatus(String result) {
		return new ResultStatus(result);
	}

	protected String getString_(int resId) {
		return context_ == null ? "" : context_.getString(resId);
	}

	/** 空字符串不提示 */
	protected void makeToast(String msg, int duration) {
		if (context_ != null && !TextUtils.isEmpty(msg))
			Toast.makeText(context_, msg, duration).show();
	}

	/** resId 为 0 不提示 */
	protected void makeToast(int resId, int duration) {
		if (resId != 0)
			makeToast(getString_(resId), duration);
	}

	protected void showLoading() {
		showLoading(R.string.loadingData);
	}

	/** 仅当 context_ 是未关闭的 Activity 时显示 */
	protected void showLoading(int resId) {
		if (!(context_ instanceof Activity) || ((Activity) context_).isFinishing())
			return;
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context_);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(context_.getString(resId));
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	protected void dismissLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the activity's window is already gone
			}
		}
	}

	/** 名/值交替: getParams("aim", "x", "userid", "1") */
	protected ArrayList<BasicNameValuePair> getParams(String... nameValues) {
		return PControler2.getParams(nameValues);
	}

	/**
	 * @param skipEmpty true leaves out the pairs whose value is null or empty; false keeps every
	 *                  pair, a null value sent as ""
	 */
	protected ArrayList<BasicNameValuePair> getParams(boolean skipEmpty, String... nameValues) {
		ArrayList<BasicNameValuePair> params = PControler2.getParams(nameValues);
		if (skipEmpty)
			for (int i = params.size() - 1; i >= 0; i--)
				if (TextUtils.isEmpty(params.get(i).getValue()))
					params.remove(i);
		return params;
	}

	/** 上传文件: 名/路径交替 */
	protected ArrayList<BasicNameValuePair> getPaths(String... namePaths) {
		return PControler2.getParams(namePaths);
	}

	/**
	 * 签名: MD5 of "name1=value1&name2=value2&BeautyShopKey=" + the BSKEY string, the same rule as
	 * the SMS-code key.
	 */
	protected String getSignString(String... nameValues) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			sb.append(nameValues[i]).append('=').append(nameValues[i + 1]).append('&');
		sb.append("BeautyShopKey=").append(getString_(R.string.BSKEY));
		return MD5Util.getMD5String(sb.toString());
	}
}
