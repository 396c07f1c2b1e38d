package com.brarovel.jep.walkers;

import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Walks the parse tree and determines various characteristics of the expression.
 *
 */
public class TreeAnalyzer extends PostfixTreeWalker {

	/**
	 * Variables are ordered and matched by name only, so two Variable objects with the same name
	 * share one entry. The comparator is Serializable so the TreeMap holding it can be serialized.
	 */
	static class VariableComparator implements Comparator<Variable>,Serializable {

		private static final long serialVersionUID = 330L;

		@Override
		public int compare(Variable o1, Variable o2) {
			return o1.getName().compareTo(o2.getName());
		}
	}

	/**
	 * Variables and functions are listed in name order. Operators and constants use HashMaps, so
	 * their order in toString is not fixed. Constants are keyed by the value's equals, so two
	 * nodes with the value 2.0 give one key with a count of 2.
	 */
	final Map<Variable,Integer> variables = new TreeMap<Variable,Integer>(new VariableComparator());
	final Map<String,Integer> functions = new TreeMap<String,Integer>();
	final Map<Operator,Integer> operators = new HashMap<Operator,Integer>();
	final Map<Object,Integer> constants = new HashMap<Object,Integer>();
	/**
	 * The counters are never reset, so each walk or merge adds to earlier results.
	 */
	int  maxDepth = 0;
	int numNodes = 0;
	int numFuns = 0;
	int numOps = 0;
	int numVars = 0;
	int numConst = 0;

	/**
	 * Constructor that walks the tree of the supplied Node.
	 * 
	 * @param node
	 *          the root node to analyze
	 * @throws JepException
	 */
	public TreeAnalyzer(Node node) throws JepException {
		super();
		walk(node);
	}

	/**
	 * No-arg constructor.
	 */
	public TreeAnalyzer() {
		super();
	}

	/**
	 * Call this method to analyze a node. Can be called multiple times for
	 * different trees before collating the results by calling toString.
	 * 
	 * @param node
	 * @throws JepException
	 */
	public void analyze(Node node) throws JepException {
		// Results add to those of earlier calls. Use a new instance to analyze a tree on its own.
		walk(node);
	}

