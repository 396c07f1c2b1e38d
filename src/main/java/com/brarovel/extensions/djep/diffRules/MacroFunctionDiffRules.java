/*
 * Builds chain-rule derivative rules for a macro function. Its parameters are renamed to fixed
 * variables (x; x and y; or x1 to xn), and the macro body is differentiated with respect to each.
 * Each result is simplified, and the rules, their printed forms and the variable names go to
 * setup.
 */
package com.brarovel.extensions.djep.diffRules;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.misc.MacroFunction;
import com.brarovel.jep.parser.Node;

/**
 * Provides differentiation rules for an in built user defined function
 *
 */
public class MacroFunctionDiffRules extends ChainRuleDiffRules {
	
	
	private static final long serialVersionUID = 340L;

	/**
	 * Builds the rules by differentiating the macro's expression
	 * with respect to each of its parameters.
	 * @param djep the parser
	 * @param pfmc the macro function
	 * @throws ParseException
	 */
	public MacroFunctionDiffRules(DJep djep, MacroFunction pfmc) throws ParseException {
		super(djep);
		String name = pfmc.getName();
		int nargs = pfmc.getNumberOfParameters();
		
		Node[] rules = new Node[nargs];
		String[] descriptions = new String[nargs];
		Variable[] vars = pfmc.getVars();
		String[] varNames = new String[nargs]; 
		
		if(nargs==1) { // one variable
			// Renaming the parameter to x makes the rule refer to x, whatever the macro named it.
			Node expr = djep.substitute(pfmc.getTopNode(), vars[0].getName(), nf.buildVariableNode("x"));
			rules[0] = djep.differentiate(expr, "x");
			rules[0] = djep.clean(rules[0]);
			descriptions[0] = djep.toString(rules[0]);
			varNames[0] = "x";
		} else if(nargs==2) { // two
			String[]names = {vars[0].getName(), vars[1].getName()};
			Node[] reps =  {nf.buildVariableNode("x"), nf.buildVariableNode("y")}; 
			Node expr = djep.substitute(pfmc.getTopNode(), names, reps);
			rules[0] = djep.differentiate(expr, "x");
			rules[1] = djep.differentiate(expr, "y");
			rules[0] = djep.clean(rules[0]);
			rules[1] = djep.clean(rules[1]);
			descriptions[0] = djep.toString(rules[0]);
			descriptions[1] = djep.toString(rules[1]);
			varNames[0] = "x";
			varNames[1] = "y";
		} else { //others
			String[] names = new String[nargs];
			Node[] reps = new Node[nargs];
			for(int i=0;i<nargs;++i) {
				names[i] = vars[i].getName();
				// Parameter i becomes x(i+1), so the third parameter becomes x3, the same naming
				// the String[] constructor of MacroDiffRules uses.
				varNames[i] = "x"+(i+1);
				reps[i] = nf.buildVariableNode(varNames[i]);  
			}
			Node expr = djep.substitute(pfmc.getTopNode(), names, reps);
			for(int i=0;i<nargs;++i) {
				rules[i] = djep.differentiate(expr, varNames[i]);
				rules[i] = djep.clean(rules[i]);
				descriptions[i] = djep.toString(rules[i]);
			}
		}
		// All three arrays are index-aligned, so entry i describes parameter i.
		setup(name, pfmc, rules, descriptions, varNames);
	}
}
