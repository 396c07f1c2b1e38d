/*
 * Compiles a Jep parse tree whose nodes carry Dimensions hooks into an MrpCommandList of
 * short-coded commands, and runs such lists against three typed stores for scalars (type 1),
 * vectors (type 5) and matrices (type 15). Each store has constants, variables, an operand stack
 * and preallocated heap slots. The visit methods walk children first, append commands and move
 * each store's stack and heap counters, after which compile calls alloc. evaluate rewinds the
 * stores, dispatches every command to store methods or to the kernels and function helpers here,
 * then pops the result by the list's final type. Scalar results reuse one shared ScalarObj, which
 * each evaluation overwrites.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.fastreal.AbstractEval;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.reals.RealNaryFunction;
import com.brarovel.jep.reals.RealNullaryFunction;
import com.brarovel.jep.reals.RealUnaryFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Primary evaluator for matrix expressions.
 * 
 */
public final class MrpEval extends AbstractEval {

	private static final long serialVersionUID = 350L;
	/**
	 * Factory for the VectorI and MatrixI buffers used for function arguments and by the convert
	 * methods; each of those paths throws when it is null. It comes from a constructor argument or
	 * from init, which may replace it with a factory found among the Jep's components.
	 */
	private transient MatrixFactoryI mfac;

	/**
	 * Offset subtracted from every index popped by evalElementOf and evalSetElementOf. The first
	 * two constructors set it to 1, so x[1] reads data[0].
	 */
	private final int indexShift;

	//stores
	final MScalarStore scalarStore;
	/**
	 * The three stores are reached by the type codes 1, 5 and 15 through getStoreByDimType. A
	 * command carries only a type code and an index into that store, so compile-time visits and
	 * evaluate must use the same store for a given value.
	 */
	private final VecStore vnStore;
	private final MatStore mnnStore;

	/**
	 * used as the return value of evaluate for scalar results
	 */
	private final ScalarObj scalarObj = new ScalarObj(0.0);

	/**
	 * One preallocated buffer per vector-valued function argument site, created by getArgNumber
	 * during compilation. Its position is encoded in the argument code stored in the command, and
	 * getFunctionArgument copies the popped vector into it at evaluation time. matrixArgs works
	 * the same way for matrices.
	 */
	private List<VectorI> vectorArgs = new ArrayList<VectorI>();
	private List<MatrixI> matrixArgs = new ArrayList<MatrixI>();

	/**
	 * Command list being built by the current compile. Every visit method appends to it, so visits
	 * only make sense between compile replacing it and compile returning it.
	 */
	private MrpCommandList curCommandList;
	/**
	 * Divisor that turns the natural logarithm into base 10 for the built-in log, code 15; for
	 * example log(100) gives ln(100)/ln(10) = 2.
	 */
	private static final double LOG10=Math.log(10);
	
	/**
	 * stack
	 */
	private final Stack<Object> stack = new Stack<Object>();
	/**
	 * double values for arguments
	 */
	private final double[] unaryArgs = new double[1];
	/**
	 * These arrays, and unaryArgs above, are reused for every call of the matching arity. A
	 * function that keeps the array it receives will see it overwritten by later calls.
	 */
	private final Double[] unaryArgsD = new Double[1];
	private final double[] binaryArgs = new double[2];
	private final Double[] binaryArgsD = new Double[2];
	private final double[] triArgs = new double[3];
	private final Double[] triArgsD = new Double[3];
	private final double[] quartArgs = new double[4];
	private final Double[] quartArgsD = new Double[4];


	public MrpEval(Jep jep) {
		// init is called here, so the matrix factory is taken from the Jep's components when one
		// is registered.
		super(jep);
		indexShift = 1;
		scalarStore = new MScalarStore(this);
		vnStore = new VecStore(this);
		mnnStore = new MatStore(this);
		init(jep);
	}

	public MrpEval(Jep jep, MatrixFactoryI mfac) {
		super(jep);
		// init is not called here, so the given factory stays in use until a later init call finds
		// one in the Jep components.
		this.mfac = mfac;
		indexShift = 1;
		scalarStore = new MScalarStore(this);
		vnStore = new VecStore(this);
		mnnStore = new MatStore(this);
	}

	/**
	 * Constructor for specified indexShift.
	 * @param mfac The MatrixFactoryI to use
	 * @param indexShift the offset subtracted from indices, one for 1 based indices
	 */
	public MrpEval(Jep jep, MatrixFactoryI mfac,int indexShift) {
		super(jep);
		this.mfac = mfac;
		// A shift of 0 makes indices zero based, so x[0] reads data[0].
		this.indexShift = indexShift;
		scalarStore = new MScalarStore(this);
		vnStore = new VecStore(this);
		mnnStore = new MatStore(this);
	}
	
	/**
	 * Constructs a new MrpEval, linked to stores passed as arguments.
	 * @param indexShift
	 * @param scalarStore
	 * @param vnStore
	 * @param mnnStore
	 */
	private MrpEval(int indexShift,MScalarStore scalarStore, VecStore vnStore, MatStore mnnStore) {
		// Used only by getLightWeightInstance. The superclass is built without a Jep here, and
		// each duplicated store's mrpe and scalarStore fields are relinked to this evaluator and
		// its scalar store, so the copies act on this instance.
		this.indexShift=indexShift;
		this.scalarStore=scalarStore;
		this.vnStore=vnStore;
		this.mnnStore=mnnStore;
		
		scalarStore.mrpe=this;
		vnStore.mrpe=this;
		mnnStore.mrpe=this;
		
		scalarStore.scalarStore = scalarStore;
		vnStore.scalarStore = scalarStore;
		mnnStore.scalarStore = scalarStore;
	}
	/**
	 * get the dimensions of a node from the node.
	 * requires that the dimension visitor has already been visited.
	 * @param n the node to look at
	 * @throws ParseException if hook is not present
	 */
	private Dimensions getDimensions(Node n) throws ParseException {
		// Precondition for every visit method: DimensionVisitor must already have stored a
		// Dimensions under DIM_KEY on each node. Otherwise compilation stops with a ParseException
		// naming the node.
		Dimensions hook = (Dimensions) n.getHook(DimensionVisitor.DIM_KEY);
		if (hook == null)
			throw new ParseException("Dimensions of node " + n
					+ " must not be null. Use the dimension visitor "
					+ "to calculate dimensions");
		return hook;
	}

	/**
	 * Compiles the node and adds a command assigning the result to the variable.
	 * @param var the variable to assign to
	 * @param n the node to compile
	 * @return the compiled command list
	 * @throws ParseException if the expression cannot be compiled
	 */
	public MrpCommandList compile(Variable var, Node n) throws ParseException {

		// The tree is compiled first, so its result is on the store stack before the assign
		// command appended below. The variable must already carry a Dimensions hook. Its type code
		// chooses the store, addVar gives the slot index, and the stack counter is lowered by one
		// for the assign.
		MrpCommandList cl = compile(n);
		
		Dimensions dim = (Dimensions) var.getHook(DimensionVisitor.DIM_KEY);
		MObjStore stack =  getStoreByDimType(getDimType(dim));
		short index = (short)stack.addVar(var,dim);
		stack.decStack();
		cl.addCommand((short) 20,getDimType(dim),index);		
		return cl;
	}
	
	/**
	 * Compiles the node.
	 * @param n the node to compile
	 * @return the compiled command list
	 * @throws ParseException if the expression cannot be compiled
	 */
	public MrpCommandList compile(Node n) throws ParseException {
		// A fresh command list and rewound stores keep an earlier compile from leaking positions
		// into this one. The stores are allocated only after the whole tree has been visited and
		// the counters have moved for every command. The root's dimensions then fix the final type
		// that evaluate uses to choose which store to pop.
		curCommandList = new MrpCommandList();
		resetStores();

		this.visit(n, null);
		
		scalarStore.alloc();
		vnStore.alloc();
		mnnStore.alloc();

		Dimensions dim = getDimensions(n);
		curCommandList.setResultDim(dim,getDimType(dim));
		
		return curCommandList;
	}
	
	/**
	 * Dimension types: 1 scalar, 5 vector, 15 matrix, 16 anything else.
	 */
	private static short getDimType(Dimensions d) {
		if(d.is0D()) return 1;
		if(d.is1D()) return 5;
		if(d.is2D()) return 15;
		return 16;
	}
	
	/**
	 * Packs a result shape into one short for function commands: a scalar gives 1, a vector gives
	 * its length, and a matrix gives (rows << 8) + cols. A 3-vector gives 3 and a 3x4 matrix gives
	 * (3<<8)+4 = 772. Any side of 256 or more, or a higher order, is rejected.
	 */
	private short getBigDimType(Dimensions d) throws ParseException {
		if(d.is0D()) return 1;
		if(d.is1D()) {
			int dim1 = d.getFirstDim();
			if(dim1>=256)
				throw new ParseException("Max supported dimensions is 255");
			return (short)dim1;
		}
		if(d.is2D()) {	
			int dim1 = d.getFirstDim();// rows
			int dim2 = d.getLastDim();  //cols
			if(dim1>=256|| dim2>=256)
				throw new ParseException("Max supported dimensions is 255");
			return (short)((dim1<<8)+dim2);
		}
		throw new ParseException("Only two and three dimensional arguments supported");	
	}
	
	/**
	 * Returns the dimensions of a value object.
	 * @param val the value object
	 * @return the dimensions
	 * @throws ParseException if the value is not a number, vector or matrix
	 */
	Dimensions getDimByValue(Object val) throws ParseException {
		// Used by getVarRef to work out a variable's dimensions from its current value when no
		// hook is present. Any value other than a number, vector or matrix is rejected.
		Dimensions dim = null;
		if (val instanceof MatrixI)	dim = ((MatrixI) val).getDimensions();
		else if (val instanceof VectorI) dim = ((VectorI) val).getDimensions();
		else if (val instanceof Number)	dim = Dimensions.SCALAR;
		else throw new ParseException("Sorry, can only handle scalar, vectors and matrices");	
		return dim;
	}
	
	/**
	 * Maps a type code to its store. Type 16, used for every shape beyond a matrix, has no store
	 * and yields null.
	 */
	private MObjStore getStoreByDimType(short dimType) {
		switch (dimType) {
		case 1:
			return scalarStore;
		case 5:
			return vnStore;
		case 15:
			return mnnStore;
		}
		return null;
	}

