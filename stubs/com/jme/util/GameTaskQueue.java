/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.util.GameTaskQueue (no registry serves that version):
 * tasks that any thread queues and the game loop runs, on its own thread, when it executes the
 * queue. A task that throws is logged; its Future holds the exception.
 */
package com.jme.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GameTaskQueue {
	public static final String RENDER = "render";
	public static final String UPDATE = "update";

	private static final Logger logger = Logger.getLogger(GameTaskQueue.class.getName());

	private final ConcurrentLinkedQueue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<FutureTask<?>>();

	public <V> Future<V> enqueue(Callable<V> callable) {
		FutureTask<V> task = new FutureTask<V>(callable) {
			protected void setException(Throwable t) {
				logger.log(Level.SEVERE, "a queued task failed", t);
				super.setException(t);
			}
		};
		tasks.add(task);
		return task;
	}

	/**
	 * Runs the tasks queued before this call, in order; those they queue wait for the next call.
	 */
	public void execute() {
		for (int n = tasks.size(); n > 0; n--) {
			FutureTask<?> task = tasks.poll();
			if (task == null) {
				return;
			}
			task.run();
		}
	}
}
