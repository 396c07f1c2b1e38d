/*
 * Exercises the matrix-aware differentiating parser on several fronts: symbolic derivatives of
 * cross and dot products, boolean evaluation, and a long chain of definitions that is compiled to
 * and run by the fast matrix evaluator. It also covers a complex-number setup and the dimension
 * visitor. Most tests use the fixture from setUp: a fresh MDJep over double matrices with the
 * standard diff rules, the constants true and false, and an MrpEval bound to that parser and its
 * matrix factory. The nested RewriteVectors rule, used only by testDot, turns a dot or cross
 * product that has a zero-vector operand into a zero scalar or a list of three zeros.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpRes;
import com.brarovel.extensions.fastmatrix.MrpVarRef;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexNumberFactory;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixFactory;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixField;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrixdiff.MDJep;
import com.brarovel.extensions.rewrite.RewriteRuleI;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MDJepTest {
	
	/**
	 * Output is printed unless the environment variable DO_NOT_PRINT_TESTS is set, whatever its
	 * value.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null?true:false;
	MDJep djep;
	MrpEval rpe;
	
	@BeforeEach
	public void setUp() throws Exception {
		djep = new MDJep(new DoubleMatrixComponents(true, false));
		djep.addStandardDiffRules();
		// Components are reinitialized after the diff rules are added and before the evaluator
		// below is built from this parser.
		djep.reinitializeComponents();
		rpe = new MrpEval(djep,djep.getMatrixFactory());
		djep.addConstant("true", Boolean.TRUE);
		djep.addConstant("false", Boolean.FALSE);
	}

	@Test
	public void testCross() throws ParseException {
		Node expr = djep.parse("x^^y");
		Node diff = djep.differentiate(expr,"x");
		// Product rule: d(x^^y)/dx is dx/dx^^y + x^^dy/dx, with dy/dx equal to 0. The result is
		// left unsimplified, so the ones and zeros stay visible.
		Assertions.assertEquals("1.0^^y+x^^0.0",djep.toString(diff));
	}


	@Test
	public void testDot() throws ParseException, EvaluationException {
		RewriteVisitor p = new RewriteVisitor();
		// The rule compares constants against a three-element zero vector, so it matches the zero
		// derivative of the constant vector [1,1,1].
		p.add(new RewriteVectors(djep.getMatrixFactory().zeroVec(3), djep.getMfield()));
		p.init(djep);
		String s = "[x,x^2,x^3].[1,1,1]";
		Node expr = djep.parse(s);
		// Differentiating gives [1,2x,3x^2].[1,1,1] plus [x,x^2,x^3] dotted with the zero vector.
		// Cleaning simplifies the parts, and the rewrite then removes the zero term, leaving the
		// single dot product that is asserted.
		Node dres = djep.differentiate(expr,"x");
		if(PRINT_RESULTS) djep.println(dres);
		dres = djep.clean(dres);
		if(PRINT_RESULTS) djep.println(dres);
		Node pnode = p.rewrite(dres, true);
		String pstr = djep.toString(pnode);
		if(PRINT_RESULTS) System.out.println(pstr);
		Assertions.assertEquals("[1.0,2.0*x,3.0*x^2.0].[1.0, 1.0, 1.0]", pstr);
	}


	@Test
	public void testLogical() throws ParseException, EvaluationException {
		Node expr = djep.parse("(1<2)&&(2<3)");
		Object res = djep.evaluate(expr);
		Assertions.assertTrue((boolean) res);
		expr = djep.parse("true==true");
		Assertions.assertTrue((boolean) djep.evaluate(expr));
		expr = djep.parse("true!=false");
		Assertions.assertTrue((boolean) djep.evaluate(expr));
		expr = djep.parse("true==false");
		Assertions.assertFalse((boolean) djep.evaluate(expr));
		expr = djep.parse("true!=true");
		Assertions.assertFalse((boolean) djep.evaluate(expr));
	}

	@Test
	public void testFocalSurface() throws JepException  {
		djep.reinitializeComponents();
		String exprs =  "S + 1/k1 N;"
				+"    k1 = H + sign sqrt( H^2 - K );"
				+"    K = ( l n - m^2 ) / ( E G - F^2 );"
				+"    H = ( G l + E n - 2 F m ) / ( 2 E G - 2 F^2 );"
				+ "    l = Sxx . N;"
				+ "    m = Sxy . N;"
				+ "    n = Syy . N;"
				+ "    N = Sx ^^ Sy;"
				+ "    E = Sx . Sx;"
				+ "    F = Sx . Sy;"
				+ "    G = Sy . Sy;"
				+ "    Sxx = diff(Sx,x);"
				+ "    Sxy = diff(Sx,y);"
				+ "    Syy = diff(Sy,y);"
				+ "    Sx = diff(S,x);"	
				+ "    Sy = diff(S,y);"
				+ "    S = [x,y,(A x^2 + B y^2)/2 + (a x^3 + 3 b x^2 y + 3 c x y^2 + d y^3)/6]"
				+ ";";
		djep.addVariable("A",1.0);
		djep.addVariable("B",-1.0);		
		djep.addVariable("a",0.5);
		djep.addVariable("b",-0.5);
		djep.addVariable("c",0.1);
		djep.addVariable("d",3.0);
		Node node= null;

		djep.initMultiParse(exprs);
		List<Node> nodes = new ArrayList<Node>();
		List<MrpCommandList> cmdLists = new ArrayList<MrpCommandList>();
		List<Node> cndList = new ArrayList<Node>();
		// Statements separated by ';' come back one per call, in source order, until null.
		while((node = djep.continueParsing()) != null) {
			nodes.add(node);
		}
		// Reversing puts S first and the top expression last, so each variable is defined before
		// any later statement reads it.
		Collections.reverse(nodes);

		for(Node n : nodes) {
			if(PRINT_RESULTS) System.out.println(djep.toString(n));
			Node dres = djep.preprocess(n);
			dres = djep.clean(dres);
			if(PRINT_RESULTS) djep.println(dres);
			// The cleaned tree is kept before partial derivatives are replaced, for the plain Jep
			// evaluation at the end.
			cndList.add(dres);

			dres = djep.replacePartialDerivativeByExpressions(dres);
			@SuppressWarnings("unused")
			Dimensions dims = djep.calcDims(dres);
			if(PRINT_RESULTS) djep.println(dres);

			// Compiled lists keep the reversed order, so running them in sequence assigns each
			// intermediate value before it is used.
			cmdLists.add(rpe.compile(dres));
		}

		MrpVarRef xref = rpe.getVarRef("x");
		MrpVarRef yref = rpe.getVarRef("y");

		MrpRes res = null;
		double[] da = null;
		// Sweeps an 11 by 11 grid. After the loops, res and da hold the result of the last
		// statement at x=5, y=5.
		for(int x=-5;x<=5;++x) {
			for(int y=-5;y<=5;++y) {
				Iterator<Node> niter = nodes.iterator();
				rpe.setVarValue(xref, x);
				rpe.setVarValue(yref, y);
				res = null;
				for(MrpCommandList rcl : cmdLists) {
					res = rpe.evaluate(rcl);
					// The node iterator advances in step with cmdLists. It prints each statement's
					// first child with its value, only at the first grid point.
					if(x==-5 && y == -5 && PRINT_RESULTS) System.out.println(niter.next().jjtGetChild(0).toString() + "\t" + res);
				}
				// Only the final command list's result, the expression S + 1/k1 N, is converted
				// and checked.
				da = res.toArrayVec();
				if(PRINT_RESULTS) System.out.format("x=%d, y=%d res=(%6.3f,%6.3f,%6.3f)%n", x, y, da[0],da[1],da[2]);
				
			}
		}
		
		double[] comp = new double[] {5.0,-51.509871595041936,49.88222741779856};
		Assertions.assertArrayEquals(comp, da, 1.e-9);

		// Pushes the evaluator's variable values, including x=5 and y=5, back into the parser so
		// the tree evaluation below works from the same inputs.
		rpe.updateToJepVariables();
		Object jres = null; 
		for(Node n : cndList) {
			jres = djep.evaluate(n);
		}
		VectorI jresV = (VectorI) jres;
		Object[] jresA = jresV.toArray(new Object[3]);
		Object[] compO = new Object[] {5.0,-51.509871595041936,49.88222741779856};
		// Plain object equality, so the tree evaluation must give exactly the same doubles as the
		// compiled path.
		Assertions.assertArrayEquals(compO, jresA);
	}
	
	@Test 
	public void testComplex() throws JepException {
		ComplexNumberFactory cf = new ComplexNumberFactory();
		ComplexMatrixFactory cmf = new ComplexMatrixFactory();
		ComplexMatrixField cmfield;
		cmfield = new ComplexMatrixField(cmf);
		MatrixFieldCollection mfc = new MatrixFieldCollection();
		mfc.addField(cmfield);
		mfc.addField(new BooleanField());
		// Matrix components over complex numbers, with a boolean field added alongside the complex
		// matrix field.
		MatrixComponents jc = new MatrixComponents(cmf, mfc);
		MDJep jep = new MDJep(cf,jc); 
		jep.addVariable("i", new Complex(0,1));
		// i*i must evaluate to the complex value -1+0i.
		Object res = jep.evaluate(jep.parse("i * i"));
		Assertions.assertEquals(new Complex(-1,0), res); 
	}
	
	@Test
	public void testDDimVisitor() throws JepException {
		// Uses its own parser with default components, not the fixture.
		MDJep djep = new MDJep();
		DimensionVisitor dv = djep.getDimensionVisitor();
		djep.addStandardDiffRules();
		Node n = djep.parse("U=[x,x^2,x^3]");
		Dimensions dim;
		// Visiting an assignment yields the dimension of its right side, a three-element vector.
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.THREE,dim);
		n = djep.parse("U.U");
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.SCALAR,dim);
		n = djep.parse("U+U");
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.THREE,dim);
		
		n = djep.parse("V=[x,x^2,x^3]");
		// V is assigned through preprocess instead of the visitor, and V.V must still come out
		// scalar.
		n = djep.preprocess(n);		
		n = djep.parse("V.V");
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.SCALAR,dim);
		
		n = djep.parse("U+U");
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.THREE,dim);
		
		// The derivative of a three-vector is again a three-vector, so the sum is THREE.
		n = djep.parse("diff(V,x)+diff(V,x)");
		n = djep.preprocess(n);
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.THREE,dim);
		
		// The visitor stores each node's dimension as a hook under DIM_KEY, checked here on the
		// root and both operands.
		dim = (Dimensions) n.getHook(DimensionVisitor.DIM_KEY);
		Assertions.assertEquals(Dimensions.THREE, dim);

		dim = (Dimensions) n.jjtGetChild(0).getHook(DimensionVisitor.DIM_KEY);
		Assertions.assertEquals(Dimensions.THREE, dim);
		
		dim = (Dimensions)n.jjtGetChild(1).getHook(DimensionVisitor.DIM_KEY);
		Assertions.assertEquals(Dimensions.THREE, dim);
	}
	
	@Test
	public void testDDimVisitor2() throws JepException {
		DoubleMatrixComponents dmc = new DoubleMatrixComponents();
		// The matrix operator table is extended with ":=" as an assignment symbol. No diff rules
		// are added to this parser.
		OperatorTableI ot = new XOperatorTable(dmc.getMatrixOperatorTable(),":=");
		MDJep jep = new MDJep(ot, dmc.getMatrixFunctionTable(), dmc.getMatrixFactory(), dmc.getMatrixField());
		DimensionVisitor dv = jep.getDimensionVisitor();
		Node n = jep.parse("U:=[x,x^2,x^3]");
		Dimensions dim;
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.THREE,dim);
		n = jep.parse("U.U");
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.SCALAR,dim);
		n = jep.parse("U+U");
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.THREE,dim);
		
		n = jep.parse("V:=[x,x^2,x^3]");
		n = jep.preprocess(n);		
		n = jep.parse("V.V");
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.SCALAR,dim);
		
		n = jep.parse("U+U");
		dim = dv.visit(n);
		Assertions.assertEquals(Dimensions.THREE,dim);
	}
	
	private static final class RewriteVectors implements RewriteRuleI {
		@Override
		public void init(Jep jep) {
			this.ot = jep.getOperatorTable();
			this.nf = jep.getNodeFactory();
			this.tu = jep.getAdditionalComponent(TreeUtils.class);
		}

		private static final long serialVersionUID = 350L;
		OperatorTableI ot;
		TreeUtils tu;
		NodeFactory nf;
		final VectorI zeroVec;
		final MatrixFieldI mf;


		public RewriteVectors(VectorI zeroVec, MatrixFieldI mf) {
			this.zeroVec=zeroVec;
			this.mf = mf;
		}

		@Override
		public JepComponent getLightWeightInstance() {
			return null;
		}

		/**
		 * Recognises a zero vector in two forms: a constant equal to zeroVec under the matrix
		 * field's equality, or a list node whose children are all zero. A list with no children
		 * also counts as zero. Evaluation errors from the comparison are rethrown as
		 * ParseException.
		 */
		public boolean isZeroVector(Node n) throws ParseException {
			try {
			// find zero matrix
				if((n instanceof ASTConstant)
						&& mf.eq(zeroVec, n.getValue())) return true;
			} catch(EvaluationException e) {
				throw new ParseException(e);
			}
			if(n.getOperator()==ot.getList()) {
				for(Node c : n.children()) {
					if(!tu.isZero(c)) return false;
				}
				return true;				
			}
			return false;
		}

		@Override
		public boolean test(ASTFunNode root, List<Node>children) throws ParseException {
			if((root.getOperator() == ot.getDot() 
					|| root.getOperator()==ot.getCross())
					&& root.jjtGetNumChildren()==2) {
				Node c1 = root.jjtGetChild(0);
				if(isZeroVector(c1)) {
					return true;
				}
				c1 = root.jjtGetChild(1);
				if(isZeroVector(c1)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Node apply(ASTFunNode root, List<Node>children) throws ParseException {
			// Called after test has matched. A zero dot product becomes the scalar 0.0, and a zero
			// cross product becomes the list [0.0,0.0,0.0]. Other operators return null.
			if(root.getOperator()==ot.getDot()) {
				if(root.jjtGetNumChildren()==2) {
					if(isZeroVector(root.jjtGetChild(0))
							||isZeroVector((root.jjtGetChild(1))))
						return nf.buildConstantNode(0.0);
				}
				throw new ParseException("Bad number of children");
			} else if(root.getOperator() == ot.getCross()) {
				if(root.jjtGetNumChildren()==2) {
					if(isZeroVector(root.jjtGetChild(0))
							||isZeroVector((root.jjtGetChild(1))))
						return nf.buildOperatorNode(ot.getList(), 
								nf.buildConstantNode(0.0),
								nf.buildConstantNode(0.0),
								nf.buildConstantNode(0.0));
				}
				throw new ParseException("Bad number of children");
			}
			return null;
		}
	}


}
