package com.brarovel.extensions.xjep;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.DoNothingVisitor;

public class ExpressionCleaner extends DoNothingVisitor
{
	private static final long serialVersionUID = 330L;
	
	/**
	 * TreeUtils defining the behaviour required for matching.
	 */
	TreeUtils tu;
	
	
	/**
	 * Returns this instance as the light weight instance.
	 */
	public JepComponent getLightWeightInstance() {
		// Hands out this same object rather than a copy, so every user shares its jep, node
		// factory, operator table and tu.
		return this;
	}

	
	
	/** Creates and initialises an cleaner for a particular Jep */
	public ExpressionCleaner(Jep j, TreeUtils tu)
	{
		super(j);
		this.tu = tu;
	}
	
	public void init(Jep j)
	{
		jep = j;
		nf = jep.getNodeFactory();
		ot = jep.getOperatorTable();
		// Replaces any TreeUtils given to the constructor with the one registered on the Jep
		// instance.
		tu = jep.getAdditionalComponent(TreeUtils.class);
	}
	
	public ExpressionCleaner() {
		super();
	}

	/** calls the node's jjtAccept method passing this visitor as a parameter*/
	public Node clean(Node node) throws ParseException
	{
		// A null tree cleans to null.
		if(node==null) return null;
		
		// Other JepExceptions are wrapped, so callers only ever see ParseException.
		try {
			return (Node)node.jjtAccept(this,null);
		} catch (ParseException pe) {
			throw pe;
		} catch (JepException ce) {
			throw new ParseException(ce);
		}
	}
	
	public Node cleanBuildOperatorNode(Operator op, Node lhs, Node rhs) throws ParseException
	{
		// Returns the cleaned form of op(lhs,rhs) when a rule applies, otherwise a plain operator
		// node; never null.
		Node res = cleanOp(op,lhs,rhs);
		if(res==null) res = nf.buildOperatorNode(op,lhs,rhs);
		return res;
	}

	public Node cleanBuildOperatorNode(Operator op, Node node) throws ParseException
	{
		Node res = cleanOp(op,node);
		if(res==null) res = nf.buildOperatorNode(op,node);
		return res;
	}
	
	/**
	 * Clean a node with operator op and specified children
	 * @param node the original node
	 * @param children the children, passed separately for speed
	 * @return the replacement tree, or the original node if no cleaning is possible
	 */
	public Node cleanOp(Node node, Node ...children) throws ParseException
	{
		// Never returns null: falls back to the node itself, whose children are not replaced here.
		Operator op = node.getOperator();
		Node res = cleanOp(op,children);
		if(res==null) {
			res = node;
		}
		return res;
	}

