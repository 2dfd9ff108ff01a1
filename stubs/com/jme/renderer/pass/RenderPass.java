/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.renderer.pass.RenderPass (no registry serves that
 * version): the pass that draws its spatials as they are.
 */
package com.jme.renderer.pass;

public class RenderPass extends Pass {
}
