/*
 * Tests NumberValueChanger's clamping, listener calls and step buttons, finding each button by its
 * label text.
 */
package miredor;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

public class NumberValueChangerTest {
	static JButton button(NumberValueChanger c, String text) {
		for (Component b : c.getComponents())
			if (b instanceof JButton && ((JButton) b).getText().equals(text))
				return (JButton) b;
		return null;
	}

	@Test
	public void setValueClampsAndAlwaysTellsTheListener() {
		// The range is -5..10 and the start value is 2. Setting -5 again, the value already held,
		// still fires, which gives three events.
		NumberValueChanger c = new NumberValueChanger("x", -5, 10, 2, 1, 0);
		assertEquals(2, c.getValue(), 0);
		List<Object> events = new ArrayList<Object>();
		c.setListener(e -> events.add(e.getSource()));
		c.setValue(12);
		assertEquals(10, c.getValue(), 0);
		c.setValue(-8);
		assertEquals(-5, c.getValue(), 0);
		c.setValue(-5);
		assertEquals(3, events.size());
		assertSame(c, events.get(0));
	}

	@Test
	public void buttonsStepByTheirLabelsWithoutDrift() {
		NumberValueChanger c = new NumberValueChanger("x", 0, 10, 0, 0.1f, 2.5f);
		assertEquals(4, new NumberValueChanger("y", 0, 1, 0, 0.5f, 0).getComponentCount());
		int[] fired = {0};
		c.setListener(e -> fired[0]++);
		// Thirty steps of 0.1 must show exactly 3.0.
		for (int i = 0; i < 30; i++)
			button(c, "0.1").doClick(0);
		assertEquals("3.0", c.getInput().getText());
		button(c, "-2.5").doClick(0);
		button(c, "-0.1").doClick(0);
		assertEquals("0.4", c.getInput().getText());
		// From 0.4, a -2.5 step clamps to 0; later, five 2.5 steps clamp to 10.
		button(c, "-2.5").doClick(0);
		assertEquals(0, c.getValue(), 0);
		for (int i = 0; i < 5; i++)
			button(c, "2.5").doClick(0);
		assertEquals(10, c.getValue(), 0);
		// Every click fires, clamped or not: 30 + 1 + 1 + 1 + 5 = 38.
		assertEquals(38, fired[0]);
		// With unreadable text, a step must leave the value at 0.
		c.getInput().setText("abc");
		button(c, "0.1").doClick(0);
		assertEquals(0, c.getValue(), 0);
	}
}
