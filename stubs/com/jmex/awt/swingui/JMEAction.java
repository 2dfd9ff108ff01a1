/*
 * Stand-in for jMonkeyEngine 1.0's com.jmex.awt.swingui.JMEAction (no registry serves that
 * version): a Swing action listener whose work runs in the game loop. actionPerformed queues
 * performAction to the "update" task queue, so it runs on the loop's thread in its next frame.
 */
package com.jmex.awt.swingui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import com.jme.input.InputHandler;
import com.jme.input.action.InputActionEvent;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;

public abstract class JMEAction implements ActionListener {

	/**
	 * The name and the handler are not used.
	 */
	public JMEAction(String name, InputHandler handler) {
	}

	public void actionPerformed(ActionEvent e) {
		final InputActionEvent event = new InputActionEvent();
		GameTaskQueueManager.getManager().getQueue(GameTaskQueue.UPDATE).enqueue(new Callable<Void>() {
			public Void call() {
				performAction(event);
				return null;
			}
		});
	}

	public abstract void performAction(InputActionEvent evt);
}
