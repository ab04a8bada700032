/*
 * Holds values shared across the app: the developer-mode switch read by Log and PControler2.syso,
 * an image host, a five-thread pool with an unbounded queue, and the screen size in pixels.
 */
package com.velreren.utils;

import android.content.res.Resources;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Const2 {
	/** 开发模式: 登录页预填测试账号, Log 输出 */
	public static final boolean DEVELOPER_MODE2 = false;

	/** 图片服务器, the app's image host (Urls.IMG_HOST) */
	public static final String IMG_HOST = "http://server.alpha.example";

	/** 限制并发数的任务线程池 */
	public static final Executor LIMITED_TASK_EXECUTOR2 = new ThreadPoolExecutor(5, 5, 30L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/** 屏幕宽高(像素) */
	public static int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	/**
	 * Both sizes are read once, when the class loads; nothing here updates them after rotation.
	 */
	public static int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
}
