/*
 * Builds a labeled numeric stepper panel: a text field flanked by minus and plus buttons for a
 * small step and, when big is positive, a big step. A button press parses that button's label as
 * the signed delta, adds it to the field's value, clamps the result to [min, max] and notifies the
 * one registered listener.
 */
package miredor;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NumberValueChanger extends JPanel implements ActionListener{

	private static final long serialVersionUID = 1L;
	
	private JTextField input;
	private float max;
	private float min;
	
	private ActionListener listener;

	
	public NumberValueChanger( String name , float min_ , float max_ , float init , float small , float big)
	{
		this.max = max_;
		this.min = min_;
		
		setLayout(new FlowLayout());
		add(new JLabel(name));
		Insets insets = new Insets( 0 , 0 , 0 , 0 );
		
		// Big-step buttons appear only when big is positive, but small-step buttons are always
		// added.
		if( big > 0 )
		{
			JButton buttonBefore2 = new JButton("-"+big);
			add(buttonBefore2);
			buttonBefore2.setMargin(insets);
			buttonBefore2.addActionListener(this);
		}
		
		JButton buttonBefore = new JButton("-"+small);
		buttonBefore.setMargin(insets);
		add(buttonBefore);
		buttonBefore.addActionListener(this);
		
		 
		input = new JTextField();
		input.setColumns(8);
		
		add( input );
		input.setText("" + init);
		
		JButton buttonenNext = new JButton(""+small);
		buttonenNext.setMargin(insets);
		add(buttonenNext);
		buttonenNext.addActionListener(this);
		
		if( big > 0 )
		{
			JButton buttonenNext2 = new JButton(""+big);
			buttonenNext2.setMargin(insets);
			add(buttonenNext2);
			buttonenNext2.addActionListener(this);
		}
		
	}


	public void actionPerformed(ActionEvent e) {

		JButton button = (JButton)e.getSource();
		
		try {
			//ボタンのラベルからもとめるが嫌だな
			float d = Float.parseFloat( button.getText() );
			// Adding BigDecimals built from the string forms keeps decimal steps exact: 0.1 plus
			// label "0.2" gives 0.3. Any parse failure, including non-numeric text typed in the
			// field, goes to the catch and resets to min.
			setValue( new BigDecimal(""+getValue()).add( new BigDecimal(""+d) ).floatValue() );
			
		} catch (Exception e1) {
			setValue(min);
		}
	}
	
	public void setValue(float value)
	{
		// Clamps before display, so with max 10, 9.5 plus 1.0 shows 10.0. The listener fires even
		// when the value is unchanged.
		if( value > max ) value = max;
		if( value < min ) value = min;

		input.setText("" + value );
		
		valueChanged();
	}
	
	public void valueChanged()
	{
		if( listener != null ) listener.actionPerformed( new ActionEvent( this , 0 , "" ) );
	}
	
	public float getValue()
	{
		// Throws NumberFormatException on non-numeric field text.
		return Float.parseFloat( input.getText() );
	}
	
	
	public JTextField getInput() {
		return input;
	}

	public void setInput(JTextField input) {
		this.input = input;
	}

	public ActionListener getListener() {
		return listener;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
	

}
