package com.brarovel.extensions.djep.diffRules;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.Node;

/**
 * Provides differentiation rules for chain rules macro functions.
 * 
 */
public class MacroDiffRules extends ChainRuleDiffRules {
	
	
	private static final long serialVersionUID = 340L;

	/**
	 * Constructs a differentiation rule for a single parameter function
	 * @param djep The parser
	 * @param funName The name of the function
	 * @param node The pre-parsed differential of the function
	 * @throws ParseException
	 */
	public MacroDiffRules(DJep djep, String funName, Node node) throws ParseException{
		super(djep);
		PostfixMathCommandI pfmc = djep.getFunctionTable().getFunction(funName);
		// A null function skips the parameter count check and the rule is still set up with a null
		// command.
		if(pfmc!=null) {
			int nParam = pfmc.getNumberOfParameters();
			// The single node form gives one derivative, so the function must take exactly one
			// parameter.
			if(nParam!=1) {
				throw new ParseException("Number of rules must match number of parameters for "+funName+" which is "+nParam);
			}
		}
		// The description is the printed node rather than any source text, unlike the string
		// constructors, which keep the rule text exactly as given.
		String description = djep.toString(node);
		setup(funName, pfmc, node, description);
	}
	
	/**
	 *  Constructs a differentiation rule for a single parameter function
	 * @param djep the parser
	 * @param funName the name of the function
	 * @param rule a string containing the differential of the function
	 * @throws ParseException
	 */
	public MacroDiffRules(DJep djep, String funName, String rule) throws ParseException{
		// The function comes from the parser's table and may be null, in which case no count check
		// is made.
		this(djep, funName, djep.getFunctionTable().getFunction(funName), rule);
	}
	
	/**
	 *  Constructs a differentiation rule for a single parameter function
	 * @param djep the parser
	 * @param funName the name of the function
	 * @param pfmc an instance of the function (does not have to be part
	 *  of the parsers function list
	 * @param rule a string containing the differential of the function
	 * @throws ParseException
	 */
	public MacroDiffRules(DJep djep, String funName, PostfixMathCommandI pfmc, String rule) throws ParseException {
		super(djep);
		if(pfmc!=null){
			int nParam = pfmc.getNumberOfParameters();
			if(nParam!=1) {
				throw new ParseException("Number of rules must match number of parameters for "+funName+" which is "+nParam);
			}
		}
		// Parsing can throw a ParseException, which leaves the rule unset.
		Node node = djep.parse(rule);
		setup(funName, pfmc, node, rule);
	}
	
	/**
	 *  Constructs a differentiation rule for a two parameter function
	 * @param djep the parser
	 * @param funName the name of the function
	 * @param pfmc an instance of the function (does not have to be part
	 *  of the parsers function list
	 * @param rule1 a string containing the differential of the function
	 *  with respect to the first parameter
	 * @param rule2 a string containing the differential of the function
	 *  with respect to the second parameter
	 * @throws ParseException
	 */
	public MacroDiffRules(DJep djep, String funName, PostfixMathCommandI pfmc, String rule1, String rule2) throws ParseException {
		super(djep);
		if(pfmc!=null){
			int nParam = pfmc.getNumberOfParameters();
			if(nParam!=2) {
				throw new ParseException("Number of rules must match number of parameters for "+funName+" which is "+nParam);
			}
		}
		// Both rules are parsed before setup, so an error in either one stops construction.
		Node node1 = djep.parse(rule1);
		Node node2 = djep.parse(rule2);
		setup(funName, pfmc, node1, node2, rule1, rule2);
	}
	
	/**
	 *  Constructs a differentiation rule for a two parameter function
	 * @param djep the parser
	 * @param funName the name of the function
	 * @param rule1 a string containing the differential of the function
	 * with respect to the first parameter
	 * @param rule2 a string containing the differential of the function
	 * with respect to the second parameter
	 * @throws ParseException
	 */
	public MacroDiffRules(DJep djep, String funName, String rule1, String rule2) throws ParseException {
		this(djep, funName, djep.getFunctionTable().getFunction(funName), rule1, rule2);
	}
	
	/**
	 * Constructs a differentiation rule for a general multi parameter function
	 * @param djep the parser
	 * @param funName the name of the function
	 * @param inRules a string containing the differentials of the function
	 * with respect to the parameters 1 through m where inRules.length is m
	 * @throws ParseException
	 */
	public MacroDiffRules(DJep djep, String funName, String[] inRules) throws ParseException {
		this(djep, funName, djep.getFunctionTable().getFunction(funName), inRules);
	}
	
	/**
	 *  Constructs a differentiation rule for a general multi parameter function
	 * @param djep the parser
	 * @param funName the name of the function
	 * @param pfmc an instance of the function (does not have to be part
	 *  of the parsers function list
	 * @param inRules a string containing the differentials of the function
	 * with respect to the parameters 1 through m where inRules.length is m
	 * @throws ParseException
	 */
	public MacroDiffRules(DJep djep, String funName, PostfixMathCommandI pfmc, String[] inRules) throws ParseException {
		super(djep);
		if(pfmc!=null){
			int nParam = pfmc.getNumberOfParameters();
			// One rule per parameter is required. With a null function any number of rules is
			// accepted, including none.
			if(nParam!=inRules.length) {
				throw new ParseException("Number of rules must match number of parameters for "+funName+" which is "+nParam);
			}
		}
		Node[] rules = new Node[inRules.length];
		String[] descriptions = new String[inRules.length];
		String[] varNames = new String[inRules.length];
		for(int i=0;i<inRules.length;++i) {
			rules[i] = djep.parse(inRules[i]);
			descriptions[i] = inRules[i];
			// Variable names are 1-based, so three rules get x1, x2 and x3.
			varNames[i] = "x"+(i+1);
		}
		setup(funName, pfmc, rules, descriptions, varNames);
	}
}
