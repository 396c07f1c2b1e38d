/*
 * A macro function built from a lambda expression, whose arity and argument unpacking are governed
 * by a Signature. A simple signature runs as an ordinary macro. A structured one first unpacks the
 * caller's stack into a flat argument list on a separate stack. On init, each lambda definition
 * nested in the body is evaluated once and replaced by a variable node holding the resulting
 * function. Renaming rewrites the parameter variable names in the body and in those nested
 * functions, so their references stay consistent.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.walkers.GenericVisitor;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.misc.MacroFunction;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.GenericDoNothingVisitor;
import com.brarovel.jep.walkers.SubstitutionVisitor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Can pass as lambda function as an argument
 */
public class LambdaFunction extends MacroFunction {

	private static final long serialVersionUID = 400L;

	/**
	 * Global switch that prints tracing to standard output during init, nested compilation and
	 * renaming.
	 */
	public static boolean DEBUG = false;
	
	/**
	 * The lambda-definition operator, looked up in init; only nodes using it are compiled away.
	 */
	private transient Operator lambdaOp;
	/** The Jep instance and substitution visitor set in init, used when renaming. */
	private transient Jep jep;
	private transient SubstitutionVisitor sv;
	private Signature signature;
	
	/**
	 * @param name name of the function (can be set later if "anonymous"
	 * @param pnames parameter names
	 * @param expression expression string
	 * @param body node for the expression
	 * @param sig signature of the parameters
	 */
	public LambdaFunction(String name, String[] pnames, String expression, Node body, Signature sig) {
		super(name, pnames, expression, body);
		this.signature = sig;
	}

	@Override
	public int getNumberOfParameters() {
		return signature.size();
	}
	
	@Override
	public boolean checkNumberOfParameters(int n) {
		// Only an exact match with the signature size is accepted, so callers such as fold must
		// ask for precisely that count.
		return n == signature.size();
	}
	
	@Override
	public void setCurNumberOfParameters(int n) {
		// A structured signature ignores the requested count and keeps the macro's own parameter
		// count.
		if(signature.isSimple())
			super.setCurNumberOfParameters(n);
	}

	@Override
	public void run(Stack<Object> s) throws EvaluationException {
		if(signature.isSimple()) {
			super.run(s);
			return;
		}
		
		// unpack structured arguments onto a fresh stack
		Stack<Object> stack = new Stack<Object>();
		List<Object> list = new ArrayList<Object>();
		// calculateArgs uses the caller's stack to fill list with the unpacked argument values.
		signature.calculateArgs(s, list);
		// Pushing in reverse leaves the list's first element on top of the fresh stack.
		for(Object o: list.reversed()) {
			stack.push(o);
		}
		super.run(stack);
		// Only the single result goes back to the caller's stack.
		s.push(stack.pop());
	}
	
	@Override
	public void init(Jep j) {
		super.init(j);
		jep = j;
		// The substitution visitor is kept for setName and for the nested renamer.
		sv = new SubstitutionVisitor(j);
		try {
			lambdaOp = j.getOperatorTable2().getOperator(LambdaOperatorTable.LambdaOperators.LAMBDA_DEF);
			// Each nested lambda is compiled once here, so the body holds ready functions instead
			// of definition nodes.
			CompileNestedLambdaFunctions cl = new CompileNestedLambdaFunctions();
			cl.init(j);
			topNode = cl.visit(topNode, null);
			if(DEBUG)
				System.out.println("LambdaFunction init done "+toString());
		} catch (JepException e) {
			// init declares no checked exceptions, so failures are wrapped in a runtime exception.
			throw new JepRuntimeException(e);
		}
	}

	class CompileNestedLambdaFunctions extends GenericDoNothingVisitor<Void> {
		private static final long serialVersionUID = 410L;