	/** Cleans an operator applied to the given children, returns null if no cleaning is possible */
	public Node cleanOp(Operator op,Node ...children) throws ParseException
	{
		boolean allConst=true;
		int nchild = children.length;
		
		// NaN compares unequal to everything, itself included, so NaN==NaN becomes false and
		// NaN!=NaN becomes true before any folding is tried.
		if(op.equals(ot.getEQ()) && nchild==2 && tu.isNaN(children[0]) && tu.isNaN(children[1]))
			return nf.buildConstantNode(tu.getFalse());
		if(op.equals(ot.getNE()) && nchild==2 && tu.isNaN(children[0]) && tu.isNaN(children[1]))
			return nf.buildConstantNode(tu.getTrue());
			
		for(Node child : children) {
			if(!tu.isConstant(child)) allConst=false;
		}
		
		// Operators whose function is a DirtyFunction are never folded, even when every operand is
		// constant.
		if(allConst && !(op.getPFMC() instanceof DirtyFunction))
			return nf.buildConstantNode(op,children);
		
		if(nchild==1) {
			// A self-inverse unary operator applied twice cancels, so op(op(x)) becomes x.
			if(tu.isUnaryOperator(children[0]) && op==children[0].getOperator() 
					&& op.isSelfInverse())
				return children[0].jjtGetChild(0);
			
			if(ot.getUMinus().equals(op))
				return cleanUMinus(children[0]);
			// nothing to do for unary +
			if(ot.getUPlus().equals(op))
				return children[0];
		} else if(nchild==2) {
			Node res=null;
			if(ot.getAdd()==op)
				res=cleanAdd(children[0],children[1]);
			if(ot.getSubtract()==op)
				res=cleanSubtract(children[0],children[1]);
			if(ot.getMultiply()==op)
				res=cleanMultiply(children[0],children[1]);
			if(ot.getDivide()==op)
				res=cleanDivide(children[0],children[1]);
			if(ot.getPower()==op)
				res=cleanPower(children[0],children[1]);
			
			// A rewritten operator node is cleaned once more at its root so the new shape can
			// simplify further; its subtrees are not revisited.
			if(res!=null) {
				if(tu.isConstant(res)) return res;
				if(tu.isOperator(res)) {
					Node cleaned = cleanOp(res, TreeUtils.getChildrenAsArray(res));
					return cleaned;
				}
				return res;
			}
			res = cleanTriple(op,children[0],children[1]);
			if(res!=null) {
				if(tu.isConstant(res)) return res;
				if(tu.isOperator(res)) {
					Node cleaned = cleanOp(res, TreeUtils.getChildrenAsArray(res));
					return cleaned;
				}
				return res;
			}
		} else if(op.isBinary() && op.isAssociative() && op.getPFMC() instanceof NaryBinaryFunction) {
			// Multiple children for a binary operator that can be expressed by
			// using the operator pairwise
			Node pair[] = new Node[2];
			// first clean the left binary
			Node res = children[0];
			// With more than two children the operands are folded left pairwise, so a+b+c+d is
			// built as ((a+b)+c)+d with each pair cleaned on the way. visit rejects zero children
			// for such operators, so on that path children[0] exists.
			for(int k=1;k<nchild;++k) {
				pair[0]=res;
				pair[1] = children[k];
				res = cleanOp(op,pair);
				if(res==null) res=nf.buildOperatorNode(op,pair);
			}
				
			
			return res;
		}
		
		// null means no rule applied; callers keep or build the original node.
		return null;
	}	
	
