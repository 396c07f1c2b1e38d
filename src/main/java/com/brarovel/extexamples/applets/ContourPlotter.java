/*
 * Reuses the ImplicitPlotter window but builds a ContourCanvas over variables x and y, and sends
 * each edited expression to that canvas to compile. main shows it in a 600 by 400 frame.
 */
package com.brarovel.extexamples.applets;

import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jepexamples.applets.AbstractCanvas;

import java.awt.Color;

import javax.swing.JFrame;

public class ContourPlotter extends ImplicitPlotter {

	private static final long serialVersionUID = 330L;

	@Override
	protected AbstractCanvas createGraphCanvas(XJep j) throws JepException {
		Variable x, y;
		// Registers x and y with the XJep so expressions using them can parse, and hands the same
		// Variable objects to the canvas.
		x = j.addVariable("x",0.0);
		y = j.addVariable("y",0.0);
		return new ContourCanvas(j,x,y);
	}
	
	@Override
	void exprFieldTextValueChanged(String expr) {
		Node node = parseExpression(expr);
		// Red text marks an expression that failed to parse; the null node is still passed on, and
		// setExpression ignores it, so the previous map stays.
		if (node != null) exprField.setForeground(Color.black);
		else exprField.setForeground(Color.red);
		((ContourCanvas) graphCanvas).setExpression(node);
		graphCanvas.repaint();
	}

	public static void main(String[] argv) {
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setSize(600,400);
        ContourPlotter pp = new ContourPlotter();
        f.add(pp);
        // init runs after the panel is added to the frame and before the frame is shown.
        pp.init();
        f.setVisible(true);
	}
}