		@Override
		public Node visit(ASTOpNode node, Void data) throws ParseException {
			try {
				if(node.getOperator()==lambdaOp) {
					LambdaFunGenerator lfg = (LambdaFunGenerator) node.getPFMC();
					// Evaluating the node yields a new LambdaFunction, whose own init compiles any
					// deeper lambdas first.
					LambdaFunction f = (LambdaFunction)lfg.evaluate(node, ev);
					// The replacement variable takes the generated function's name and holds the
					// function as its value, so the outer body refers to it through that variable.
					Node newNode = nf.buildVariableNode(f.getName());
					newNode.getVar().setValue(f);
					if(DEBUG) {
						System.out.println("compiled "+f.toString());
						jep.println(f.topNode);
					}
					return newNode;
				} else {
					// Other operators are walked as usual, so lambdas deeper in the tree are still
					// found.
					return super.visit(node, data);
				}
			} catch (EvaluationException e) {
				throw new ParseException(e);
			}
		}
	}
	
	@Override
	public void setName(String name) {
		if(DEBUG)
			System.out.println("MacroFunction setName "+this.name+" vars "+Arrays.toString(varNames));
		// Before a body exists there is nothing to rewrite, so only the name changes.
		if(topNode==null) {
			super.setName(name);
			return;
		}
		try {
			// Parameter variable names are built from the function name and the parameter name by
			// this format. Old names use the current name and new names the requested one.
			String nv = JepMessages.getString("misc.MacroFunction.variableNameFormat");
			
			String[] oldVarNames = new String[varNames.length];
			String[] newVarNames = new String[varNames.length];

			for(int i=0;i<numberOfParameters;i++) {
				oldVarNames[i] = MessageFormat.format(nv,this.name,this.varNames[i]);
				newVarNames[i] = MessageFormat.format(nv,name,this.varNames[i]);
				// The new variables are registered with Jep and stored in vars before the body is
				// rewritten to use them.
				vars[i] = jep.addVariable(newVarNames[i]);
			}
			
			topNode = sv.substitute(topNode, oldVarNames, newVarNames);
			// Nested lambda bodies sit in variable values rather than in the tree, so the renamer
			// applies the same mapping to them separately.
			new VariableRenamer().visit(topNode, new Rename(oldVarNames, newVarNames));
		} catch (ParseException e) {
			throw new JepRuntimeException(e);
		}
		// The name field changes only now because the old variable names above were formed from
		// this.name.
		super.setName(name);
	}
	
	/**
	 * Old and new variable names, matched by position.
	 */
	record Rename(String[] oldNames, String[] newNames) {
	}
	
	/**
	 * Walks the body only to find variables whose value is a nested LambdaFunction; constants are
	 * ignored.
	 */
	class VariableRenamer implements GenericVisitor<Void,Rename,ParseException> {

		@Override
		public Void visit(ASTConstant node, Rename data) throws ParseException {
			return null;
		}

		@Override
		public Void visit(ASTFunNode node, Rename data) throws ParseException {
			visitChildren(node, data);
			return null;
		}

		@Override
		public Void visit(ASTVarNode node, Rename data) throws ParseException {
			if(node.getValue() instanceof LambdaFunction f) {
				f.topNode = sv.substitute(f.topNode, data.oldNames, data.newNames);
			}
			return null;
		}

		@Override
		public Void visit(ASTOpNode node, Rename data) throws ParseException {
			visitChildren(node, data);
			return null;
		}

		@Override
		public ParseException makeException(String message) {
			return new ParseException(message);
		}
		
	}

	@Override
	public String toString() {
		// Gives name[p1,p2]=>expression; parameters x and y with body x+y print as the name
		// followed by [x,y]=>x+y.
		StringBuilder sb = new StringBuilder(name);
		sb.append("[");
		for(int i=0;i<numberOfParameters;i++) {
			if(i>0)
				sb.append(",");
			sb.append(varNames[i]);
		}
		sb.append("]=>");
		sb.append(expression);
		return sb.toString();
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// Built from the current body node, which may already be compiled and renamed.
		return new LambdaFunction(name,varNames,expression,topNode,signature);
	}
	
	// I18N
	@Override
	public String getDescription() {
		// An explicitly set description wins. Otherwise the resource message is formatted with the
		// comma-joined parameter names and the expression text.
		if(this.description!=null)
			return description;
		String msg = getDescription(getClass().getName()+".description");
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<varNames.length;i++) {
			if(i>0)
				sb.append(",");
			sb.append(varNames[i]);
		}
		return MessageFormat.format(msg, sb,expression); 	
	}
	
	public Signature getSignature() {
		return signature;
	}
	
}