	/**
	 * Cleans nodes with a triple of terminal nodes with an operator as root
	 * @param op the operator
	 * @param lhs LHS of binary function
	 * @param rhs RHS of binary function
	 * @return the simplified node, or null if no change was made 
	 * @throws ParseException
	 */
	public Node cleanTriple(Operator op,Node lhs,Node rhs) throws ParseException
	{
		Node newnode;
		Operator rootOp;
		// A composite operator is matched through its root operator, so rules written for the root
		// also cover it.
		if(op.isComposite()) rootOp = op.getRootOp();
		else rootOp=op;

		// For a commutative op a constant is moved to the left, x*2 becoming 2*x; the later rules
		// look for constants there. The swap cannot repeat, since afterwards only the left side is
		// constant.
		if(op.isCommutative() && tu.isConstant(rhs)) {
			return cleanBuildOperatorNode(op,rhs,lhs);
		}
		
		if(tu.isConstant(lhs) && tu.isBinaryOperator(rhs)) {
			Node rhsChild1 = rhs.jjtGetChild(0);
			Node rhsChild2 = rhs.jjtGetChild(1);
			Operator rhsOp = ((ASTFunNode)rhs).getOperator();
			Operator rhsRoot;
			if(rhsOp.isComposite()) rhsRoot = rhsOp.getRootOp();
			else rhsRoot = rhsOp;

			// Constant on the left of rhs: 2*(3*x) becomes (2*3)*x, folded to 6*x, and by
			// distributivity 2*(3+x) becomes 6+2*x.
			if(tu.isConstant(rhsChild1)) {
				// The same operator keeps the root; a different one sharing that root uses the
				// root's binary inverse.
				Operator op2 = (op==rhsOp ? rootOp : rootOp.getBinaryInverseOp());

				// check for operator of this type
				if(rootOp==rhsRoot && rootOp.isAssociative()) {
					// try to simplify
					newnode = cleanBuildOperatorNode(op2,
										nf.buildConstantNode(op, lhs,rhsChild1),
										rhsChild2);
					return newnode;
				}

				// check distributivity
				if(op.isDistributiveOver(rhsRoot)) {
					// distribute
					newnode = cleanBuildOperatorNode(rhsOp, // move out the rhs operator
							nf.buildConstantNode(op,lhs,rhsChild1),
							cleanBuildOperatorNode(op,lhs,rhsChild2));
					return newnode;
				}
			}

			// exactly the same with rhsChild1 and rhsChild2 interchanged
			if(tu.isConstant(rhsChild2)) {
				// The root must also be commutative here because the constant moves past
				// rhsChild1: 2*(x*3) becomes (2*3)*x.
				Operator op2 = (op==rhsOp ? rootOp : rootOp.getBinaryInverseOp());

				// check for operator of this type
				if(rootOp==rhsRoot && rootOp.isCommutative() && rootOp.isAssociative()) {
					newnode = cleanBuildOperatorNode(op,
							nf.buildConstantNode(op2,lhs,rhsChild2),
							rhsChild1);
					return newnode;
				}

				// check distributivity
				if(op.isDistributiveOver(rhsRoot)) {
					newnode = cleanBuildOperatorNode(rhsOp,
							cleanBuildOperatorNode(op,lhs,rhsChild1),
							nf.buildConstantNode(op,lhs,rhsChild2));
					return newnode;
				}
			}
		}

		// Reached only for a non-commutative op, because the commutative case with a constant
		// right side has already returned at the swap above.
		if(tu.isBinaryOperator(lhs) && tu.isConstant(rhs)) {
			Node lhsChild1 = lhs.jjtGetChild(0);
			Node lhsChild2 = lhs.jjtGetChild(1);
			Operator lhsOp = lhs.getOperator();
			Operator lhsRoot;
			if(lhsOp.isComposite()) lhsRoot = lhsOp.getRootOp();
			else lhsRoot = lhsOp;

			if(tu.isConstant(lhsChild1)) {
				// check for operator of this type
				if(rootOp==lhsRoot && rootOp.isAssociative() && rootOp.isCommutative()) {
					newnode = cleanBuildOperatorNode(lhsOp,
							nf.buildConstantNode(op, lhsChild1,rhs),
							lhsChild2);
					return newnode;
				}

				// check distributivity
				if(op.isDistributiveOver(lhsRoot)) {
					newnode = cleanBuildOperatorNode(lhsOp,
							nf.buildConstantNode(op, lhsChild1,rhs),
							cleanBuildOperatorNode(op,lhsChild2,rhs));
					return newnode;
				}
			}


			// exactly the same with lhsChild1 and lhsChild2 interchanged
			if(tu.isConstant(lhsChild2)) {
				// check for operator of this type
				if(rootOp==lhsRoot && rootOp.isAssociative()) {
					Operator op2 = (op==lhsOp ? rootOp : rootOp.getBinaryInverseOp());
					newnode = cleanBuildOperatorNode(lhsOp,
							lhsChild1,
							nf.buildConstantNode(op2, lhsChild2,rhs));
					return newnode;
				}

				// check distributivity
				if(op.isDistributiveOver(lhsRoot)) {
					newnode = cleanBuildOperatorNode(lhsOp,
							cleanBuildOperatorNode(op,lhsChild1,rhs),
							nf.buildConstantNode(op, lhsChild2,rhs));
					return newnode;
				}
			}
		}
		
		// Check for left or right operator associativity
		if(tu.isBinaryOperator(rhs) && rhs.getOperator().equals(op) && op.isAssociative() 
				&& op.isLeftBinding()) {
			// An associative left-binding operator regroups a op (b op c) into (a op b) op c,
			// cleaning the inner pair first.
			Node rhsChild1 = rhs.jjtGetChild(0);
			Node rhsChild2 = rhs.jjtGetChild(1);
			// move brackets to left
			newnode = cleanBuildOperatorNode(op,
					cleanBuildOperatorNode(op,lhs,rhsChild1),
					rhsChild2);
			return newnode;
		}
		
		if(tu.isBinaryOperator(lhs) && lhs.getOperator().equals(op) && op.isAssociative()
				&& op.isRightBinding()) {
			// Right-binding counterpart: (a op b) op c becomes a op (b op c).
			Node lhsChild1 = lhs.jjtGetChild(0);
			Node lhsChild2 = lhs.jjtGetChild(1);
			
			// move brackets to right
			newnode = cleanBuildOperatorNode(op,
					lhsChild1,
					cleanBuildOperatorNode(op,lhsChild2,rhs));
			return newnode;
		}
		
		if(tu.isBinaryOperator(lhs) && lhs.getOperator().equals(op) && op.isAssociative()
				&& op.isCommutative() && op.isLeftBinding() && tu.isConstant(rhs)) {
			Node lhsChild1 = lhs.jjtGetChild(0);
			Node lhsChild2 = lhs.jjtGetChild(1);
			
			// try simplification with constant - 
			// This could be slightly better - instead of just swapping the constant
			// terminal down, could try simplify in the right hand branch as is done
			// above.
			newnode = cleanBuildOperatorNode(op,
					cleanBuildOperatorNode(op,rhs,lhsChild1),
					lhsChild2);
			return newnode;
		}
		
		// swap variables to get down to get var + var - 
		// in cases like x + -x or 1*x^-1
		if(tu.isBinaryOperator(lhs) && op.isCommutative()) {
			Operator lhsop = lhs.getOperator();
			// (a inv b) op c becomes (a op c) inv b, where inv is op's binary inverse with op as
			// its root, so a and c meet in one pair.
			if(lhsop== op.getBinaryInverseOp() && op==lhsop.getRootOp()) {
				Node lhsChild1 = lhs.jjtGetChild(0);
				Node lhsChild2 = lhs.jjtGetChild(1);
				newnode= cleanBuildOperatorNode(lhsop,
						cleanBuildOperatorNode(op,lhsChild1,rhs),
						lhsChild2);
				return newnode;
			}
		}
		return null;
	}

