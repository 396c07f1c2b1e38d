package com.brarovel.extensions.matrix;

import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.walkers.GenericVisitor;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.reals.RealNaryFunction;
import com.brarovel.jep.reals.RealUnaryFunction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * A class for determining the dimensions of expressions.
 * The dimensions of an object are found using one of the following procedures: 
 * <ul>
 * <li>the dimensions of some objects are inherent, e.g. matrices</li>
 * <li>when an expression is visited the dimensions are either stored in the Hook of a node or 
 * in the Hook of the associated variable</li>
 * <li>if the Hook for the node/variable is not set then explicit functions for calculating 
 * the dimensions are called.  This should exist for all custom function classes</li>
 * <li> if no explicit dimensions are found and the object is a Constant Node it is evaluated
 * and the dimensions found from the result.
 * </li>
 * <li>If all of this fails an exception is thrown</li>
 * </ul>
 * <p/>
 * Dimensions of expressions must be set prior to evaluation. 
 * During assignment statements the values of variables are assumed to 
 * be changeable.
 * When an assignment changes the dimensions of a variable a warning is recorded
 * and the value of the variable is marked as invalid.
 * <p/>
 * The visitor can be used to detect certain errors but liable to throw spurious errors in other 
 * cases. For example the following code  
 * <code>y=x[2];x=2;y=x[2]</code> 
 * will throw an exception because the dimension of x depends on the evaluation order. 
 * However the code
 *<code>x=2;y=x[2]</code> 
 * should be detected to cause an error.
 * 
 */
