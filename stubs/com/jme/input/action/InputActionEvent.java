/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.input.action.InputActionEvent (no registry serves that
 * version): the event an action is performed with; it carries nothing here.
 */
package com.jme.input.action;

public class InputActionEvent {
}