	/**
	 * Clean an addition
	 * @param lhs left hand child
	 * @param rhs right hand child
	 * @return the simplified node, or null if no change was made
	 * @throws ParseException
	 */
	public Node cleanAdd(Node lhs, Node rhs) throws ParseException
	{
		Node child1 = lhs;
		Node child2 = rhs;
		Node newnode;
		
		// Where the number type has no NaN or infinity, these cases throw ParseException instead
		// of producing a value.
		if(tu.isInfinity(child1)) {
			// inf + -inf => NaN
			if(tu.isInfinity(child2) && tu.isNegative(child1) != tu.isNegative(child2)) {
				if(tu.hasNaN()) {
					return nf.buildConstantNode(tu.getNAN());
				}
				throw new ParseException("Attempt to clean expression with NaN value.");
			}
			// inf + val = inf
			if(tu.hasInfinity()) {
				return nf.buildConstantNode(child1.getValue());
			}
			throw new ParseException("Attempt to clean expression with Infinite value.");
		}
		
		if(tu.isInfinity(child2)) {
			// val + inf = inf	
			if(tu.hasInfinity()) {
				return nf.buildConstantNode(child2.getValue());
			}
			throw new ParseException("Attempt to clean expression with Infinite value.");
		}
		
		// Zero tests come before the sign tests, so 0 + -3 returns -3 rather than a subtraction.
		if(tu.isZero(child1)) /* 0+x = x */ return child2;
		if(tu.isZero(child2)) /* x+0 = x */ return child1;
		// -3 + x becomes x - 3: the folded unary minus turns the negative constant positive.
		// cleanOp cleans the result again.
		if(tu.isNegative(child1)) { 
			// Change order if LHS negative
			// first remove minus sign and switch to -
			newnode = nf.buildOperatorNode(ot.getSubtract(),
					child2,
					nf.buildConstantNode(ot.getUMinus(),child1));
			return newnode;
		}
		if(tu.isNegative(child2)){
			// first remove minus sign and switch to -
			newnode = nf.buildOperatorNode(ot.getSubtract(),
					child1,
					nf.buildConstantNode(ot.getUMinus(),child2));
			return newnode;
		}
		return null;
	}