	private void incStackByDim(Dimensions d) {
		MObjStore stack = getStoreByDimType(getDimType(d));
		stack.incStack();
	}

	private void decStackByDim(Dimensions d) throws ParseException {
		MObjStore stack = getStoreByDimType(getDimType(d));
		stack.decStack();
	}

	/**
	 * Reserves a heap slot for a result of the given shape. Scalars have no heap slot: the scalar
	 * store is still told through incHeap, and -1 is returned. storeFunctionResult and
	 * binaryFunction later read that -1 as a scalar result. A vector or matrix store returns -1
	 * when it has no room, which becomes a heap overflow error.
	 */
	private short incHeapByDim(Dimensions d) throws ParseException {
		short dN = 0;

		switch (d.order()) {
		case 0:
			scalarStore.incHeap();
			return -1;
		case 1:
			dN = vnStore.incHeap(d.getFirstDim());
			if (dN == -1)
				throw new ParseException("Vector heap overflow");
			return dN;
		case 2:
			dN = mnnStore.incHeap(d.getFirstDim(), d.getLastDim());
			if (dN == -1)
				throw new ParseException("Matrix heap overflow");
			return dN;
		default:
			throw new ParseException("Bad dim type " + d);
		}
	}

	/**
	 * Turns an argument's shape into an argument code and, for vectors and matrices, creates a
	 * zero buffer of that shape from the factory. Scalars get 1, vectors get even codes and
	 * matrices odd codes above 1: the first vector is 2, the second 4; the first matrix is 3, the
	 * second 5. Each call adds a buffer, so every argument site of every compiled function has its
	 * own. Other orders give 0.
	 */
	private short getArgNumber(Dimensions d) throws ParseException {
		if (d.is0D())
			return 1;
		else if (d.is1D()) {
			if (vectorArgs.size() + 1 > Short.MAX_VALUE)
				throw new ParseException(
						"Exceeded maximum number of vector arguments to functions");
			if (mfac == null)
				throw new ParseException(
						"A matrix factory must be supplied to used MatrixFunctions");
			VectorI v;
			try {
				v = mfac.zeroVec(d.getFirstDim());
			} catch (EvaluationException e) {
				throw new ParseException(e);
			}
			vectorArgs.add(v);

			return (short) (vectorArgs.size() << 1);
		} else if (d.is2D()) {
			if (matrixArgs.size() + 1 > Short.MAX_VALUE)
				throw new ParseException(
						"Exceeded maximum number of matrix arguments to functions");
			if (mfac == null)
				throw new ParseException(
						"A matrix factory must be supplied to used MatrixFunctions");
			MatrixI m;
			try {
				m = mfac.zeroMat(d.getFirstDim(), d.getLastDim());
			} catch (EvaluationException e) {
				throw new ParseException(e);
			}
			matrixArgs.add(m);
			return (short) ((matrixArgs.size() << 1) + 1);
		} else
			return 0;
	}

	/**
	 * Inverse of getArgNumber: code 4 gives vectorArgs index (4>>1)-1 = 1, and code 5 gives
	 * matrixArgs index (5>>1)-1 = 1. Code 1 is a scalar and has no buffer.
	 */
	private Object getVectorMatrixArg(short pos) {
		if (pos == 1)
			return null;
		else if (pos % 2 == 0) // vector
			return vectorArgs.get((pos >> 1)-1);
		else
			return matrixArgs.get((pos >> 1) -1);
	}

	/**
	 * Every constant becomes command 0, carrying its type and its index in the matching store's
	 * constant table, and raises that store's stack counter once. Booleans are stored as 1.0 or
	 * 0.0, so true && x compiles like 1 && x.
	 */
	private void addConstant(Object val) throws ParseException {
		if (val instanceof Number) {
			double x = ((Number) val).doubleValue();
			scalarStore.incStack();
			short constIndex = scalarStore.addConstant(x);
			curCommandList.addCommand((short) 0,(short) 1,constIndex);
		} else if (val instanceof Boolean) {
			boolean b = (Boolean)val;
			scalarStore.incStack();
			short constIndex = scalarStore.addConstant(b?1.0:0.0);
			curCommandList.addCommand((short) 0,(short) 1,constIndex);
		} else if (val instanceof VectorI) {
			VectorI vec = (VectorI) val;
			short dimType = getDimType(Dimensions.valueOf(vec));
			// A vector that Dimensions.valueOf reports as scalar is stored as a plain scalar
			// constant. Its element 0 is used and must be a Double.
			if (dimType == 1) {
				Double x;
				try {
					x = (Double) vec.getEle(0);
				} catch (EvaluationException e) {
					throw new ParseException(e);
				}
				short constIndex = scalarStore.addConstant(x);
				scalarStore.incStack();
				curCommandList.addCommand((short) 0,dimType,constIndex);
			} else {
				short constIndex = vnStore.addConstant(vec);
				vnStore.incStack();
				curCommandList.addCommand((short) 0,dimType,constIndex);
			}
		} else if (val instanceof MatrixI) {
			MatrixI mat = (MatrixI) val;
			short dimType = getDimType(Dimensions.valueOf(mat));

			mnnStore.incStack();
			short constIndex = mnnStore.addConstant(mat);
			
			curCommandList.addCommand((short) 0,dimType,constIndex);
			
		} else {

			// Any other value type, a string for instance, cannot be compiled.
			throw new ParseException(
					"RpeEval: only constants of double type allowed, found "
							+ val + "(" + val.getClass().getSimpleName() + ")");
		}
	}

	@Override
	public Void visit(ASTConstant n, Void data) throws ParseException {
		Object val = n.getValue();
		addConstant(val);
		return null;
	}

	@Override
	public Void visit(ASTVarNode n, Void data) throws ParseException {
		// Variables whose isConstant is true are inlined as constants instead of being read from a
		// store at evaluation time.
		Dimensions dim = getDimensions(n);
		Variable var = n.getVar();
	
		// if it is a constant just push its value
		if (var.isConstant()) {
			Object val = var.getValue();
			addConstant(val);
			return null;			
		}
		
		if (dim == null)
			throw new ParseException("No dimensions specified for node "
					+ n.toString());

		Dimensions vardim = (Dimensions) var.getHook(DimensionVisitor.DIM_KEY);
		// A mismatch between the node's and the variable's dimensions is only reported on standard
		// output, and the node's dimensions are used. visitAssign throws in the same situation.
		if (vardim != null && !dim.equalsDim(vardim)) {
			System.out.println("Variable " + var + " dimensions do not match "
					+ vardim + " " + dim);
		}
		short dimType = getDimType(dim);
		// Dropping the variable from stores of other types before addVar keeps it registered under
		// one type only, the one this expression uses.
		checkOutOfDateVarRefs(var,dimType);
		MObjStore stack = getStoreByDimType(dimType);
		short pos = (short) stack.addVar(var, dim);
		stack.incStack();
		curCommandList.addCommand((short) 1,dimType,pos);

		return null;
	}
	
	/**
	 * Example: if x was compiled earlier as a scalar and is now a 3-vector, dimType is 5. x is
	 * then removed from the scalar store, and from the matrix store if present, so only the vector
	 * store keeps it. Type 16 leaves all stores unchanged.
	 */
	void checkOutOfDateVarRefs(Variable var, int dimType) {
		int sindex = scalarStore.jepVarIndex.indexOf(var);
		int vindex = vnStore.jepVarIndex.indexOf(var);		
		int mindex = mnnStore.jepVarIndex.indexOf(var);		
		switch(dimType) {
		case 1:
			if(vindex>=0)
				vnStore.removeVariable(var);
			if(mindex>=0 )
				mnnStore.removeVariable(var);
			break;
		case 5:
			if(sindex>=0)
				scalarStore.removeVariable(var);
			if(mindex>=0 )
				mnnStore.removeVariable(var);
			break;
		case 15:
			if(sindex>=0)
				scalarStore.removeVariable(var);
			if(vindex>=0)
				vnStore.removeVariable(var);
			break;
		}		
	}
	
	public Void visitAssign(ASTOpNode n) throws ParseException {
		//first evaluate the right hand side
		visit(n.jjtGetChild(1),null);
		
		// The right-hand side has already been compiled above, so its value is on the stack when
		// the assign runs. A plain variable target gets command 20 with its type and slot; unlike
		// compile(Variable, Node), no stack counter is lowered. An element target such as x[3] = 4
		// goes to visitSetEle, and other non-variable targets are rejected.
		Dimensions dim = getDimensions(n);
		
		Variable var = n.jjtGetChild(0).getVar();
		

		if(var==null) {
			if(opSet.getEle().equals(n.jjtGetChild(0).getOperator())) {
				return visitSetEle(n);
			}
			else throw new ParseException("visitAssign only implemented for simple variables on lhs, "
					+ "not lvalue array elements like x[3] = 4");
		}
		
		Dimensions vardim = (Dimensions) var.getHook(DimensionVisitor.DIM_KEY);
		// Unlike a plain read, an assignment whose value shape differs from the variable's
		// recorded dimensions stops compilation.
		if (vardim != null && !dim.equalsDim(vardim)) {
			throw new ParseException("visitAssign: Variable " + var + " dimensions do not match "
					+ vardim + " " + dim);
		}
		short dimType = getDimType(dim);
		checkOutOfDateVarRefs(var,dimType);
		MObjStore stack = getStoreByDimType(dimType);
		short pos = (short) stack.addVar(var, dim);	
		curCommandList.addCommand((short) 20,dimType,pos);		

		return null;
	}
	
	public Void visitSetEle(ASTOpNode n) throws ParseException {
		
		// Called from visitAssign after the value has been compiled, so the value is pushed first
		// and the index expressions follow in reverse order. For m[a][b] = v the pushes are v, b,
		// a, and evalSetElementOf pops a as the row, b as the column, then v. The variable must
		// carry a Dimensions hook.
		Node left = n.jjtGetChild(0);
		// visit all but the first child as this is the variable
		for (int i = left.jjtGetNumChildren()-1; i >= 1; i--)
			visit(left.jjtGetChild(i), null);
		
		// The value's type comes from the assignment node. It tells evaluation whether a scalar
		// value sits below the indices, and so whether a second index is popped for a matrix.
		short valueDimType = getDimType(getDimensions(n));
		
		Variable var = left.jjtGetChild(0).getVar();
		Dimensions vardim = (Dimensions) var.getHook(DimensionVisitor.DIM_KEY);
		short dimType = getDimType(vardim);
		MObjStore stack = getStoreByDimType(dimType);
		short pos = (short) stack.addVar(var, vardim);	
		curCommandList.addCommand((short) 29,dimType,pos,valueDimType);		

		return null;
	}
	
