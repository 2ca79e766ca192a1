/*
 * Runs background tasks on one shared pool of five threads; any further tasks wait in the pool's
 * queue.
 */
package com.fendario.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：网络请求、图片下载等后台任务
 */
public class ThreadPoolUtils {
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(5);

	public static void execute(Runnable runnable) {
		threadPool.execute(runnable);
	}
}