	/**
	 * Clean a subtraction
	 * @param lhs left hand child
	 * @param rhs right hand child
	 * @return the simplified node, or null if no change was made
	 * @throws ParseException
	 */
	public Node cleanSubtract(Node lhs, Node rhs) throws ParseException
	{
		Node child1 = lhs;
		Node child2 = rhs;
		Node newnode;
		
		
		if(tu.isInfinity(child1)) {
			// inf - inf => NaN
			if(tu.isInfinity(child2) && tu.isNegative(child1) == tu.isNegative(child2)) {
				if(tu.hasNaN()) {
					return nf.buildConstantNode(tu.getNAN());
				}
				throw new ParseException("Attempt to clean expression with NaN value.");
			}
			// inf - val = inf
			return nf.buildConstantNode(child1.getValue());
		}
		
		if(tu.isInfinity(child2)) {
			if(tu.isPositive(child2)) {
				// val - inf = -inf
				if(tu.hasInfinity()) {
					return nf.buildConstantNode(tu.getNegativeInfinity());
				}
				throw new ParseException("Attempt to clean expression with Infinite value.");
			} else if(tu.isNegative(child2)) {
				// val - -inf = inf
				if(tu.hasInfinity()) {
					return nf.buildConstantNode(tu.getPositiveInfinity());
				}
				throw new ParseException("Attempt to clean expression with Infinite value.");
			}
			// val - NaN = Nan (NaN propagates)
			return nf.buildConstantNode(child2.getValue());
		}
		
		
		if(tu.isZero(child2)) /* x-0 = x */ return child1;
		// Goes through cleanBuildOperatorNode so the new unary minus is cleaned in turn, e.g.
		// 0-(a+b) becoming (-a)-b.
		if(tu.isZero(child1)) { // 0-x = -x
			newnode = cleanBuildOperatorNode(ot.getUMinus(),
					child2);
			return newnode;
		}
		if(tu.isNegative(child2)) {
			newnode = cleanBuildOperatorNode(ot.getAdd(),  // first remove minus sign and switch to +
					child1,
					nf.buildConstantNode(ot.getUMinus(),child2));
			return newnode;
		}
		// x - (-y) becomes x + y.
		if(child2.getOperator()==ot.getUMinus()) {
			newnode = cleanBuildOperatorNode(ot.getAdd(),  // first remove minus sign and switch to +
					child1,
					child2.jjtGetChild(0));
			return newnode;
		}
		return null;
	}
	
	/**
	 * Clean a multiplication
	 * @param child1 left hand child
	 * @param child2 right hand child
	 * @return the simplified node, or null if no change was made
	 * @throws ParseException
	 */
	public Node cleanMultiply(Node child1, Node child2 ) throws ParseException
	{
		// Zero times any non-infinite operand is zero even when the other side is not constant, so
		// 0*x drops x.
		if(tu.isZero(child1)) {
			if(tu.isInfinity(child2))  {
				if(tu.hasNaN()) {
					return nf.buildConstantNode(tu.getNAN());
				}
				throw new ParseException("Attempt to clean expression with NaN value.");
			}
			return nf.buildConstantNode(tu.getZero());
		}
		if(tu.isZero(child2)) {
			if(tu.isInfinity(child1)) {
				if(tu.hasNaN()) {
					return nf.buildConstantNode(tu.getNAN());
				}
				throw new ParseException("Attempt to clean expression with NaN value.");
			}
			return nf.buildConstantNode(tu.getZero());
		}
		/* inf*inf=inf */
		if(tu.isInfinity(child1)){
			if(tu.hasInfinity()) {
				return nf.buildConstantNode(tu.getPositiveInfinity());
			}
			throw new ParseException("Attempt to clean expression with Infinite value.");
		}
		if(tu.isInfinity(child2)){
			if(tu.hasInfinity()) {
				return nf.buildConstantNode(tu.getPositiveInfinity());
			}
			throw new ParseException("Attempt to clean expression with Infinite value.");
		}
		if(tu.isOne(child1)) return child2;    /* 1*x = x */
		if(tu.isOne(child2)) return child1;    /* x*1 = x */
		
		if(tu.isMinusOne(child1)) {
			/* -1*x = -x */
			Node newnode = nf.buildOperatorNode(ot.getUMinus(), child2);
			return newnode;
		}
		if(tu.isMinusOne(child2)){
			/* x*-1 = -x */
			Node newnode = nf.buildOperatorNode(ot.getUMinus(), child1);
			return newnode;
		}
		
		// 2 * -(x) becomes (-2)*x, with the minus folded into the constant.
		if(tu.isConstant(child1) && ot.getUMinus()==child2.getOperator()) {
			// move minus sign out
			Node rhsChild = child2.jjtGetChild(0);
			Node newnode = cleanBuildOperatorNode(ot.getMultiply(),
					nf.buildConstantNode(ot.getUMinus(),child1),
					rhsChild);
			return newnode;
		}

		return null;
	}


