/*
 * Holds one process-wide ThreadPoolExecutor with numbered threads. On 4 CPUs it keeps 5 core
 * threads, queues up to 128 tasks, and only then adds threads up to 9. Idle extra threads end
 * after 1 second, and once both pool and queue are full the default policy rejects new tasks.
 */
package net.jalvovia.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步执行请求的全局线程池。
 */
public class TaskExecutor {

	/** cpu数目 */
	public final static int cpuCount = Runtime.getRuntime().availableProcessors();

	/** 核心线程数。 */
	public final static int corePoolSize = cpuCount + 1;

	/** 最大线程数 */
	public final static int maxPoolSize = cpuCount * 2 + 1;

	/** 缓冲队列，新建缓存池时使用有界队列 */
	public final static BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<Runnable>(128);

	/** 线程工厂 */
	public final static ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger threadNumber = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// getAndIncrement keeps names unique across threads: #1, #2, and so on.
			return new Thread(r, "AsyncThread #" + threadNumber.getAndIncrement());
		}
	};

	/** 线程池执行器 */
	public final static Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1,
			TimeUnit.SECONDS, poolQueue, threadFactory);

}