	@Override
	public Void visit(ASTOpNode n, Void data) throws ParseException {
		// Operators are dispatched by identity against the Jep operator set. Assignment is handled
		// separately because its left child must not be compiled as a read.
		Operator op = n.getOperator();
		if(op==opSet.getAssign()) {
			return visitAssign(n);
		}
		int nc = n.jjtGetNumChildren();
		Dimensions dim0,dim1,dim2;
		dim0=dim1=dim2=null;
		dim0 = getDimensions(n);

		// Every operator except ^ has its operands compiled here, left to right. ^ compiles its
		// own children so that it can leave out a constant exponent.
		if(n.getOperator()!=opSet.getPower())
			visitChildren(n, data);

		if (nc >= 1) {
			dim1 = getDimensions(n.jjtGetChild(0));
		}
		if (nc >= 2) {
			dim2 = getDimensions(n.jjtGetChild(1));
		}

		// Arity is checked after the children have been compiled; a mismatch aborts the whole
		// compile.
		if (op.isBinary() && nc != 2)
			throw new ParseException(
					"RpeEval: binary operator must have two children, but it has "
							+ nc);
		if (op.isUnary() && nc != 1)
			throw new ParseException(
					"RpeEval: unary operator must have one child, but it has "
							+ nc);
		short dimType;
		// For + and - the result has the operands' shape. Two operands are replaced by one, so the
		// counter drops by one, and a non-scalar result gets a freshly reserved heap slot.
		if (op == opSet.getAdd()) {
			if (!(dim0.equalsDim(dim1) && dim0.equalsDim(dim2)))
				throw new ParseException("RpeEval: dims for add must be equal");
			decStackByDim(dim0);
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short) 2, getDimType(dim0),heapRef);
			return null;
		} else if (op == opSet.getSubtract()) {
			if (!(dim0.equalsDim(dim1) && dim0.equalsDim(dim2)))
				throw new ParseException("RpeEval: dims for add must be equal");
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short) 3, getDimType(dim0),heapRef);	
			decStackByDim(dim0);
			return null;
		} else if (op == opSet.getUMinus()) {
			// Unary minus leaves the stack depth unchanged, one operand in and one result out. For
			// vectors and matrices the result is written into its own heap slot.
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short) 21,getDimType(dim0), heapRef);
			return null;
		} else if (op == opSet.getUPlus()) {
			// do nothing
			return null;
		} else if (op == opSet.getMultiply()) {
			// Multiply pops both operand types and pushes the result type from the node's
			// dimensions, because these may differ. For example, vector*vector of lengths 3 and 3
			// pops two vectors and pushes a 3x3 matrix. The command keeps both operand types,
			// which pick the kernel in evaluate.
			decStackByDim(dim2);decStackByDim(dim1); incStackByDim(dim0);
			short heapRef = incHeapByDim(dim0);
			dimType = getDimType(dim0);
			curCommandList.addCommand((short) 4,getDimType(dim1),getDimType(dim2), heapRef);
			return null;
		} else if (op == opSet.getDivide()) {
			// Only scalar divisors are accepted, so the divide command needs just the left
			// operand's type to choose a store.
			if (!(dim2.is0D()))
				throw new ParseException(
						"RHS operands of / operator must be a Scalar");
			decStackByDim(dim2);decStackByDim(dim1); incStackByDim(dim0);
			dimType = getDimType(dim0);
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short) 5,getDimType(dim1),getDimType(dim2), heapRef);
			return null;
		} else if (op == opSet.getMod()) {
			// Mod takes two scalars and pushes one scalar.
			if (!(dim1.is0D() && dim2.is0D()))
				throw new ParseException(
						"Dimensions of operands for % operator must both be one");
			scalarStore.incStack();
			decStackByDim(dim1);decStackByDim(dim2);
			curCommandList.addCommand((short) 6,(short) 1);
			return null;
		} else if (op == opSet.getPower()) {
			if(dim1==null||dim2==null)
				throw new ParseException("BAD DIMS");
			if (!(dim1.is0D() && dim2.is0D()))
				throw new ParseException(
						"Dimensions of operands for ^ operator must both be one");
			
			// The base is compiled first. The exponent is compiled only when it is not a small
			// integral constant.
			Node cl = n.jjtGetChild(0);
			Node cr = n.jjtGetChild(1);
			visit(cl,data);
			
			// look for constant integer power
			if(cr instanceof ASTConstant) 
			{
				Object val = ((ASTConstant)cr).getValue();
				if(val instanceof Number) {
					double dval = ((Number)val).doubleValue();
					short sval = ((Number)val).shortValue();
					
					// A non-negative integral constant exponent that survives the conversion to
					// short becomes command 22, with the exponent in the command and nothing
					// pushed for it. x^3 has dval 3 and sval 3, so it becomes powN(3). x^2.5 has
					// sval 2, which is not 2.5. 70000 converts to the short 4464, so it also falls
					// through to the general power.
					if(dval>=0 && dval==sval) {
						curCommandList.addCommand((short) 22,sval);
						return null;
					}
					// This branch is reached only for a negative integral exponent. x^-3 is
					// computed as powN(3) followed by reciprocal, so x^-3 = 1/x^3. -32768 has
					// no positive short, so it takes the general power.
					if(dval==sval && sval!=Short.MIN_VALUE) {
						curCommandList.addCommand((short) 22,(short)-sval);
						curCommandList.addCommand((short) 23,(short) 1);
						return null;
					}
				}
			}
			// General power: the exponent is pushed as a second scalar, and the two scalars become
			// one, hence the single decrement.
			visit(cr,data);
			scalarStore.decStack();
			curCommandList.addCommand((short) 7,(short) 1);

			return null;
		} else if (op == opSet.getList()) {
			visitList(n,nc,dim0);
			return null;
		} else if (op == opSet.getDot()) {
			// Dot product pops two operands of the same type and pushes a scalar. evaluate acts
			// only for type 5.
			scalarStore.incStack();
			decStackByDim(dim2);decStackByDim(dim1); 
			curCommandList.addCommand((short) 18,getDimType(dim1));
			return null;
		} else if (op == opSet.getCross()) {
			short heapRef;
			// Two 3-vectors yield a 3-vector in a new heap slot, leaving one vector fewer on the
			// stack. Two 2-vectors yield the scalar v1x*v2y - v1y*v2x. Other lengths are rejected.
			if (dim1.equalsDim(Dimensions.THREE)
					&& dim2.equalsDim(Dimensions.THREE)) {
				vnStore.decStack();
				heapRef = vnStore.incHeap(3);
				if(heapRef==-1)
					throw new ParseException("Vector heap overflow");
				curCommandList.addCommand((short) 19,(short) 3,heapRef);
				return null;
			} else if (dim1.equalsDim(Dimensions.TWO)
					&& dim2.equalsDim(Dimensions.TWO)) {
				scalarStore.incStack();
				decStackByDim(dim1);decStackByDim(dim2);
				curCommandList.addCommand((short) 19,(short) 2);
				return null;
			} else {
				throw new ParseException(
						"Bad dimensions for cross product " + dim1 + " " + dim2);
			}
		} else if (op == opSet.getEQ()) {
			// Operands of different shapes are never equal, so a constant 0 is compiled in place
			// of a comparison command and the operand counters are released. != does the same with
			// constant 1.
			if (!dim1.equalsDim(dim2)) {
				decStackByDim(dim1);
				decStackByDim(dim2);
				addConstant(0);
				return null;
			}
			// Equality of same-shaped operands produces a scalar. The command carries the operand
			// type so that evaluate compares in the right store.
			scalarStore.incStack();
			decStackByDim(dim1);
			decStackByDim(dim2);
			curCommandList.addCommand((short) 16,getDimType(dim1));
			return null;
		} else if (op == opSet.getNE()) {
			if (!dim1.equalsDim(dim2)) {
				decStackByDim(dim1);
				decStackByDim(dim2);
				addConstant(1);
				return null;
			}
			scalarStore.incStack();
			decStackByDim(dim1);decStackByDim(dim2);
			curCommandList.addCommand((short) 15,getDimType(dim1));
			return null;
		} else if (op == opSet.getLT()) {
			// Ordering comparisons, &&, || and ! accept scalars only, and each pushes one scalar
			// result.
			if (!(dim1.is0D() && dim2.is0D()))
				throw new ParseException(
						"Dimensions of operands for < operator must both be one");
			scalarStore.incStack();
			decStackByDim(dim1);decStackByDim(dim2);
			curCommandList.addCommand((short) 11,(short) 1);
			return null;
		} else if (op == opSet.getGT()) {
			if (!(dim1.is0D() && dim2.is0D()))
				throw new ParseException(
						"Dimensions of operands for > operator must both be one");
			scalarStore.incStack();
			decStackByDim(dim1);decStackByDim(dim2);
			curCommandList.addCommand((short) 13,(short) 1);
			return null;
		} else if (op == opSet.getLE()) {
			if (!(dim1.is0D() && dim2.is0D()))
				throw new ParseException(
						"Dimensions of operands for <= operator must both be one");
			scalarStore.incStack();
			decStackByDim(dim1);decStackByDim(dim2);
			curCommandList.addCommand((short) 12,(short) 1);
			return null;
		} else if (op == opSet.getGE()) {
			if (!(dim1.is0D() && dim2.is0D()))
				throw new ParseException(
						"Dimensions of operands for >= operator must both be one");
			scalarStore.incStack();
			decStackByDim(dim1);decStackByDim(dim2);
			curCommandList.addCommand((short) 14,(short) 1);
			return null;
		} else if (op == opSet.getAnd()) {
			if (!(dim1.is0D() && dim2.is0D()))
				throw new ParseException(
						"Dimensions of operands for && operator must both be one");
			scalarStore.incStack();
			decStackByDim(dim1);decStackByDim(dim2);
			curCommandList.addCommand((short) 8,(short) 1);
			return null;
		} else if (op == opSet.getOr()) {
			if (!(dim1.is0D() && dim2.is0D()))
				throw new ParseException(
						"Dimensions of operands for || operator must both be one");
			scalarStore.incStack();
			decStackByDim(dim1);decStackByDim(dim2);
			curCommandList.addCommand((short) 9,(short) 1);
			return null;
		} else if (op == opSet.getNot()) {
			if (!(dim1.is0D()))
				throw new ParseException(
						"Dimension of operand for not operator must be one");
			scalarStore.incStack();
			decStackByDim(dim1);
			curCommandList.addCommand((short) 10,(short) 1);
			return null;
		} else if (op == opSet.getEle()) {

			// Two indices, x[a][b]: both must be scalars and the result is one scalar. Index type
			// 16 in the command sends evaluation to the two-index path of evalElementOf.
			if (nc == 3) {
				Dimensions dim3 = getDimensions(n.jjtGetChild(2));
				if (!dim2.is0D() || !dim3.is0D())
					throw new ParseException(
							"RpeEval: x[a][b], both a, b, must be scalars");
				decStackByDim(dim3);decStackByDim(dim2);decStackByDim(dim1);
				scalarStore.incStack();
				curCommandList.addCommand((short) 26,
						getDimType(dim1),(short) 16 );				
				return null;
			}
			// One index: the target and the index are replaced by a result of the node's shape.
			// For m[2] on a 3x4 matrix the result is a 4-vector placed in a new heap slot.
			decStackByDim(dim2); decStackByDim(dim1); incStackByDim(dim0);
			dimType = getDimType(dim0);
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short) 26,
					getDimType(dim1),
					getDimType(dim2),
					dimType,heapRef);				
			return null;

		} else {
			throw new ParseException("RpeEval: Sorry unsupported operator: "
					+ n.getName());
		}
	}

	/**
	 * Builds a vector from scalar elements or a matrix from row vectors. [a, b, c] pops three
	 * scalars and reserves a 3-vector heap slot for command 24. [[1,2],[3,4]] has dim0 2x2 and a
	 * first row of length 2, which equals the column count, so two vectors are popped for command
	 * 28. Row length is checked only against the first child.
	 */
	private void visitList(ASTOpNode n, int nc, Dimensions dim0) throws ParseException {
		incStackByDim(dim0);
		short heapRef = incHeapByDim(dim0);
		Dimensions dim1 = getDimensions(n.jjtGetChild(0));
		if(dim0.is1D() && dim1.is0D()) {
			for(int i=0;i<dim0.numEles();i++) {
				scalarStore.decStack();
			}
			curCommandList.addCommand((short) 24,(short)dim0.getFirstDim(),heapRef);
		} else if( dim0.is2D() && dim1.is1D() && dim0.getLastDim()==dim1.getFirstDim() ) {
			for(int i=0;i<nc;i++) {
				vnStore.decStack();
			}
			curCommandList.addCommand((short) 28,
					(short)dim0.getFirstDim(),
					(short)dim0.getLastDim(),
					heapRef);			
		} else {
			throw new ParseException("Bad dims for list creation "+dim0+" "+dim1);
		}
	}


	@Override
	public Void visit(ASTFunNode n, Void data) throws ParseException {
		Dimensions dim0,dim1,dim2;
		dim0=dim1=dim2=null;
		int nc = n.jjtGetNumChildren();

		dim0 = getDimensions(n);

		// Children are compiled first, so all arguments are on their stores' stacks, in argument
		// order, before the function command.
		visitChildren(n, data);

		if (nc >= 1) {
			dim1 = getDimensions(n.jjtGetChild(0));
		}
		if (nc >= 2) {
			dim2 = getDimensions(n.jjtGetChild(1));
		}

		PostfixMathCommandI pfmc = n.getPFMC(); // evaluate the postfix command

		// Nullary functions must return a scalar. Functions with three or more arguments must
		// return a scalar and take scalars in at least their first two positions.
		if (nc == 0) {
			if (!dim0.is0D())
				throw new ParseException("RpeEval: Function '" + n.getName()
						+ "' not supported: only nullary functions "
						+ "with scalar results are supported");
		} else if (nc == 1) {
			if (dim0.is0D() && !dim1.is0D()) {

			}

		} else if (nc == 2) {
			if (dim0.is0D() && dim1.is0D() && !dim2.is0D()) {
			}
		} else {
			if (!dim0.is0D() || !dim1.is0D() || !dim2.is0D()) {
				throw new ParseException("RpeEval: Function '" + n.getName()
						+ "' not supported: only narry functions "
						+ "with scalar results are supported");
			}
		}

		// Evaluation reads the returned code as follows: 1 to 20 are built-in one-argument scalar
		// functions, 0x15 is atan2, 22 is if, and 23 or more is an entry of customFunctionCommands
		// at code minus 23. Custom functions that implement CallbackEvaluationI are rejected.
		short code=getUserFunction(n.getName(),pfmc);

		if(code>=0x17 && pfmc instanceof CallbackEvaluationI) {
			throw new ParseException("RpeEval: Sorry function '"
					+ n.getName() + "' not support: it implements CallbackEvaluationI." );       	
		}

		// A parameter count of -1 from getNumberOfParameters accepts any number of arguments.
		if(pfmc.getNumberOfParameters()==-1 ||
				pfmc.getNumberOfParameters() == nc) {
		} else {
			throw new ParseException("RpEval: miss match between expected number of arguments "
					+pfmc.getNumberOfParameters()+" and actual number of arguments "+nc);
		}

		// The arity picks command 50 + nc. Non-scalar results get a heap slot; scalar results get
		// -1 from incHeapByDim.
		if(nc==0) {
			incStackByDim(dim0);			
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short) 50,code,heapRef);
		} else if(nc==1) {  			        		
			decStackByDim(dim1);incStackByDim(dim0);
			short heapRef = incHeapByDim(dim0);
			// Command 51 carries the code, the argument code, the packed result shape and the heap
			// slot. sin(x) on a scalar gives argument code 1 and shape 1, which is the fast path
			// in unitaryFunction.
			short p1 = getArgNumber(dim1);
			curCommandList.addCommand((short) 51,
					code,p1,getBigDimType(dim0),heapRef);			
		} else if(nc==2) {
			decStackByDim(dim1);decStackByDim(dim2);incStackByDim(dim0);
			short heapRef = incHeapByDim(dim0);
			// Argument codes are assigned left to right. For f(v, w) with two vectors and no
			// earlier vector arguments, v gets 2 and w gets 4. A call with scalars only gets aux2
			// = 1, aux3 = 1 and heap -1, which binaryFunction tests for.
			short p1 = getArgNumber(dim1);
			short p2 = getArgNumber(dim2);
			curCommandList.addCommand((short) 52,code,p1,p2,heapRef);
		} else if(nc==3) {
			// Three- and four-argument functions carry only the code and the heap slot; their
			// helpers pop scalars.
			decStackByDim(dim1);decStackByDim(dim2);
			decStackByDim(getDimensions(n.jjtGetChild(2)));
			incStackByDim(dim0);
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short) 53,code,heapRef);	
		} else if(nc==4) {
			decStackByDim(dim1);decStackByDim(dim2);
			decStackByDim(getDimensions(n.jjtGetChild(2)));
			decStackByDim(getDimensions(n.jjtGetChild(3)));
			incStackByDim(dim0);
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short) 54,code,heapRef);
		} else {       
			// Five or more arguments use command 50 + nc, for example 56 for six arguments, which
			// evaluate's default branch handles.
			for(int i=0;i<nc;i++) {
				Dimensions d = getDimensions(n.jjtGetChild(i));
				decStackByDim(d);
			}
			incStackByDim(dim0);
			short heapRef = incHeapByDim(dim0);
			curCommandList.addCommand((short)(50+nc),code,heapRef);
		}
		return null;
	}


	/**
	 * Evaluates the commandList.
	 * Assumes init already called.
	 */
	public MrpRes evaluate(MrpCommandList commandList) throws EvaluationException {
		// Rewinding the stores first makes every run start from empty stacks, which the compiled
		// positions assume.
		resetStores();		
		
		int numCommands = commandList.getNumCommands();
		for(short ip = 0;ip<numCommands;ip++) {
			MrpCommandList.MrpCommand mc = commandList.commands[ip];
			
			final short aux1 = mc.aux1, aux2 = mc.aux2;

			switch(mc.command) {
			// Any command not listed below is taken as an n-ary function, with argument count
			// command minus 50.
			default: // n-ary function, command is 50 + number of arguments
				naryFunction(aux1,mc.command-50);
				break;
			
			case 0: // push constant, arg1: type, arg2: index
				switch(aux1) {
				case 1:
					scalarStore.pushConstant(aux2);
					break;
				case 5:
					vnStore.pushConstant(aux2);					
					break;
				case 15:
					mnnStore.pushConstant(aux2);
					break;
				}
				break;
			case 1: // push variable, arg1: type, arg2: index
				switch(aux1) {
				case 1:
					scalarStore.pushVariable(aux2);		
					break;
				case 5:
					// Vector and matrix variables are pushed as references to the store's own
					// objects, not as copies.
					vnStore.stack[vnStore.sp++] = vnStore.vars[aux2];
					break;
				case 15:
					mnnStore.stack[mnnStore.sp++] = mnnStore.vars[aux2];
					break;
				}
				break;
			case 20: // assign, arg1: type, arg2 -> index
				switch(aux1) {
				case 1:
					scalarStore.assign(aux2);			
					break;
				case 5:
					vnStore.assign(aux2);
					break;
				case 15:
					mnnStore.assign(aux2);
					break;
				}
				break;
			case 2:  // add, arg1: type, arg2:-> heap
				switch(aux1) {
				case 1:
					scalarStore.add();					
					break;
				case 5:
					vnStore.add(aux2);
					break;
				case 15:
					mnnStore.add(aux2);
					break;
				}
				break;
			case 3:  // subtract, arg1: type, arg2:-> heap
				switch(aux1) {
				case 1:
					scalarStore.sub();					
					break;
				case 5:
					vnStore.sub(aux2);
					break;
				case 15:
					mnnStore.sub(aux2);
					break;
				}
				break;
			case 4: // multiply, arg1: type1, arg2: type2, arg3: heap
				switch(aux1) {	//left
				case 1: //result is scalar/vector/matrix of same size
					switch(aux2) { //right
					case 1:
						scalarStore.mulS();					
						break;
					case 5:
						vnStore.mulS(mc.aux3);
						break;
					case 15:
						mnnStore.mulS(mc.aux3);
						break;
					}
					break;
				case 5: //result is scalar/vector/matrix NxN
					switch(aux2) { //right
					case 1:
						vnStore.mulS(mc.aux3);
						break;
					case 5:
						// The right operand is on top, so it is popped first to keep lhs*rhs
						// order. Mixed vector and matrix operands come from separate stacks.
						VecObj rhs = vnStore.stack[--vnStore.sp];
						mulVnVn(vnStore.stack[--vnStore.sp],rhs,mc.aux3);
						break;
					case 15:
						mulVnMnn(vnStore.stack[--vnStore.sp],mnnStore.stack[--mnnStore.sp],mc.aux3);
						break;
					}
					break;
				case 15: 
					switch(aux2) { //right
					case 1:
						mnnStore.mulS(mc.aux3);
						break;
					case 5:
						mulMnnVn(mnnStore.stack[--mnnStore.sp],vnStore.stack[--vnStore.sp],mc.aux3);
						break;
					case 15:
						MatObj rhs = mnnStore.stack[--mnnStore.sp];
						mulMnnMnn(mnnStore.stack[--mnnStore.sp],rhs,mc.aux3);
						break;
					}
					break;
				}
				break;
			case 5: // divide
				switch(aux1) {
				case 1:
					scalarStore.divS();
					break;
				case 5:
					vnStore.divS(mc.aux3);
					break;
				case 15:
					mnnStore.divS(mc.aux3);
					break;
				}
				break;
			case 6: // mod
				scalarStore.mod();					
				break;
			case 10: // not
				scalarStore.not();					
				break;
			case 15: // not equal
				switch(aux1) {
				case 1:
					scalarStore.ne();					
					break;
				case 5:
					vnStore.ne();
					break;
				case 15:
					mnnStore.ne();
					break;
				}
				break;
			case 16: // equal
				switch(aux1) {
				case 1:
					scalarStore.eq();					
					break;
				case 5:
					vnStore.eq();
					break;
				case 15:
					mnnStore.eq();
					break;
				}
				break;
			case 7: // power
				scalarStore.pow();
				break;
			case 23: // reciprocal
				scalarStore.reciprocal();
				break;
			case 18: // dot product
				// Dot product is carried out only for vectors; for other types nothing is popped
				// or pushed.
				if(aux1==5)
					dotVn();
				break;
			case 19: // cross product
				switch(aux1) {
				case 2:
					crossV2();					
					break;
				case 3:
					crossV3(aux2);
					break;
				}
				break;
			case 8: // and
				scalarStore.and();
				break;
			case 9: // or
				scalarStore.or();
				break;
			case 11: // <
				scalarStore.lt();
				break;
			case 13: // >
				scalarStore.gt();
				break;
			case 12: // <=
				scalarStore.le();
				break;
			case 14: // >=
				scalarStore.ge();
				break;

			case 24: // make vector from scalars
				vnStore.makeList(aux1,aux2);
				break;
			case 28: // make matrix from vectors
				MNNfromVN(aux1,aux2,mc.aux3);
				break;
			case 21: // negate
				switch(aux1) {
				case 1:
					scalarStore.neg();
					break;
				case 5:
					vnStore.neg(aux2);
					break;
				case 15:
					mnnStore.neg(aux2);
					break;
				}
				break;
			case 22: // integer power
				scalarStore.powN(aux1);
				break;
			case 26: // element of
				evalElementOf(aux1,aux2,mc.aux3,mc.aux4);
				break;
			case 29: // set element
				evalSetElementOf(aux1,aux2,mc.aux3);
				break;
			case 50:
				nullaryFunction(aux1);
				break;
			case 51:
				unitaryFunction(mc);
				break;
			case 52:
				binaryFunction(mc);
				break;
			case 53:
				ternaryFunction(aux1);
				break;
			case 54:
				quaternaryFunction(aux1);
				break;
			}
		}

		// The final type chosen at compile time names the store that holds the result, and types
		// without a store return null. A vector or matrix result is the store's own object;
		// convertResult gives an independent VectorI or MatrixI.
		switch(commandList.getFinalType()) {
		case 1:
			scalarObj.value = scalarStore.popDouble();
			return scalarObj;
		case 5:
			return vnStore.stack[--vnStore.sp];
		case 15:
			return mnnStore.stack[--mnnStore.sp];
		default:
			return null;
		}
	}
	
	/**
	 * Gets an element of the object on the stack, where targetType is the type of the object
	 * being indexed, indexType is the type of the index on the stack and returnType and returnIndex
	 * are the type and index of the heapspace where the result is placed if it is an 
	 * object, i.e. for m[3] where m is an NxM matrix you need a vector of length M for the result.
	 * For scalar results the return index is ignored
	 * @param targetType
	 * @param indexType
	 * @param returnType
	 * @param returnIndex
	 */
	private void evalElementOf(short targetType, short indexType, short returnType, short returnIndex) {
		// Single index: the index was pushed last, so it is popped before the target. With
		// indexShift 1, v[2] pushes data[1] as a scalar. m[2] on a 3x4 matrix copies row index 1,
		// data[4] to data[7], into the heap vector, which is then pushed.
		if(indexType==1) {
			int rowIndex = (int)scalarStore.popDouble()-indexShift;
			double dval = Double.NaN; // should be NaN element
			switch(targetType) {
			case 5: //x[3]
				VecObj lhs = vnStore.popVecObj();
				dval = lhs.data[rowIndex];
				scalarStore.pushDouble(dval);
				break;
			case 15: //m[3]
				MatObj mat = mnnStore.popMatObj();
				if(returnType == 5) {
					VecObj row = vnStore.getHeapObj(returnIndex);
					if(mat.cols>=0) 
						System.arraycopy(mat.data, rowIndex*mat.cols, row.data, 0, mat.cols);
					vnStore.pushVecObj(row);
				}
			}
			return;
		}
		if(indexType==5 || indexType==16) {
			// Two indices: the column is on top. For m[2][3] on a 3x4 matrix with indexShift 1,
			// col is 2 and row is 1, which reads data[1*4+2] = data[6]; matrices are stored row by
			// row.
			int colIndex = (int)scalarStore.popDouble()-indexShift;
			int rowIndex = (int)scalarStore.popDouble()-indexShift;
			
			double dval = 0.0;
			if(targetType==15) { //the matrix
				MatObj mat = mnnStore.popMatObj();
				dval = mat.data[rowIndex*mat.cols+colIndex];
				scalarStore.pushDouble(dval);
			}
		}
	}
	
	/**
	 * Sets an element of a variable, where varType and varIndex are the type and index
	 * of the variable and valueType is the type of the value on the stack.
	 * The value is left on the stack.
	 * @param varType
	 * @param varIndex
	 * @param valueType
	 */
	private void evalSetElementOf(short varType,short varIndex, short valueType) {
		// Pops the row index first, as visitSetEle pushed it last. A matrix target with a scalar
		// value pops a second index as the column, and a matrix target with a vector value sets a
		// whole row. The scalar value is popped and pushed back, so the assignment leaves its
		// value as the expression result.
		int rowIndex = (int)scalarStore.popDouble()-indexShift;
	
		int colIndex = -1;
	
		if(varType>5 && valueType==1) {
			colIndex = (int)scalarStore.popDouble()-indexShift;
		}
		double value = 0.;
		if(valueType==1) {
			value = scalarStore.popDouble();
			scalarStore.pushDouble(value);
		}
		switch(varType) {
		case 1: //shouldnt happen
			break;
		case 5: //the vec
			VecObj vec = vnStore.getVarValue(varIndex);
			// With one index on a vector, value is the popped scalar; a valueType other than 1
			// leaves it at 0.
			vec.data[rowIndex] = value;
			break;
		case 15: //the mat
			MatObj mat = mnnStore.getVarValue(varIndex);
			if(colIndex>=0) //var[x,y] = 3
				mat.setEle(rowIndex, colIndex, value);
			else { //var[x] = [3.,3.2,4.3,3.0] // vector on the stack
				// The vector value stays on the vector stack. Row assignment copies mat.cols
				// elements, so m[2] = [1,2,3,4] fills row index 1 of a 3x4 matrix.
				VecObj rvec = vnStore.popVecObj();
				vnStore.pushVecObj(rvec); // dont pop it.				
				for(int c=0;c<mat.cols;c++) {					
					mat.setEle(rowIndex,c,rvec.getEleDouble(c));
				}
			}
			break;
		}
		
	}

	private void resetStores() {
		scalarStore.rewind();
		vnStore.rewind();
		mnnStore.rewind();
	}

	private void crossV2() {
		// The second operand is on top of the stack. (1,0) cross (0,1) gives 1*1 - 0*0 = 1, pushed
		// as a scalar.
		VecObj v2 = vnStore.stack[--vnStore.sp];
		VecObj v1 = vnStore.stack[--vnStore.sp];
		double val = v1.getEleDouble(0)*v2.getEleDouble(1)-v1.getEleDouble(1)*v2.getEleDouble(0);
		scalarStore.pushDouble(val);
	}

	private void crossV3(short heapRef) {
		// Component i uses the next two indices cyclically, so i = 0 gives v1[1]*v2[2] -
		// v1[2]*v2[1]. (1,0,0) cross (0,1,0) gives (0,0,1). The loop length follows v1, which the
		// compiler allows only as length 3.
		VecObj v2 = vnStore.stack[--vnStore.sp];
		VecObj v1 = vnStore.stack[--vnStore.sp];
		VecObj heap = vnStore.getHeapObj(heapRef);
		for(int i=0;i<v1.data.length;i++) 
			heap.data[i] = v1.data[(i+1)%3]*v2.data[(i+2)%3]-v1.data[(i+2)%3]*v2.data[(i+1)%3];
		vnStore.pushVecObj(heap);
	}

	private void dotVn() {
		// The sum starts from the product of element 0, so vectors need at least one element.
		// (1,2,3) dot (4,5,6) = 4 + 10 + 18 = 32.
		VecObj v2 = vnStore.stack[--vnStore.sp];
		VecObj v1 = vnStore.stack[--vnStore.sp];		
		double val = v1.data[0]*v2.data[0];	
		for(int r=1;r<v1.data.length;r++)
			val += v1.data[r]*v2.data[r];
		scalarStore.pushDouble(val);
	}

	private void mulMnnVn(MatObj m, VecObj v, short heapRef) {
		// Matrix times column vector: entry r is row r, held at data[r*cols] onward, dotted with
		// v. Each entry is cleared before summing because the heap slot may hold an earlier
		// result.
		VecObj heap = vnStore.getHeapObj(heapRef);
		for(int r=0;r<m.rows;r++) { 
			heap.data[r] = 0.0;
			for(int c=0;c<m.cols;c++)
				heap.data[r] += m.data[r*m.cols+c]*v.data[c];
		}
		vnStore.pushVecObj(heap);
	}
	
	private void mulVnMnn(VecObj v, MatObj m, short heapRef) {
		// Row vector times matrix: entry c sums column c weighted by v. For v = (1,1) and a 2x3
		// matrix, each of the three entries is a column sum.
		VecObj heap = vnStore.getHeapObj(heapRef);
		for(int c=0;c<m.cols;c++) {
			heap.data[c] = 0.0;
			for(int r=0;r<m.rows;r++) {
				heap.data[c] += m.data[r*m.cols+c]*v.data[r];
			}
		}	
		vnStore.pushVecObj(heap);
	}

	private void mulVnVn(VecObj v1, VecObj v2, short heapRef) {

		// Outer product: entry (r,c) is v1[r]*v2[c], so lengths 2 and 3 fill a 2x3 heap matrix.
		MatObj heap = mnnStore.getHeapObj(heapRef);
		for(int r=0;r<v1.len;r++) {
			for(int c=0;c<v2.len;c++) {
				heap.setEle(r,c,v1.getEleDouble(r)*v2.getEleDouble(c));
			}
		}	
		mnnStore.pushMatObj(heap);
	}
	
	private void mulMnnMnn(MatObj m1, MatObj m2, short heapRef) {
		MatObj heap = mnnStore.getHeapObj(heapRef);
		// lhsc is the inner dimension taken from m2's rows, and m1 must have that many columns.
		// Each sum starts with the j = 0 term m1[r][0]*m2[0][c] and then adds j = 1 onward. A 2x3
		// times 3x2 gives a 2x2 result with three products per entry.
		int lhsr = m1.rows, lhsc=m2.rows, rhsc= m2.cols;
		for(int r=0;r<lhsr;r++) {
			for(int c=0;c<rhsc;c++) {
				double val = m1.data[r*m1.cols]*m2.data[c];
				for(int j=1;j<lhsc;j++)
					val += m1.data[r*m1.cols+j]*m2.data[j*m2.cols+c];
				heap.setEle(r, c, val);
			}
		}
		mnnStore.pushMatObj(heap);		
	}

	/**
	 * Creates a matrix from the vectors on the stack.
	 * @param n the number of vectors on the stack
	 * @param cols the number of columns
	 * @param heapRef the index in the heap to put the output
	 */
	private void MNNfromVN(short n, short cols, short heapRef) {
		// get the heap object
		MatObj heap = mnnStore.getHeapObj(heapRef);

		// we need to fill from bottom &
		// up so we read vectors from the stack in reverse
		// i.e. the first argument is at the 'bottom'
		for(int i=n-1;i>=0;i--) {
			// With n = 2 the second vector is popped first and fills row 1, then the first vector
			// fills row 0.
			VecObj vec = vnStore.stack[--vnStore.sp];
			if(cols>=0)
				System.arraycopy(vec.data, 0, heap.data, i*heap.cols, cols);
		}
		mnnStore.stack[mnnStore.sp++] = heap;
	}

	private void nullaryFunction(short code) throws EvaluationException {

		PostfixMathCommandI pfi = null;
		double val = 0;

		// Custom nullary functions are tried as RealNullaryFunction, then as RealNaryFunction with
		// an empty array. Otherwise they run on the shared object stack with zero parameters, and
		// the top of that stack must then be a Number.
		pfi = customFunctionCommands.get(code-23);

		if(pfi instanceof RealNullaryFunction) {
			val = ((RealNullaryFunction)pfi).evaluate();

		} else if(pfi instanceof RealNaryFunction) {
			val = ((RealNaryFunction)pfi).evaluate(new double[0]);
		} else {
			pfi.setCurNumberOfParameters(0);
			pfi.run(stack);
			val = ((Number)stack.pop()).doubleValue();
		}
		scalarStore.pushDouble(val);
	}

	private void storeFunctionResult(Object result, short heapRef) {
		
		// heapRef -1 marks a scalar result, which must then be a Double. Vector and matrix results
		// are copied into the store's heap slot before being pushed, so the object the function
		// returned is not kept.
		if(heapRef==-1) {		
			double val;
			val = (Double) result;
			scalarStore.pushDouble(val);
		} else if(result instanceof VectorI) {
			VectorI v = (VectorI) result;
			VecObj heapVec = vnStore.getHeapObj(heapRef);
			heapVec.fromVec(v);
			vnStore.pushVecObj(heapVec);						
		} else {
			MatrixI m = (MatrixI) result;
			MatObj heapMat = mnnStore.getHeapObj(heapRef);
			heapMat.fromMat(m);
			mnnStore.pushMatObj(heapMat);						
		}		
	}

	/**
	 * argCode codes the arguments as follows:
	 *  argCode = 1 if number
	 *  argCode even for vector where index is (argCode>>1)-1 in vectorArgs;
	 *  argCode odd for matrix where index is (argCode>>1)-1 in matrixArgs;
	 * @param argCode
	 * @return the argument value
	 * @throws EvaluationException if the vector lengths do not match
	 */
	private Object getFunctionArgument(short argCode) throws EvaluationException {
		Object arg;
		// Scalars are popped as a boxed Double. Vectors and matrices are popped from their store
		// and copied into the buffer created at compile time for this argument code. The same
		// VectorI or MatrixI object is therefore passed to the function on every evaluation, and a
		// vector of the wrong length throws.
		if(argCode==1) {
			arg = scalarStore.popDouble();
		} else if(argCode%2==0) {//vector
			VectorI v = (VectorI) getVectorMatrixArg(argCode);
			VecObj vec = vnStore.popVecObj();
			if(vec.len!=v.getNEles()) throw new EvaluationException("Lengths of vectors do not match");
			vec.copyToVec(v);
			arg = v;
		}	else {
			MatrixI m = (MatrixI) getVectorMatrixArg(argCode);
			MatObj mat = mnnStore.popMatObj();
			mat.copyToMat(m);
			arg = m;
		}
		return arg;
	}

	private void unitaryFunction(MrpCommandList.MrpCommand mc) throws EvaluationException {
		// The fast path applies when both the argument code and the packed result shape are 1,
		// that is, scalar in and scalar out. Codes 1 to 20 are computed here with Math: for
		// example acosh(1) = log(1 + sqrt(0)) = 0, and tanh uses (e^2x - 1)/(e^2x + 1).
		final short aux1 = mc.aux1, aux2 = mc.aux2;
		//first cover the common case where both are scalars
		if(aux2 == 1 && mc.aux3==1) {
			double val = scalarStore.popDouble();
			double result = Double.NaN;
			switch(aux1) {
	        case 1: // sin
	        	result = Math.sin(val);
	        	break;
	        case 2: // cos
	        	result = Math.cos(val);
	        	break;
	        case 3: // tan
	        	result = Math.tan(val);
	        	break;
	        case 4: // asin
	        	result = Math.asin(val);
	        	break;
	        case 5: // acos
	        	result = Math.acos(val);
	        	break;
	        case 6: // atan
	        	result = Math.atan(val);
	        	break;
	        case 7: // sinh
	        	result = (Math.exp(val)-Math.exp(-val))/2.0;
	        	break;
	        case 8: // cosh
	        	result = (Math.exp(val)+Math.exp(-val))/2.0;
	        	break;
	        case 9: // tanh
	        	double ex2 = Math.exp(2*val);
	        	result = (ex2-1)/(ex2+1);
	        	break;
	        case 13: // abs
	        	result = Math.abs(val);
	        	break;
	        case 10: // asinh
	        	result = Math.log(val+Math.sqrt(1+val*val));
	        	break;
	        case 11: // acosh
	        	result = Math.log(val+Math.sqrt(val*val-1));
	        	break;
	        case 12: // atanh
	        	result = Math.log((1+val)/(1-val))/2.0;
	        	break;
	        case 14: // exp
	        	result = Math.exp(val);
	        	break;
	        case 15: // log
	        	result = Math.log(val)/LOG10;
	        	break;
	        case 16: // ln
	        	result = Math.log(val);
	        	break;
	        case 17: // sqrt
	        	result = Math.sqrt(val);
	        	break;
	        case 18: // sec
	        	result = 1.0/Math.cos(val);
	        	break;
	        case 19: // cosec
	        	result = 1.0/Math.sin(val);
	        	break;
	        case 20: // cot
	        	result = 1.0/Math.tan(val);
	        	break;
			default:
		        // Custom scalar functions are tried in this order: RealUnaryFunction,
		        // RealNaryFunction, UnaryFunction, NaryBinaryFunction, NaryFunction, and finally a
		        // run on the object stack with one parameter.
		        PostfixMathCommandI pfi = null;		        	   

		        pfi = customFunctionCommands.get(aux1-23);
		        
		        if(pfi instanceof RealUnaryFunction) {
		        	result  = ((RealUnaryFunction)pfi).evaluate(val);        	
		        }else if(pfi instanceof RealNaryFunction) {
		        	unaryArgs[0] = val;
		        	result = ((RealNaryFunction)pfi).evaluate(unaryArgs);
		        } else if(pfi instanceof UnaryFunction) {
		        	result = (Double)((UnaryFunction)pfi).eval(val);
		        } else if(pfi instanceof NaryBinaryFunction) {
		        	// argument is left unchanged
		        	result = val;
		        } else if(pfi instanceof NaryFunction) {
		        	unaryArgsD[0]=val;
		        	result = (Double)((NaryFunction)pfi).eval(unaryArgsD);
		        } else {
		        	pfi.setCurNumberOfParameters(1);
		        	stack.push(val);
		        	pfi.run(stack);
		            result = ((Number)stack.pop()).doubleValue();
		        }

			}
			scalarStore.pushDouble(result);
			return;
		}        					
		// if it isn't scalar-> scalar
		unitaryMatrixFunction(aux1,aux2,mc.aux3,mc.aux4);
	}

	private void unitaryMatrixFunction(short commandCode,short argCode,short dimCodes, short heapRef) throws EvaluationException {
		// Handles a non-scalar argument or result. The argument is fetched through its code, and
		// storeFunctionResult places the result in the heap slot from the command, or pushes a
		// scalar when that slot is -1.
		Object arg = getFunctionArgument(argCode);

		PostfixMathCommandI pfi = customFunctionCommands.get(commandCode-23);
		if(pfi instanceof UnaryFunction) {
			UnaryFunction uf = (UnaryFunction) pfi;			
			Object result = uf.eval(arg);
			storeFunctionResult(result, heapRef);
		} else {
			stack.push(arg);
			pfi.setCurNumberOfParameters(1);
			pfi.run(stack);
			Object result = stack.pop();
			storeFunctionResult(result, heapRef);
		}
	}


    private void binaryFunction(MrpCommandList.MrpCommand mc) throws EvaluationException {
    	
    	final short aux1 = mc.aux1, aux2 = mc.aux2;
    	//first cover the common case where both are scalars
    	if(aux2 == 1 && mc.aux3==1 && mc.aux4==-1) {
            double val_rhs = scalarStore.popDouble();
            double val_lhs = scalarStore.popDouble();
           
            double result = Double.NaN;
            
	    	if(aux1 == 0x15) { // atan2
	    		// Math.atan2 takes y first, so atan2(a, b) uses the first argument as y; atan2(1,
	    		// 0) gives pi/2.
	    		result = Math.atan2(val_lhs, val_rhs);
	    	} else {
		        //get the postfix from the table
		        
		        PostfixMathCommandI pfi = null;
		        
		        pfi = customFunctionCommands.get(aux1-23);
		        
		        // Custom scalar functions are tried in this order: RealBinaryFunction,
		        // RealNaryFunction, BinaryFunction, NaryBinaryFunction, NaryFunction, and finally
		        // the object stack with lhs pushed before rhs.
		        if(pfi instanceof RealBinaryFunction) {
		        	result  = ((RealBinaryFunction)pfi).evaluate(val_lhs, val_rhs);
		        }else if(pfi instanceof RealNaryFunction) {
		        	binaryArgs[0] = val_lhs;
		        	binaryArgs[1] = val_rhs;
		        	result = ((RealNaryFunction)pfi).evaluate(binaryArgs);
		        }  else if(pfi instanceof BinaryFunction) {
		        	result = ((Number)((BinaryFunction)pfi).eval(val_lhs,val_rhs)).doubleValue();
		        } else if(pfi instanceof NaryBinaryFunction) {
		        	result = ((Number)((NaryBinaryFunction)pfi).eval(val_lhs,val_rhs)).doubleValue();
		        } else if(pfi instanceof NaryFunction) {
		        	binaryArgsD[0]=val_lhs;
		        	binaryArgsD[1]=val_rhs;
		        	result = ((Number)((NaryFunction)pfi).eval(binaryArgsD)).doubleValue();
		        }  else {
		        	//put the numbers on the stack
		        	pfi.setCurNumberOfParameters(2);
		        	stack.push(val_lhs);
		        	stack.push(val_rhs);
		        	pfi.run(stack);
		        	result = ((Number)stack.pop()).doubleValue();
		        }
	    	}

	    	//leave result on stack
	        scalarStore.pushDouble(result);
	        return;	
    	}
    	// if it isnt scalar-> scalar
    	binaryMatrixFunction(mc);
    }
    
    private void binaryMatrixFunction(MrpCommandList.MrpCommand mc) throws EvaluationException{
    	int command=mc.aux1;
    	short argCode_lhs=mc.aux2;
    	// The right argument is fetched before the left because it is on top. When both are
    	// vectors, or both are matrices, they share one stack, and reversing this order would swap
    	// them.
    	Object val_rhs = getFunctionArgument(mc.aux3);
    	Object val_lhs = getFunctionArgument(argCode_lhs);
    	
    	int cn= command - 23;
    	
    	PostfixMathCommandI pfi = customFunctionCommands.get(cn);
    	// BinaryFunction and NaryBinaryFunction are called directly with the prepared objects.
    	// Other commands get the arguments on the object stack in lhs, rhs order. The result is
    	// stored according to the heap slot in aux4.
    	if(pfi instanceof BinaryFunction) {
        	BinaryFunction uf = (BinaryFunction) pfi;			
			Object result = uf.eval(val_lhs,val_rhs);
			storeFunctionResult(result, mc.aux4);
    	} else if(pfi instanceof NaryBinaryFunction) {
        	NaryBinaryFunction uf = (NaryBinaryFunction) pfi;			
			Object result = uf.eval(val_lhs,val_rhs);
			storeFunctionResult(result, mc.aux4);    		
    	} else {
    		stack.push(val_lhs);
    		stack.push(val_rhs);
    		pfi.setCurNumberOfParameters(2);
    		pfi.run(stack);
			Object result = stack.pop();
			storeFunctionResult(result, mc.aux4);
    	}

    }


    private void ternaryFunction(short command) throws EvaluationException {
        //get the postfix from the table

        PostfixMathCommandI pfi = null; 
        // Arguments come off in reverse order, since the third was pushed last.
        double val3 = scalarStore.popDouble();
        double val2 = scalarStore.popDouble();
        double val1 = scalarStore.popDouble();
        double result = Double.NaN;
        
        if(command==22) { // if
            // Built-in if: a NaN condition, the only value unequal to itself, gives NaN. A
            // positive condition gives the second argument, and zero or negative gives the third,
            // so if(0, a, b) gives b.
            if(val1!=val1) result = val1;
            else if(val1>0) result = val2;
        	else result = val3;
        } else {
        	// Other three-argument functions: RealNaryFunction and NaryFunction get the reused
        	// arrays, and everything else gets the object stack with arguments in call order.
        	pfi = customFunctionCommands.get(command-23);

        	//get the arguments for the function
        	if(pfi instanceof RealNaryFunction) {
            	triArgs[0] = val1;
            	triArgs[1] = val2;
            	triArgs[2] = val3;
            	result = ((RealNaryFunction)pfi).evaluate(triArgs);
            } else  if(pfi instanceof NaryFunction) {
            	triArgsD[0] = val1;
            	triArgsD[1] = val2;
            	triArgsD[2] = val3;
            	result = ((Double)((NaryFunction)pfi).eval(triArgsD)).doubleValue();
            } else {
            	pfi.setCurNumberOfParameters(3);
            	stack.push(val1);
            	stack.push(val2);
            	stack.push(val3);
            	pfi.run(stack);
	            result = ((Number)stack.pop()).doubleValue();
	        }
        }

        scalarStore.pushDouble(result);

    }

    private void quaternaryFunction(short command) throws EvaluationException {
        //get the postfix from the table

        PostfixMathCommandI pfi = null;  
        // Popped in reverse push order, so val1 is the first argument.
        double val4 = scalarStore.popDouble();
        double val3 = scalarStore.popDouble();
        double val2 = scalarStore.popDouble();
        double val1 = scalarStore.popDouble();
        double result = Double.NaN;
        
        // This is the four-way if: positive selects val2, negative selects val3, and zero selects
        // val4. A NaN condition yields NaN, as in the three-way if.
        if(command==22) {
            // if(statement,onTrue,onFalse,onZero)
        	if(val1!=val1) result = val1;
        	else if(val1>0) result = val2;
        	else if(val1<0) result = val3;
        	else result = val4;
        } else {        
        	pfi = customFunctionCommands.get(command-23);

        	//get the arguments for the function from the stack
        	if(pfi instanceof RealNaryFunction) {
            	quartArgs[0] = val1;
            	quartArgs[1] = val2;
            	quartArgs[2] = val3;
            	quartArgs[3] = val4;
            	result = ((RealNaryFunction)pfi).evaluate(quartArgs);
            } else  if(pfi instanceof NaryFunction) {
            	quartArgsD[0] = val1;
            	quartArgsD[1] = val2;
            	quartArgsD[2] = val3;
            	quartArgsD[3] = val4;
            	result = ((Double)((NaryFunction)pfi).eval(quartArgsD)).doubleValue();
            } else {
            	pfi.setCurNumberOfParameters(4);
            	stack.push(val1);
            	stack.push(val2);
            	stack.push(val3);
            	stack.push(val4);
            	pfi.run(stack);
	            result = ((Number)stack.pop()).doubleValue();
	        }
        }

        scalarStore.pushDouble(result);

    }
    
    private void naryFunction(int commandCode,final int nc) throws EvaluationException {
        //get the postfix from the table

        PostfixMathCommandI pfi = null; 
        double result = Double.NaN;
       
        // Handles five or more arguments and any count reached through evaluate's default branch.
        // A RealNaryFunction receives a new array filled from the end, so args[0] is the first
        // argument. Other commands get the nc values moved to the object stack by popN and run
        // with that parameter count.
        pfi = customFunctionCommands.get(commandCode-23);
        if(pfi instanceof RealNaryFunction) {
        	RealNaryFunction rnf = (RealNaryFunction) pfi;
        	double[] args = new double[nc];
        	for(int i=nc-1;i>=0;i--) {
        		args[i] = scalarStore.popDouble();
        	}
        	result = rnf.evaluate(args);
	        scalarStore.pushDouble(result);
        	return;
        }  

        //get all the values off the stack
        scalarStore.popN(nc,stack);

        //get the arguments for the function
        pfi.setCurNumberOfParameters(nc);
        pfi.run(stack);
        result = ((Number)stack.pop()).doubleValue();

        scalarStore.pushDouble(result);

    }

	@Override
	protected Object getConstantValue(final short index) {
		return scalarStore.getConstant(index);
	}
	
	public MrpVarRef getVarRef(Variable v) throws ParseException{
		// Without a dimension hook the variable must hold a valid, non-null value, and that
		// value's shape is stored as the hook for later compiles. The variable is then registered
		// in its store. The handle records the name, shape, slot and type code used by setVarValue
		// and getVarValue.
		Dimensions dim = (Dimensions) v.getHook(DimensionVisitor.DIM_KEY);
		if (dim == null) {
			Object obj = v.getValue();
			if (!v.hasValidValue() || obj == null)
				throw new ParseException("Cannot get dimension for variable "
						+ v);
			dim = getDimByValue(obj);
			v.setHook(DimensionVisitor.DIM_KEY, dim);
		}
		short dimType = MrpEval.getDimType(dim);
		MObjStore stack =  getStoreByDimType(dimType);

		int index = stack.addVar(v,dim);
		
		return new MrpVarRef(v.getName(),dim,index,dimType);
	}
	
	public MrpVarRef getVarRef(String name) throws ParseException {
		// Without a Jep, only names already registered in the stores can be found, searched in
		// order of scalars, vectors, then matrices. The slot index is the position in that store's
		// list. With a Jep, the variable is looked up there and registered through
		// getVarRef(Variable).
		if(jep==null) {
			// first look in scalar storage
			for(int i=0;i<scalarStore.jepVarIndex.size();i++) {
				if(name.equals(scalarStore.jepVarIndex.get(i).getName())) {
					return new MrpVarRef(name,Dimensions.SCALAR, i,(short) 1);
				}
			}
			// next look in vector storage
			for(int j=0;j<vnStore.jepVarIndex.size();j++) {
				if(name.equals(vnStore.jepVarIndex.get(j).getName())) {
					VecObj buff = vnStore.vars[j];					
					return new MrpVarRef(name,buff.getDimensions(), j, getDimType(buff.getDimensions()));					
				}
			}
			// finally look at matrix storage
			for(int j=0;j<mnnStore.jepVarIndex.size();j++) {
				if(name.equals(mnnStore.jepVarIndex.get(j).getName())) {
					MatObj buff = mnnStore.vars[j];					
					return new MrpVarRef(name,buff.getDimensions(), j, getDimType(buff.getDimensions()));					
				}
			}
			throw new ParseException("No variable with name '"+name+"'");
		}
		Variable var = jep.getVariable(name);
		return getVarRef(var);
	}
	
	public void setVarValue(final MrpVarRef vr,final double val) throws EvaluationException {
		// Scalar setter; the handle must be of type 1.
		if(vr.dimType != 1) 
			throw new EvaluationException("Variable must be of scalar type");
		scalarStore.setVarValue(vr.index,val);
	}
 	
	public void setVarValue(final MrpVarRef vr,final double... vals) throws EvaluationException {
		// One value sets a scalar. Otherwise the number of values must equal the vector length, so
		// a 3-vector handle needs three values. Matrices are set through the double[][] or MatrixI
		// overloads.
		if(vr.dimType == 1 && vals.length==1) 
			scalarStore.setVarValue(vr.index,vals[0]);
		else if(vr.dimType == 5 && vr.dims.getFirstDim()==vals.length) 
			vnStore.setVarValue(vr.index,vals);
		else 
			throw new EvaluationException("Wrong dimensions for values of variable. "
					+ "Expected "+vr.dims+" found "+vals.length);
	}
	
	public void setVarValue(final MrpVarRef vr,final double[][] vals) throws EvaluationException {
		// The row count must equal vals.length and the column count the length of the first row,
		// so a 2x3 handle needs a double[2][3].
		if (vr.dimType == 15
				&& vr.dims.getFirstDim() == vals.length
				&& vr.dims.getLastDim() == vals[0].length)
			mnnStore.setVarValue(vr.index, vals);
		else
			throw new EvaluationException(
					"Wrong dimensions for values of variable. " + "Expected "
							+ vr.dims + " found [" + vals.length + "]["
							+ vals[0].length + "]");
	}
	
	public void setVarValue(MrpVarRef ref, VectorI v) throws EvaluationException {
		// The vector's Dimensions must equal the handle's before the vector store's setter is
		// called; the MatrixI overload below checks the same way.
		if(!ref.dims.equals(v.getDimensions()))
				throw new EvaluationException("Dimensions do not match "+ref.dims+", "+v.getDimensions());
		vnStore.setVarValue(ref.index, v);
	}
	
	public void setVarValue(MrpVarRef ref, MatrixI m) throws EvaluationException {
		if(!ref.dims.equals(m.getDimensions()))
				throw new EvaluationException("Dimensions do not match "+ref.dims+", "+m.getDimensions());
		mnnStore.setVarValue(ref.index, m);
	}

	public MrpRes getVarValue(MrpVarRef ref) {
		// Reads the handle's slot from the store of its type; a handle of type 16 has no store.
		return getStoreByDimType(ref.dimType).getVarValue(ref.index);
	}
	
	public Variable getVariable(final MrpVarRef ref) {
		return getStoreByDimType(ref.dimType).getJepVariable(ref.index);
	}
	
	
	public void updateFromJepVariables() throws EvaluationException  {
		// Pulls current values from the Jep variables into all three stores; updateToJepVariables
		// below pushes store values back out.
		scalarStore.updateFromJepVariables();
		vnStore.updateFromJepVariables();
		mnnStore.updateFromJepVariables();		
	}
	
	public void updateToJepVariables() throws EvaluationException  {
		scalarStore.updateToJepVariables();
		vnStore.updateToJepVariables();
		mnnStore.updateToJepVariables();		
	}
	
	public Object convertResult(final MrpRes res) throws EvaluationException {
		// Copies a result into a new object made by the factory. A scalar becomes a Double, a
		// vector a VectorI and a matrix a MatrixI, and other orders give null.
		Dimensions dim = res.getDimensions();
		switch(dim.order()) {
		case 0:
			return Double.valueOf(res.doubleValue());
		case 1:
			if(mfac==null) 
				throw new EvaluationException("A MatrixFactory must be defined");
			VectorI v = mfac.zeroVec(dim.getFirstDim());
			res.copyToVec(v);
			return v;
		case 2:
			if(mfac==null) 
				throw new EvaluationException("A MatrixFactory must be defined");
			MatrixI m = mfac.zeroMat(dim.getFirstDim(),dim.getLastDim());
			res.copyToMat(m);
			return m;
		}
		return null;		
	}
	
	public MatrixI convertToMatrix(final MrpRes res) throws EvaluationException {
		// Like convertResult, but accepts only matrix results; convertToVector below does the same
		// for vectors.
		Dimensions dim = res.getDimensions();
		if(dim.order()==2) {
			if(mfac==null) 
				throw new EvaluationException("A MatrixFactory must be defined");
			MatrixI m = mfac.zeroMat(dim.getFirstDim(),dim.getLastDim());
			res.copyToMat(m);
			return m;
		}
		throw new EvaluationException("Result cannot be converted to a MatrixI "+res);
	}
	
	public VectorI convertToVector(final MrpRes res) throws EvaluationException {
		Dimensions dim = res.getDimensions();
		if(dim.order()==1) {
			if(mfac==null) 
				throw new EvaluationException("A MatrixFactory must be defined");
			VectorI v = mfac.zeroVec(dim.getFirstDim());
			res.copyToVec(v);
			return v;
		}
		throw new EvaluationException("Result cannot be converted to a VectorI "+res);
	}
	

	public void reset() {
		// Cleans up all three stores and drops every function argument buffer.
		scalarStore.cleanUp();
		vnStore.cleanUp();
		mnnStore.cleanUp();
		matrixArgs.clear();
		vectorArgs.clear();
	}
	
	@Override
	public String toString() {
		StringBuilder bldr = new StringBuilder();
		bldr.append(scalarStore.toString());
		bldr.append(vnStore.toString());
		bldr.append(mnnStore.toString());
		return bldr.toString();
	}
	
	/**
	 * Returns a string representation of a mrp command.
	 * @param mc
	 * @return the string representation
	 */
	public String toString(MrpCommandList.MrpCommand mc) {
		return mc.toString(this);
	}
	

	
	@Override
	public JepComponent getLightWeightInstance() {
		// Returns a copy with no Jep. The copy has no matrix factory unless a later init supplies
		// one.
		return getLightWeightInstance(null);
	}
	


	public MrpEval getLightWeightInstance(Jep jep) {
		// Each store is duplicated against the given Jep and relinked by the private constructor.
		// Fresh zero buffers of the same sizes are created in the same order, so argument codes in
		// command lists compiled by this evaluator select buffers of matching shape in the copy.
		// Factory errors raised while creating them are ignored.
		MScalarStore scalarInst = scalarStore.duplicate(jep);
		VecStore vecInst = vnStore.duplicate(jep);
		MatStore matInst = mnnStore.duplicate(jep);
		MrpEval duplicate = new MrpEval(indexShift,scalarInst,vecInst,matInst);
		
		duplicate.vectorArgs = new ArrayList<VectorI>(vectorArgs.size());
		duplicate.matrixArgs = new ArrayList<MatrixI>(matrixArgs.size());		
		
		super.duplicateCustomFunctions(duplicate,jep);
		
		try {
			for(VectorI v: vectorArgs) {
				VectorI v2 = mfac.zeroVec(v.getNEles());
				duplicate.vectorArgs.add(v2);
			}
			for(MatrixI m: matrixArgs) {
				MatrixI m2 = mfac.zeroMat(m.getDimensions());
				duplicate.matrixArgs.add(m2);
			}
		} catch (EvaluationException e) {}
	
		// init runs only when a Jep is given, and it sets the copy's matrix factory from the Jep
		// components; the source's factory is not carried over.
		if(jep!=null) duplicate.init(jep);
		return duplicate;
	}
	
	@Override
	public void init(Jep jep) {
		// A MatrixFactoryI registered directly as a component is checked last, so it takes
		// precedence over the one from MatrixComponents. When neither exists, the current factory
		// is kept.
		super.init(jep);
		MatrixComponents mc = jep.getAdditionalComponent(MatrixComponents.class);
		if(mc!=null)
			mfac = mc.getMatrixFactory();
		MatrixFactoryI mfact = jep.getAdditionalComponent(MatrixFactoryI.class);
		if(mfact!=null)
			mfac = mfact;
	}
}