	/**
	 * Clean a division
	 * @param lhs left hand child
	 * @param rhs right hand child
	 * @return the simplified node, or null if no change was made
	 * @throws ParseException
	 */
	public Node cleanDivide(Node lhs, Node rhs) throws ParseException
	{
		Node child1 = lhs;
		Node child2 = rhs;

		/* x/0 => inf, 0/0 is an error */
		if(tu.isZero(child2)) {
			if(tu.isZero(child1)) {
				throw new ParseException("Attempt to clean 0^0.");
			}
			if(tu.hasInfinity()) {
				return nf.buildConstantNode(tu.getPositiveInfinity());
			}
			throw new ParseException("Attempt to clean expression with Infinite value.");
		}
		// 0/x returns the same zero node, even when x is not constant.
		if(tu.isZero(child1)) {
			return child1;
		}
		if(tu.isOne(child2)) {
			return child1;
		}

		if(tu.isInfinity(child1)) {
			if(tu.hasInfinity()) {
				return nf.buildConstantNode(tu.getPositiveInfinity());
			}
			throw new ParseException("Attempt to clean expression with Infinite value.");
		}
		// Any finite value over infinity becomes zero.
		if(tu.isInfinity(child2)) {
			return nf.buildConstantNode(tu.getZero());
		}

		//              a/(-b) = (-a)/b
		if(tu.isConstant(child1) && ot.getUMinus()==child2.getOperator()) {
			// move minus sign out
			Node rhsChild = child2.jjtGetChild(0);
			Node newnode = cleanBuildOperatorNode(ot.getDivide(),
					nf.buildConstantNode(ot.getUMinus(),child1),
					rhsChild);
			return newnode;
		}
		
		return null;
	}

	/**
	 * Clean a power operation
	 * @param lhs left hand child
	 * @param rhs right hand child
	 * @return the simplified node, or null if no change was made
	 * @throws ParseException
	 */
	public Node cleanPower(Node lhs,Node rhs) throws ParseException
	{
		Node child1 = lhs;
		Node child2 = rhs;
		

		// Base zero is checked first, so 0^0 throws before x^0 = 1 can apply.
		if(tu.isZero(child1)) {
			if(tu.isZero(child2)) {
				throw new ParseException("Attempt to clean 0^0.");
			}
			return nf.buildConstantNode(tu.getZero());
		}
		if(tu.isZero(child2)) {
			return nf.buildConstantNode(tu.getOne());
		}
		if(tu.isOne(child1)) {
			return nf.buildConstantNode(tu.getOne());
		}
		if(tu.isOne(child2)) {
			return child1;
		}

		// Only constant exponents are merged: (x^2)^3 becomes x^(2*3), folded to x^6.
		if(tu.isConstant(child2) && child1.getOperator()==ot.getPower() && tu.isConstant(child1.jjtGetChild(1))) {
			// (a ^ b) ^ c => a ^ (b * c)
			return nf.buildOperatorNode(ot.getPower(),
					child1.jjtGetChild(0),
					nf.buildConstantNode(ot.getMultiply(),child1.jjtGetChild(1),child2));
		} 

		return null;
	}

	/**
	 * Clean a unary minus
	 * @param child the operand of the unary minus
	 * @return the simplified node, or null if no change was made
	 * @throws ParseException
	 */
	public Node cleanUMinus(Node child) throws ParseException
	{
		Node newnode;
		
		if(tu.isConstant(child)) {
			Node res = nf.buildConstantNode(ot.getUMinus(),child);
			return res;
		} 
		if(tu.isOperator(child)) {
			// Each case below pushes the minus one level down: -(a+b) to (-a)-b, -(a-b) to b-a,
			// -(2*x) to (-2)*x, -(2/x) to (-2)/x.
			Operator op = child.getOperator();

			// push through +
			if(op.equals(ot.getAdd())) {
				// (-(a+b)) = (-a-b)
				newnode = cleanBuildOperatorNode(ot.getSubtract(),
						cleanBuildOperatorNode(ot.getUMinus(), child.jjtGetChild(0)),
						child.jjtGetChild(1));
				return newnode;
			}
			// push through -
			if(op.equals(ot.getSubtract())) {
				// (-(a-b)) = (b-a)
				newnode = cleanBuildOperatorNode(ot.getSubtract(),
						child.jjtGetChild(1), child.jjtGetChild(0));
				return newnode;
			}
			// push through *
			if(op.equals(ot.getMultiply())) {
				if(tu.isConstant(child.jjtGetChild(0))) {
					// move into child
					newnode = cleanBuildOperatorNode(ot.getMultiply(),
							nf.buildConstantNode(ot.getUMinus(),child.jjtGetChild(0)),
							child.jjtGetChild(1));
					return newnode;
				}
				if(op.isCommutative() && tu.isConstant(child.jjtGetChild(1))) {
					// move into child
					newnode = cleanBuildOperatorNode(ot.getMultiply(),
							nf.buildConstantNode(ot.getUMinus(), child.jjtGetChild(1)),
							child.jjtGetChild(0));
					return newnode;
				}
				// No constant factor at the top, so look further down the left chain of products;
				// null leaves the minus in place.
				Node neg = negateConstant(child);
				return neg;
			}
			// push through /
			if(op.equals(ot.getDivide()) ) {
				if(tu.isConstant(child.jjtGetChild(0))) {
					// move into child
					newnode = cleanBuildOperatorNode(ot.getDivide(),
							nf.buildConstantNode(ot.getUMinus(), child.jjtGetChild(0)),
							child.jjtGetChild(1));
					return newnode;
				}
			}

		}
		return null;
	}

