/*
 * Builds a Swing pane that plots curves of the form f(x,y)=0. Text typed into the field (on Enter)
 * or an example picked from the list is parsed by an XJep. SwapAssignSub then turns each = into a
 * subtraction, and the resulting node goes to an ImplicitCanvas, which is repainted. init must be
 * called after construction: it creates the parser, the rewriting visitor, the example list and
 * the canvas, then plots the default unit circle. The field's text turns red when parsing fails,
 * and the canvas then receives null.
 */
package com.brarovel.extexamples.applets;

import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.Variable;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.DoNothingVisitor;
import com.brarovel.jepexamples.applets.AbstractCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A plotter for implicit polynomial and real functions.
 * The function to be plotted is of the form f(x,y)=0.
 * It may also be in the form f(x,y)=g(x,y), which is parsed as (f-g)(x,y)=0.
 * <br><br>
 * It consists of:
 * <ul>
 * <li>A swing JRootPane which contains</li>
 * <ul>
 * <li>An ImplicitCanvas</li>
 * <li>A list of named examples</li>
 * <li>A SwapAssignSub visitor to convert the = operator to -</li>
 * </ul>
 * </ul>
 */
public class ImplicitPlotter extends JRootPane 
	implements ActionListener, ListSelectionListener
{
	private static final long serialVersionUID = 330L;

	/**
	 * Its foreground colour reports the last parse: black on success, red on failure.
	 */
	JTextField exprField;
	
	/**
	 * Holds the example names in table order, group headers included, so list indices map straight
	 * to names.
	 */
	final DefaultListModel<String> listModel = new DefaultListModel<String>();
	final JList<String> list = new JList<String>(listModel);
	/** The main plotter */
	protected AbstractCanvas graphCanvas;
	
	/** The JEP package used for examples */
	protected XJep jep;
	
	 /** A map of names and equations. */
	final Map<String,String> map = new HashMap<String,String>();
	
	/**
	 * Created in initJep and used by parseExpression, so no expression can be parsed before init
	 * has run.
	 */
	SwapAssignSub sas;

    /**
     * jep must be assigned before initComponents, because initComponents ends by parsing the
     * default expression through jep and sas. A JepException from creating the canvas is only
     * printed, leaving the pane partly built.
     */
    public void init() {
    	try {
    		jep = initJep();
			initComponents(jep);
		} catch (JepException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Undeclared variables are rejected, so the only names accepted are the standard constants and
     * the x and y that createGraphCanvas adds; any other name makes parsing fail. Implicit
     * multiplication lets the examples write products such as "3 x" or "x y" without an asterisk.
     */
    protected XJep initJep(){
		XJep j = new XJep(new StandardConfigurableParser());
		j.addStandardConstants();
		j.setAllowUndeclared(false);
		j.setImplicitMul(true);
		sas = new SwapAssignSub(j);
		return j;
	}

    private void initComponents(XJep j) throws JepException {
        
        setLayout(new BorderLayout());
        setBackground(Color.white);
        
        // The unit circle is shown in the field at start-up and plotted by the last step of this
        // method.
        String expr="x^2+y^2-1";
        exprField = new JTextField(expr);
        exprField.setBackground(Color.white);
        exprField.setName("exprField");
        exprField.setFont(new Font("Dialog", Font.PLAIN, 14));
        exprField.setForeground(Color.black);
        // Pressing Enter in the field fires this action, which reparses the current text and
        // replots.
        exprField.addActionListener((event)->{
        	String txt=exprField.getText();
        	exprFieldTextValueChanged(txt);
        });
        add("South", exprField);
        
        JPanel pan = new JPanel();
        pan.add(new JLabel("Examples"));
        pan.add(list);
        
        /* Build the list model */
        for (String[] eles : equations) {
            // A repeated name is reported on standard output and skipped, so the first entry wins
            // and the map and the list stay one-to-one. Group headers are stored with a null
            // equation but still appear in the list.
            if ( map.containsKey(eles[0]) ) 
            	System.out.println("Duplicate key: "+eles[0]);
            else {
            	map.put(eles[0], eles[1]);
            	listModel.addElement(eles[0]);	
            }
        }
        
        /* Set the list model */
        list.addListSelectionListener(this);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(new Dimension(220, 80));

        add("East", listScroller);
    
        // The canvas is created before the first parse because it registers x and y, which the
        // parser would otherwise reject as undeclared.
        graphCanvas = createGraphCanvas(j);
        add("Center", graphCanvas);
        
        exprFieldTextValueChanged(expr);
    }
    
	/**
	 * An overriding subclass must still return an ImplicitCanvas, since exprFieldTextValueChanged
	 * casts graphCanvas to that type. Both variables start at 0.0, and the same Variable objects
	 * the parser resolves are handed to the canvas.
	 */
	protected AbstractCanvas createGraphCanvas(XJep j) throws JepException {
		Variable x = j.addVariable("x",0.0);
		Variable y = j.addVariable("y",0.0);
		ImplicitCanvas gc = new ImplicitCanvas(j,x,y);
		return gc;
	}
	
    /**
     * Used to convert the = operator to a subtraction
     */
    static class SwapAssignSub extends DoNothingVisitor {
    	private static final long serialVersionUID = 1L;

    	public SwapAssignSub(Jep j) {
			super(j);
		}
    	@Override
		public Object visit(ASTOpNode node, Object data) throws JepException {
    		Operator op=node.getOperator();
    		if (op == jep.getOperatorTable().getAssign()) {
    			Node[] children=visitChildren(node,data);
    			Node res = nf.buildOperatorNode(ot.getSubtract(),children);
    			return res;
    		}
    		return super.visit(node, data);
    	}
    }
    
    /**
	 * Parse a string into a Jep Node tree
	 * 
	 * @param newString
	 *            string to be parsed
	 * @return the root node if parse is successful, otherwise <code>null</code>
	 */
	protected Node parseExpression(String newString) {
		// A JepException from either parsing or rewriting is printed to standard error, and null
		// is returned so that the caller can flag the failure.
		try {
			Node node = jep.parse(newString);
			// The rewritten tree is returned in place of the parsed one, so the canvas never sees
			// an assignment node.
			Node conv = sas.visit(node);
			return conv;
		} catch (JepException e) {
			System.err.println(e.getMessage());
			return null;
		}
	}
	
	/**
	 * Even a null node is passed on to the canvas, so a failed parse replaces the previous
	 * expression rather than leaving it in place.
	 */
	void exprFieldTextValueChanged(String expr) {
		Node node = parseExpression(expr);
		
		if(node!=null) exprField.setForeground(Color.black);
		else exprField.setForeground(Color.red);
		
		((ImplicitCanvas) graphCanvas).setExpression(node);
		graphCanvas.repaint();
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// The index is negative when the selection is cleared, for example while the list is being
		// reset.
		int index = list.getSelectedIndex();
		if (index < 0) return; /* nothing selected */
	    String key = listModel.elementAt(index);	
	    String val = map.get(key); /* look up the equation */
	    // Group header rows such as "-----Conics-----" map to null, so selecting one leaves the
	    // current curve and field unchanged.
	    if ( val == null ) return;  /* shortcut for group headers */
	    // setText does not fire the field's action listener, so the equation is reparsed and
	    // replotted explicitly on the next line.
	    exprField.setText(val);
	    exprFieldTextValueChanged(val);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The action command is used as a key into the example map, so it must match an example
		// name exactly.
		String key = e.getActionCommand();
		String val = map.get(key);
		exprField.setText(val);
		exprFieldTextValueChanged(val);
	}
	
	/**
	 * Entry point.
	 * Creates a frame and adds itself to it.
	 * @param argv (ignored)
	 */
	public static void main(String[] argv)
    {
        // DISPOSE_ON_CLOSE releases only this frame when its window is closed. The 600 by 400 size
        // is shared between the canvas, the list on the right and the field along the bottom.
        JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setSize(600, 400);
        ImplicitPlotter pp = new ImplicitPlotter();
        f.add(pp);
        // init runs after the pane is added to the frame and before the frame is shown, so the
        // first visible paint already has the parsed default expression.
        pp.init();
        f.setVisible(true);
    }
	
    /* Group headers have no equation */
    final String[][] equations =
            {
                    {"Line", "3 x+ 4y -1"},
                    {"-----Conics-----", null},
                    {"Circle", "x^2+y^2-1"},
                    {"Ellipse", "2 x^2+y^2-1"},
                    {"Cross", "x^2-y^2"},
                    {"Hyperbola 1", "x^2-y^2-0.5"},
                    {"Hyperbola 2", "x^2-y^2+0.5"},
                    {"Rectangular Hyperbola", "x y - 1"},
                    {"Parabola", "x^2-y"},
                    {"Point", "x^2+y^2"},
                    {"Two lines", "x^2 -1"},
                    {"-----Cubics-----", null},
                    {"Cubic", "x^3+y^2-1"},
                    {"Cusp Unfolding", "x^3-y^2+1 x^2"},
                    {"Acnodal Cubic", "x^3+x^2+y^2"},
                    {"Crunodal Cubic", "x^3-x^2+y^2"},
                    {"Cissoid of Diocles", "x(x^2+y^2)-(1-x)^3"},
                    {"Descartes folium", "x^3+y^3-3 x y"},
                    {"iminus", "x^3 + y^3 - x - 2*y - 1"},
                    {"Maclaurins trisectrix", "(x+0.3)(x^2+y^2)-4(0.1)^3"},
                    {"Contours of a monkey saddle", "x^3 - x y^2"},
                    {"Newton's Trident", "y^3-2 0.1 y^2+ 0.1 x y+(0.1)^2y-2(0.1)^3"},
                    {"Strophoid", "y^2(0.5-x)-x^2(x+0.5)"},
                    {"Trident", "x y-x^3"},
                    {"tschirnhaus", "27 0.01 (x^2+y^2)-(0.01-x)^3"},
                    {"Witch of agnesia", "y(x^2 +(0.5)^2)-(0.5)^3"},
                    {"cubic #1", "y^2(x+y-1)-2x^3"},
                    {"cubic #2", "x(3y^2-x^2)+ 1 (x^2+y^2)"},
                    {"-----Quartics-----", null},
                    {"Quartic", "x^4-y^2-1"},
                    {"Huygen's Lemniscate", "y^2 - x^2 + x^4"},
                    {"Lemniscate of Bernoulli", "(x^2 + y^2)^2 - (x^2 - y^2)"},
                    {"Boomerang", "y(y^2+x^2)-x^4-y^4"},
                    {"Cramer's Quartic", "(x^2-1^2)^2-4 1 y^2"},
                    {"Electric Motor", "y^2(y^2-9)-x^2(x^2-10)"},
                    {"Maltese Cross", "x y(x^2-y^2)-x^2-y^2"},
                    {"Peg Top", "12x^2-y^3(4-y)"},
                    {"Policeman on Point Duty", "x^2 y^2-(0.5)^2 y^2-(0.5)^2 x^2"},
                    {"Ramphoid cusp", "x^4+x^2 y^2-2 x^2 y-x y^2+y^2"},
                    {"Ramphoid Cusp2", "(y-x^2)^2-x y^3-y^4"},
                    {"Swastika", "x^4-y^4+4x y"},
                    {"quartic #1", "x^2y^2-(0.5)^2y^2+(0.5)^2x^2"},
                    {"quartic #2", "y^2+y^3-x^4"},
                    {"quartic #3", "2x^4-3x^2y+y^2-2y^3+y^4"},
                    {"quartic #4", "x^4+x^4-y^2"},
                    {"quartic #5", "y(y^2-x^2)-x^4-y^4"},
                    {"quartic #6", "(x^2-1)^2-y^2(3+2y)"},
                    {"quartic #7", "x^4-x^2y+y^3"},
                    {"quartic #8", "y^2-x^4(1-x^2)"},
                    {"quartic #9", "x^4+y^4-x y"},
                    {"quartic #10", "x^4+y^4-4x y^2"},
                    {"quartic #11", "x^4+y^4-y^2"},
                    {"quartic #12", "x^4+y^4-y^3"},
                    {"quartic #13", "x^4-y^4+x^2-2y^2"},
                    {"quartic #14", "(y-x^2)^2-y^2(x^2-y^2)"},
                    {"quartic #15", "x^4+y^4-y^2+x^2"},
                    {"quartic #16", "(y-x^2)^2-x y^3"},
                    {"quartic #17", "(x^2+y^2)-2(x-y)^3+x^4+y^4"},
                    {"ampersand", "(y^2-x^2)(x-1)(2x-3)-4(x^2+y^2-2x)^2"},
                    {"Bow curve", "x^4-x^2y+y^3"},
                    {"Squared circle", "x^4+y^4-1"},
                    {"Trott curve", "144(x^4+y^4)-225(x^2+y^2)+350x^2y^2+81 /* twenty eight bi-tangents */"},
                    {"Bicuspid curve", "(x^2-1)(x-1)^2+(y^2-1)^2"},
                    {"Bicorn", "y^2(1-x^2)-(x^2+2 y-1)^2"},
                    {"Lima\u00e7on", "(x^2-2 y+y^2)^2 = x^2+y^2"},
                    {"Deltoid", "(x^2+y^2)^2+18(x^2+y^2) = 8x^3-24y^2x+27"},
                    {"Cruciform", "x^2y^2-x^2-y^2=0"},
                    {"-----Quintics-----", null},
                    {"Keratoid Cusp", "y^2-x^2 y-x^5"},
                    {"quintic #1", "y^2-x^4-x^5"},
                    {"quintic #2", "x^5+y^5-2x^2+5x y+2y^2"},
                    {"quintic #3", "x^5+y^5-2 x y^2"},
                    {"quintic #4", "x^5-y^5-2 x^3 y+x y^2"},
                    {"-----Sextics-----", null},
                    {"Butterfly", "x^2-x^6-y^6"},
                    {"Three Leaved Clover", "(x^2+y^2)^3+3 x^2 y-y^3"},
                    {"Dumb Bell", "y^2-x^4+x^6"},
                    {"Four Leaved Clover", "(x^2+y^2)^3-4 x^2 y^2"},
                    {"Rounded square", "x^6+y^6-1"},
                    {"sextic #1", "x^4-x^6-y^6"},
                    {"sextic #2", "y^2-x^5+x^6"},
                    {"sextic #3", "y^6-x^3y^2-x^5"},
                    {"Astroid", "(x^2+y^2-1)^3+27x^2y^2=0"},
                    {"-----Non polynomial-----", null},
                    {"Grid", "cos(x) * cos(y)"},
                    {"Diagonal grid", "cos(x) + cos(y)"},
                    {"Square", "abs(x+y) + abs(x-y) - 2"}
            };
}