	@Override
	public String toString() {
		StringBuilder sb  = new StringBuilder(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.NodesDepth"),numNodes,maxDepth)); //$NON-NLS-1$
		sb.append(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.Variables"),numVars)); //$NON-NLS-1$
		int i=0;
		for(Map.Entry<Variable, Integer> me: variables.entrySet()) {
			// A separator goes before every entry except the first, giving "a, b, c".
			if (i++>0) sb.append(JepMessages.getString("walkers.TreeAnalyzer.Comma")); //$NON-NLS-1$
			sb.append(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.NameNumber"),me.getKey().getName(),me.getValue())); //$NON-NLS-1$
		}
		sb.append(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.Functions"),numFuns)); //$NON-NLS-1$
		i = 0;
		for(Map.Entry<String, Integer> me: functions.entrySet()) {
			if (i++>0) sb.append(JepMessages.getString("walkers.TreeAnalyzer.Comma")); //$NON-NLS-1$
			sb.append(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.NameNumber"),me.getKey(),me.getValue())); //$NON-NLS-1$
		}
		// The index is reset so the operator list does not start with a comma.
		i=0;
		sb.append(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.Operators"),numOps)); //$NON-NLS-1$
		for(Map.Entry<Operator, Integer> me: operators.entrySet()) {
			if (i++>0) sb.append(JepMessages.getString("walkers.TreeAnalyzer.Comma")); //$NON-NLS-1$
			sb.append(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.NameNumber"),me.getKey().getName(),me.getValue())); //$NON-NLS-1$
		}
		sb.append(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.Constants"),numConst)); //$NON-NLS-1$
		i = 0;
		for(Map.Entry<Object, Integer> me: constants.entrySet()) {
			if (i++>0) sb.append(JepMessages.getString("walkers.TreeAnalyzer.Comma")); //$NON-NLS-1$
			sb.append(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.NameNumber"),me.getKey(),me.getValue())); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Produces a short summary of the analysis so far as a string.
	 * 
	 * @return summary of the tree analysis
	 */
	public String summary() {
		StringBuilder sb  = new StringBuilder(MessageFormat.format(JepMessages.getString("walkers.TreeAnalyzer.SummaryString"), //$NON-NLS-1$
				numNodes,maxDepth,variables.size(),numVars,functions.size(),numFuns,
				operators.size(),numOps,constants.size(),numConst));
		return sb.toString();
	}

	@Override
	protected void visit(ASTFunNode node,int nchildren, int depth) {
		++numNodes;
		++numFuns;
		// maxDepth holds the deepest depth that the PostfixTreeWalker reported for any node.
		maxDepth = Math.max(depth, maxDepth);
		Integer count = functions.get(node.getName());
		// A missing key means a first occurrence, so the count starts at 1.
		count = (count==null)?1:(count+1);
		functions.put(node.getName(), count);
	}

	@Override
	protected void visit(ASTOpNode node,int nchildren, int depth) {
		++numNodes;
		++numOps;
		maxDepth = Math.max(depth, maxDepth);
		Integer count = operators.get(node.getOperator());
		count = (count==null)?1:(count+1);
		operators.put(node.getOperator(), count);
	}

	@Override
	protected void visit(ASTVarNode node,int nchildren, int depth) {
		++numNodes;
		++numVars;
		maxDepth = Math.max(depth, maxDepth);
		Integer count = variables.get(node.getVar());
		count = (count==null)?1:(count+1);
		variables.put(node.getVar(),count);
	}

	@Override
	protected void visit(ASTConstant node,int nchildren, int depth) {
		++numNodes;
		++numConst;
		maxDepth = Math.max(depth, maxDepth);
		Integer count = constants.get(node.getValue());
		count = (count==null)?1:(count+1);
		constants.put(node.getValue(),count);
	}

	/**
	 * Returns the maximum depth of nodes in the analyzed trees.
	 * 
	 * @return the maximum depth of nodes in a tree
	 */
	public int getMaxDepth() {
		return maxDepth;
	}

	/**
	 * Returns the number of constant value nodes in the analyzed trees.
	 * 
	 * @return number of constant value nodes 
	 */
	public int getNumConst() {
		return numConst;
	}

	/**
	 * Returns the number of function nodes in the analyzed trees.
	 * 
	 * @return number of function nodes
	 */
	public int getNumFunctions() {
		return numFuns;
	}

	/**
	 * Returns the total number of nodes in the analyzed trees.
	 * 
	 * @return number of nodes
	 */
	public int getNumNodes() {
		return numNodes;
	}

	/**
	 * Returns the number of operator nodes in the analyzed trees.
	 * 
	 * @return number of operator nodes
	 */
	public int getNumOperators() {
		return numOps;
	}

	/**
	 * Returns the total number of variable nodes in the analyzed trees.
	 * 
	 * @return number of variable nodes
	 */
	public int getNumVariables() {
		return numVars;
	}

	/**
	 * Returns the number of unique variables in the analyzed tree
	 * 
	 * @return number of unique variables
	 */
	public int getNumUniqueVariables() {
		return variables.size();
	}

	/**
	 * Returns a map from operator nodes to the number of times they occur in the
	 * analyzed trees.
	 * 
	 * @return mapping from operators to number of occurrences
	 */
	public Map<Operator,Integer> getOperators() {
		// These getters return the live maps: later analysis changes them, and changes made by the
		// caller alter this analyzer's results.
		return operators;
	}

	/**
	 * Returns a map from variables to the number of occurrences.
	 * 
	 * @return a map from variables to number of occurrences
	 */
	public Map<Variable,Integer> getVariables() {
		return variables;
	}
	
	/**
	 * Returns the names of all the variables in the tree.
	 * @return The variable names in alphabetical order.
	 */
	public String[] getVariableNames() {
		String[] res = new String[variables.size()];
		int i = 0;
		for(Variable v: variables.keySet()) res[i++] = v.getName();
		Arrays.sort(res);
		return res;
	}

	/**
	 * Returns a map from function names to the number of occurrences.
	 * 
	 * @return A map from function names to numbers of occurrences
	 */
	public Map<String,Integer> getFunctions() {
		return functions;
	}

	/**
	 * Returns a map from constant values to the number of occurrences.
	 * 
	 * @return the number of times each different constant value occurs
	 */
	public Map<Object,Integer> getConstants() {
		return constants;
	}

	/**
	 * Merges the results of another treeAnalyzer into this one.
	 * @param ta the treeAnalyzer to add.
	 */
	public void merge(TreeAnalyzer ta) {
		// Counts are summed key by key. For example, x seen 2 times here and 3 times in ta gives
		// 5. The maps of ta are left unchanged.
		for(Map.Entry<Variable, Integer> me: ta.variables.entrySet()) {
			Integer count = variables.get(me.getKey());
			count = ((count==null)?0:count) + me.getValue();
			variables.put(me.getKey(),count);
		}
		for(Map.Entry<String, Integer> me: ta.functions.entrySet()) {
			Integer count = functions.get(me.getKey());
			count = ((count==null)?0:count) + me.getValue();
			functions.put(me.getKey(),count);
		}
		for(Map.Entry<Operator, Integer> me: ta.operators.entrySet()) {
			Integer count = operators.get(me.getKey());
			count = ((count==null)?0:count) + me.getValue();
			operators.put(me.getKey(),count);
		}
		for(Map.Entry<Object, Integer> me: ta.constants.entrySet()) {
			Integer count = constants.get(me.getKey());
			count = ((count==null)?0:count) + me.getValue();
			constants.put(me.getKey(),count);
		}
		// The trees are separate, so the depth is the larger of the two rather than the sum: 3 and
		// 5 give 5.
		maxDepth = Math.max(ta.maxDepth, maxDepth);
		numConst += ta.numConst;
		numFuns += ta.numFuns;
		numNodes += ta.numNodes;
		numOps += ta.numOps;
		numVars += ta.numVars;
	}

}