public class DimensionVisitor 
    implements GenericVisitor<Dimensions,DimensionVisitor.NodeChecker,ParseException>,
                 JepComponent
{
	private static final boolean DEBUG=false;
	
	/**
	 * Serialization version for this component.
	 */
	private static final long serialVersionUID = 350L;

	/**
	 * Filled by visitAssign when a variable changes dimensions. Entries accumulate across visits
	 * because nothing here clears them.
	 */
	final List<String> warnings = new ArrayList<String>();
	
	/**
	 * key for hooks used to set the dimensions of an object
	 */
	public static final Node.HookKey DIM_KEY = new Node.HookKey() {
		private static final long serialVersionUID = 400L;
		@Override
		public String toString() {return "DIM_KEY";}
		// Deserialization resolves to the single static key, so hooks read back still match
		// DIM_KEY by identity.
		Object readResolve() {return DIM_KEY;}
	}; 

	protected Jep jep;
	protected OperatorTableI ot;
	
	/**
	 * Leaves jep and ot unset. init must be called before visiting, because variable and operator
	 * nodes use both.
	 */
	public DimensionVisitor() {
		
	}

	/**
	 * @param jep
	 */
	public DimensionVisitor(Jep jep) {
		super();
		this.jep = jep;
		this.ot = jep.getOperatorTable();
	}



	/**
	 * Calculate the dimensions of node
	 * @param node 
	 * @return dimensions
	 * @throws ParseException
	 */
	public Dimensions calcDims(Node node) throws ParseException
	{
		return visit(node);
	}

	/**
	 * Helper for determining the dimensionality of an object
	 * vectors are assumed to be row vectors
	 * scalars have dimensions 1x1
	 * 
	 * @param val
	 * @return the dimensions of val
	 */
	public static Dimensions getDimByValue(Object val) {

		if(val instanceof MatrixI) {
			// A matrix is rows x columns, for example 2x3 for a 2-row, 3-column matrix.
			return Dimensions.valueOf(((MatrixI) val).getNRows(), ((MatrixI) val).getNCols());
		} 

		else if(val instanceof VectorI) {
			return Dimensions.valueOfVec(((VectorI) val).getNEles());
		}

		else if ((val instanceof Number) || (val instanceof Boolean)) {
			return Dimensions.SCALAR;
		}

		else if(val instanceof Vector) {
			int l = ((Vector<?>) val).size();
			// A Vector of Vectors is treated as a matrix sized by its first row. Example: two rows
			// of three elements give 2x3. All rows are assumed to have the first row's length.
			Object v0 = ((Vector<?>) val).get(0);

			if(v0 instanceof Vector) {
				return Dimensions.valueOf(l,((Vector<?>) v0).size());
			}

			else {
				return Dimensions.valueOfVec(l);
			}
		}

		// Any other type of value is treated as a scalar.
		return  Dimensions.SCALAR;
	}


	/**
	 * @param var
	 * @param dims
	 */
	public static void setVariableDimensions(Variable var, Dimensions dims) {
		var.setHook(DIM_KEY, dims);
	}
	
	/**
	 * Set and return the dimensions of the variable according to 
	 * the value of the variables.
	 * @param var
	 * @return the dimensions of the variable
	 */
	public Dimensions  calcVariableDimensionsByValue(Variable var) 
	{
		Dimensions dims = getDimByValue(var.getValue());
		// Overwrites any dimensions already stored on the variable.
		var.setHook(DIM_KEY, dims);
		return dims;
	}

	/**
	 * visits the expression within the variable 
	 * var 
	 * @param var
	 * @return the dimensions
	 * @throws ParseException
	 */
	public Dimensions visit(XVariable var) throws ParseException {
		if(var.hasEquation()) {
			Dimensions d = visit(var.getEquation());
			// The equation's dimensions are stored on the variable so later nodes referring to it
			// can use them.
			setVariableDimensions(var, d);
			return d;
		}
		throw new ParseException("DimensionVisitor.visit(XVariable var) variable must have an equation.");
	}
	
	/**
	 * @param var the variable
	 * @return the dimensions of var
	 */
	public static Dimensions getDimensions(Variable var) {
		Dimensions dims = (Dimensions) var.getHook(DIM_KEY);
		return dims;
	}

	/**
	 * @param node the Node
	 * @return the dimension associated with that node
	 */
	public static Dimensions  getDimensions(Node node){
		return (Dimensions) node.getHook(DIM_KEY);
	}

	/**
	 * Visit with VariableNodeChecker as node checker.
	 * 
	 * Will throw an exception if the expression has the same variable on both 
	 * the left and right hand sides.
	 * 
	 * @param node the Node
	 * @return the dimensions of the node
	 * @throws ParseException
	 */
	public Dimensions visit(Node node) throws ParseException{
		// A fresh checker on each call, so variables from an earlier statement's assignment are
		// not treated as appearing on the right-hand side.
		return visit(node,new VariableNodeChecker());
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dimensions visit(ASTConstant node,NodeChecker checker) throws ParseException
	{
		if(checker instanceof NodeChecker) {
			NodeChecker vnc = checker;
			vnc.test(node);
		}
		
		Dimensions d;
		Object val = node.getValue();

		d=getDimByValue(val);

		node.setHook(DIM_KEY, d);

		return d;
	}

	/**
	 * {@inheritDoc}<br/><br/>
	 * Will throw an exception if the expression has the same variable on both 
	 * the left and right hand sides.<br/>
	 */
	@Override
	public Dimensions visit(ASTVarNode node,NodeChecker checker) throws ParseException
	{
		if(checker instanceof NodeChecker) {
			NodeChecker vnc = checker;
			vnc.test(node);
		}
		
		Variable var = node.getVar();
		Dimensions existingDims = (Dimensions) var.getHook(DIM_KEY);
		// A valid value takes precedence. Its dimensions replace any previously stored hook.
		if(var.hasValidValue()) {
			Dimensions valDims = getDimByValue(var.getValue());
			if(existingDims==null) {
				var.setHook(DIM_KEY, valDims);
				node.setHook(DIM_KEY, valDims);
				return valDims;
			}
			else if(existingDims.equalsDim(valDims) ) {
				var.setHook(DIM_KEY, valDims);
				node.setHook(DIM_KEY, valDims);
				return valDims;		
			}
			else {
				var.setHook(DIM_KEY, valDims);
				node.setHook(DIM_KEY, valDims);
				return valDims;		
			}
		} 
		else {
			// With no valid value, the stored hook is used. When there is none, undeclared
			// variables default to scalar only if Jep allows undeclared variables.
			if(existingDims==null) {
				if(!jep.getAllowUndeclared()) {
					throw new ParseException("DimensionVisitor: unknown dimension for variable "+var);
				}
				existingDims = Dimensions.SCALAR;
			} 
			var.setHook(DIM_KEY, existingDims);
			node.setHook(DIM_KEY, existingDims);
			return existingDims;
		}
	}

	/**
	 * {@inheritDoc}<br/>
	 * 
	 * Visits all children of the node. If
	 * the postfix command object implements the MatrixFunctionI interface its 
	 *  calcDims function determines the dimensions, otherwise all children must 
	 *  have dimensions 1x1.
	 */
	@Override
	public Dimensions visit(ASTFunNode node,NodeChecker checker) throws ParseException
	{
		if(checker instanceof NodeChecker) {
			NodeChecker vnc = checker;
			vnc.test(node);
		}
		
		int nc = node.jjtGetNumChildren();

		// visit children first to annotate them
		List<Dimensions> dims = visitChildren(node,checker);
		PostfixMathCommandI pfmc = node.getPFMC();

		if(pfmc instanceof MatrixFunctionI) {
			Dimensions dim = ((MatrixFunctionI) pfmc).calcDims(dims.toArray(new Dimensions[0]));
			// A null from calcDims means the dimensions depend on the values. They are found by
			// running the function, which works only when every argument is a constant.
			if(dim==null) {
				// evaluate the function when all arguments are constants
				boolean allNums=true;
				Stack<Object> inPars = new Stack<Object>();
				for(int i=0;i<nc;i++) {
					Node child = node.jjtGetChild(i);
					if(child instanceof ASTConstant) {
						// Arguments are pushed in order, and run leaves the single result on top
						// of the stack.
						inPars.push(child.getValue());
					}
					else {
						allNums=false;
						break;
					}
				}
				if(allNums) {
					// The command must know its argument count before run, for functions taking a
					// variable number of arguments.
					pfmc.setCurNumberOfParameters(nc);
					try {
						pfmc.run(inPars);
						dim = getDimByValue(inPars.pop());
					} catch (EvaluationException e) {
						throw new ParseException(e);
					}
				} else {
					throw new ParseException("Cannot calculate dimensions for function/operator "+node.getName());
				}			
			} 
			node.setHook(DIM_KEY, dim);
			return dim;
		} else {
			// Functions without their own dimension rule must take only scalar arguments and yield
			// a scalar.
			for(Dimensions d:dims) {
				if(!d.is0D())
					throw new ParseException("DimensionVisitor: Sorry only functions with scalar arguments are supported");
			}
			node.setHook(DIM_KEY, Dimensions.SCALAR);
			return Dimensions.SCALAR;
		}
	}

	/**
	 * {@inheritDoc}<br/><br/>
	 * 
	 * Visits all children of the node. 
	 * If
	 * the postfix command object implements the MatrixFunctionI interface its 
	 * calcDims function determines the dimensions, otherwise all children must 
	 * have dimensions 1x1.
	 *<br/>
	 * The number of arguments is also checked to ensure they agree for 
	 * binary and unary operators.
	 */
	@Override
	public Dimensions visit(ASTOpNode node,NodeChecker checker) throws ParseException
	{
		if(checker instanceof NodeChecker) {
			NodeChecker vnc = checker;
			vnc.test(node);
		}
		
		Operator op = node.getOperator();
		
		// Assignment is handled before the children are visited, so the left-hand variable is
		// registered with the checker before the right-hand side is checked.
		if(op==ot.getAssign()) {
			return visitAssign(node,checker);
		} 

		int nc = node.jjtGetNumChildren();
		List<Dimensions> dims = visitChildren(node,checker);
		Dimensions[] d2 = dims.toArray(new Dimensions[dims.size()]);

		PostfixMathCommandI pfmc = node.getPFMC();
		if(pfmc instanceof MatrixFunctionI) {
			Dimensions dim = ((MatrixFunctionI) pfmc).calcDims(d2);
			node.setHook(DIM_KEY, dim);
			return dim;
		} 

		else {
			// Arity is checked before the Real* branches below read d2[0] and d2[1], so those
			// indices exist.
			if(op.isBinary()) {
				if(nc!=2) throw new ParseException("DimensionVisitor: binary operator must have two children, but it has "+nc);
			}
			if(op.isUnary()) {
				if(nc!=1) throw new ParseException("DimensionVisitor: unary operator must have one child, but it has "+nc);
			}

			if(pfmc instanceof RealUnaryFunction) {
				if(!d2[0].is0D()) throw new ParseException("DimensionVisitor: real unary functions can only accept scalar arguments, but found "+d2[0]);
				node.setHook(DIM_KEY, Dimensions.SCALAR);
				return Dimensions.SCALAR;
			}

			if(pfmc instanceof RealBinaryFunction) {
				if(!(d2[0].is0D() && d2[1].is0D())) throw new ParseException("DimensionVisitor: real binary functions can only accept scalar arguments, but found "+d2[0]+" and "+d2[1]);
				node.setHook(DIM_KEY, Dimensions.SCALAR);
				return Dimensions.SCALAR;
			}

			if(pfmc instanceof RealNaryFunction) {
				for(Dimensions d:d2) {
					if(!d.is0D()) throw new ParseException("DimensionVisitor: real nary functions can only accept scalar arguments, but found "+d);
				}
				node.setHook(DIM_KEY, Dimensions.SCALAR);
				return Dimensions.SCALAR;
			}

			// special cases 
			if(nc==1) {
				Dimensions childDim=d2[0];
				// Unary plus keeps the operand's dimensions, for example a 3-vector stays a
				// 3-vector.
				if(op==ot.getUPlus()) {
					node.setHook(DIM_KEY, childDim);
					return childDim;
				}
				if(op==ot.getNot()) {
					if(!childDim.is0D()) 
						throw new ParseException("Dimension of operand for 'not' operator must be one");
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}
			}

			if(nc==2){
				Dimensions leftDim = d2[0];
				Dimensions rightDim = d2[1];

				// Equality and inequality accept operands of any dimensions and always give a
				// scalar.
				if(op==ot.getEQ() ) {
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}

				if(op==ot.getNE()) {
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}

				if(op==ot.getLT()) {
					if(!(leftDim.is0D() && rightDim.is0D())) throw new ParseException("Dimensions of operands for < operator must both be one");
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}
				if(op==ot.getGT()) {
					if(!(leftDim.is0D() && rightDim.is0D())) throw new ParseException("Dimensions of operands for > operator must both be one");
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}
				if(op==ot.getLE()) {
					if(!(leftDim.is0D() && rightDim.is0D())) throw new ParseException("Dimensions of operands for <= operator must both be one");
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}
				if(op==ot.getGE()) {
					if(!(leftDim.is0D() && rightDim.is0D())) throw new ParseException("Dimensions of operands for >= operator must both be one");
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}
				if(op==ot.getAnd()) {
					if(!(leftDim.is0D() && rightDim.is0D())) throw new ParseException("Dimensions of operands for && operator must both be one");
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}
				if(op==ot.getOr()) {
					if(!(leftDim.is0D() && rightDim.is0D())) throw new ParseException("Dimensions of operands for || operator must both be one");
					node.setHook(DIM_KEY, Dimensions.SCALAR);
					return Dimensions.SCALAR;
				}
			}

			if (op==ot.getList()) {
				// A list takes its row count from the number of elements and its row shape from
				// the first element only. Example: [[1,2],[3,4]] has two 2-vector elements, giving
				// 2x2.
				Dimensions dim = Dimensions.valueOf(d2.length, d2[0]);
				node.setHook(DIM_KEY, dim);
				return dim;
			}

			throw new ParseException("DimensionVisitor: Sorry unsupported operator/function: "+node.getName());
		}
	}

	/**
	 * The dimensions of the rhs and the lhs must agree.
	 * 
	 * @param node
	 * @return the dimensions of the rhs
	 * @throws ParseException 
	 */
	@SuppressWarnings("unchecked")
	protected Dimensions visitAssign(ASTOpNode node,Object checker) throws ParseException {
		Node lhs = node.jjtGetChild(0);
		Variable var = lhs.getVar();
		VariableNodeChecker vnc = null;
		// Only a plain variable on the left is registered. With any other checker, or an element
		// assignment, vnc stays null.
		if(checker instanceof VariableNodeChecker && var!=null) {
			vnc= (VariableNodeChecker) checker;
			vnc.addVar(var);
		}
		
		Node rhs = node.jjtGetChild(1);
		
		// A null checker fails the instanceof tests in the visit methods, so no node of the
		// right-hand side is tested.
		Dimensions dimRHS = visit(rhs,vnc);

		if(var==null) {
			// lhs should be array access, the rhs has to match the dimension of 
			// an item in the array access
			if(lhs.getPFMC() instanceof LValueI) {
				// For an element assignment, the element dimensions come from the access
				// function's own calcDims on its visited children. The right-hand side must match
				// them exactly.
				if(lhs.getPFMC() instanceof MatrixFunctionI) {
					MatrixFunctionI matfun = (MatrixFunctionI) lhs.getPFMC();
					List<Dimensions> dims = visitChildren(lhs, vnc);
					Dimensions[] d2 = dims.toArray(new Dimensions[dims.size()]);
					Dimensions dimVar = matfun.calcDims(d2);
					if(!dimVar.equalsDim(dimRHS)) {
						throw new ParseException("Assign: dimensions of rhs "+dimRHS+" don't match dimensions of variable "+dimVar);
					}
					node.setHook(DIM_KEY, dimRHS);
					lhs.setHook(DIM_KEY, dimRHS);
					return dimRHS;
				} else {
					throw new ParseException(MessageFormat.format("Unknown LValueI {0} in assignment", lhs.toString()));
				}
			} else {
				throw new ParseException(MessageFormat.format(JepMessages.getString("functions.AssignmentShouldHaveAnLValue"),lhs.getName(),lhs.toString()));
			}
		}
		
		else {
			Dimensions dimVar = (Dimensions) var.getHook(DIM_KEY);
			// The node and the left side always take the right-hand side's dimensions.
			node.setHook(DIM_KEY, dimRHS);
			lhs.setHook(DIM_KEY, dimRHS);
			if(dimVar==null) {
				// A first assignment simply records the dimensions on the variable.
				var.setHook(DIM_KEY, dimRHS);
			}
			else if(!dimVar.equalsDim(dimRHS)) {
				warnings.add("Warning variable dimensions changes for "+var.getName()+" from "+dimVar+" to "+dimRHS);
				var.setHook(DIM_KEY, dimRHS);
				// After a dimension change the old value no longer fits. Marking it invalid makes
				// later variable visits use the new hook instead of the stale value.
				var.setValidValue(false);
			}
			return dimRHS;
		}

	}

	/**
	 * @return a list of warnings generated during evaluation
	 */
	public List<String> getWarnings() {
		// Returns the live list, not a copy.
		return warnings;
	}

	/**
	 * Allows the nodechecker to check for invalid expressions, e.g. where a 
	 * variable is used on both the left and right hand sides of an assignment 
	 * statement.
	 */
	public interface NodeChecker {
		/**
		 * Tests if the node is allowed
		 * @param n node
		 * @throws ParseException if test fails
		 */
		public void test(Node n) throws ParseException;
	}
	
	/**
	 * A node checker that checks that variables do not appear on both the left 
	 * and right hand side of an assignment.
	 */
	public static class VariableNodeChecker implements NodeChecker {
		/**
		 * Variables assigned so far in the current visit. Nested assignments add to this list.
		 */
		List<Variable> vars = new ArrayList<Variable>();

		@Override
		public void test(Node n) throws ParseException {
			for(Variable v:vars) {
				// Nodes without a variable never match, because equals with null is false.
				if(v.equals(n.getVar())) {
					throw new ParseException("Variable appear on RHS "+v);
				}
			}
		}
		/**
		 * @param var
		 */
		public void addVar(Variable var) {
			vars.add(var);
		}
	}

	@Override
	public void init(Jep j) {
		this.jep = j;
		this.ot = jep.getOperatorTable();
		
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// The new instance has no Jep set until init is called.
		return new DimensionVisitor();
	}

	@Override
	public ParseException makeException(String s) {
		return new ParseException(s);
	}
	
}
