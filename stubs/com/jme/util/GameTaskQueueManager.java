/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.util.GameTaskQueueManager (no registry serves that
 * version): the two task queues of the game loop, "render" and "update".
 */
package com.jme.util;

import java.util.HashMap;
import java.util.Map;

public class GameTaskQueueManager {
	private static GameTaskQueueManager manager;

	private final Map<String, GameTaskQueue> queues = new HashMap<String, GameTaskQueue>();

	private GameTaskQueueManager() {
		queues.put(GameTaskQueue.RENDER, new GameTaskQueue());
		queues.put(GameTaskQueue.UPDATE, new GameTaskQueue());
	}

	public static synchronized GameTaskQueueManager getManager() {
		if (manager == null) {
			manager = new GameTaskQueueManager();
		}
		return manager;
	}

	/**
	 * The queue of that name, or null for a name other than RENDER and UPDATE.
	 */
	public GameTaskQueue getQueue(String name) {
		return queues.get(name);
	}
}