	// returns null if not changed
	private Node negateConstant(Node child) throws ParseException {
		// Negates the leftmost factor of a chain of products when it is constant: ((2*x)*y)*z
		// becomes (((-2)*x)*y)*z. Returns null when that factor is not constant.
		if(tu.isConstant(child)) { 
			return nf.buildConstantNode(ot.getUMinus(), child);
		} 
		Operator op = child.getOperator();
		if(ot.getMultiply().equals(op)) {
			Node lhs = negateConstant(child.jjtGetChild(0));
			if(lhs!=null) {
				return nf.buildOperatorNode(ot.getMultiply(),
						lhs,
						child.jjtGetChild(1));
			}
		}
		return null;
	}

	
	/* --------------------------Methods for processing each type of node----------------------------*/

	/**
	 * Simplify the children of an operator node and simplify.
	 * @param node the operator node to simplify
	 * @param data optional data element
	 * @return the simplified node 
	 * @throws ParseException
	 */
	public Object visit(ASTOpNode node, Object data) throws ParseException
	{
		int nchild = node.jjtGetNumChildren();
		// check number of children
		Operator op = node.getOperator();
		// Binary associative operators may carry any positive number of children, in n-ary form.
		if(op.isBinary() && op.isAssociative()) {
			if(nchild==0)
				throw new ParseException("Wrong number of children for "+
							nchild + " for operator " + op.getName());
		} else if((op.isBinary() && nchild!=2) || (op.isUnary() && nchild!=1)) {
			// binary expects 2, unary expects 1, unless the function accepts the count
			if(!op.getPFMC().checkNumberOfParameters(nchild))
				throw new ParseException("Wrong number of children for "+
						nchild + " for operator " + op.getName());
		}
		
		Node children[];
		try {
			children = visitChildren(node,data);
		} catch (ParseException pe) {
			throw pe;
		} catch (JepException ce) {
			throw new ParseException(ce);
		}
		
		// Cleaned children are stored back first, so when no rule applies the returned node holds
		// them.
		TreeUtils.setChildrenIfNeeded(node, children);
		Node res = cleanOp(node, children);
		if(res==null) throw new ParseException("null res from clean op");
		return res;
	}

	/**
	 * Simplify the children of a function node and simplify.
	 * @param node the function node to simplify
	 * @param data optional data element
	 * @return the simplified node 
	 * @throws ParseException
	 */
	public Object visit(ASTFunNode node, Object data) throws ParseException
	{
		int nchild = node.jjtGetNumChildren();

		Node children[];
		try {
			children = visitChildren(node,data);
		} catch (ParseException pe) {
			throw pe;
		} catch (JepException ce) {
			throw new ParseException(ce);
		}
		
		// Dirty functions keep their node; only the arguments are cleaned.
		if(node.getPFMC() instanceof DirtyFunction) {
			return TreeUtils.setChildrenIfNeeded(node, children);
		}
		
		boolean allConst=true;
		for(int i=0;i<nchild;++i) {
			if(!tu.isConstant(children[i])) allConst=false;
			// Any NaN argument turns the whole call into NaN before folding is tried; without NaN
			// support this throws.
			if(tu.isNaN(children[i])) {
				if(tu.hasNaN()) {
					return nf.buildConstantNode(tu.getNAN());
				}
				throw new ParseException("Attempt to clean expression with Infinite value.");
			}
		}
		
		
		if(allConst) {// try to evaluate if all children are constants
			// All arguments constant: the function is evaluated now and its value replaces the
			// call.
			return nf.buildConstantNode(node.getPFMC(), children);
		}
		return TreeUtils.setChildrenIfNeeded(node, children);
	}
}
