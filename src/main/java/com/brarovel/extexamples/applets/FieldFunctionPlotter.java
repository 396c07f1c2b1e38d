/*
 * Runs the inherited function plotter with a Jep whose operators come from a FieldOperatorTable
 * over DoubleField and whose numbers are made by a DoubleNumberFactory, so plotted expressions do
 * their arithmetic through that field. main opens it in a 600 by 400 frame.
 */
package com.brarovel.extexamples.applets;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.jep.Jep;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jepexamples.applets.FunctionPlotter;

import javax.swing.JFrame;

public class FieldFunctionPlotter extends FunctionPlotter {

	private static final long serialVersionUID = 330L;

	@Override
	protected Jep initJep() {
		Jep j = new Jep();
		NumberFactory nf = new DoubleNumberFactory();
		j.setComponent(nf);
		FieldI f = new DoubleField();
		FieldOperatorTable fieldOperatorTable = new FieldOperatorTable(f);
		j.setComponent(fieldOperatorTable);
		return j;
	}
	
	public static void main(String[] argv) {
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setSize(600,400);
        FieldFunctionPlotter pp = new FieldFunctionPlotter();
        f.add(pp);
        // init runs after the panel is in the frame and before the frame is shown.
        pp.init();
        f.setVisible(true);
	}
	
}
