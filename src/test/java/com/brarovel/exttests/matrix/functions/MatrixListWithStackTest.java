/*
 * Repeats every list test with the list operator's command replaced by a PostfixMathCommand that
 * forwards each call to the original MatrixList. The wrapper overrides only run and the three
 * parameter-count methods, so the original is reached only through those four calls.
 */
package com.brarovel.exttests.matrix.functions;

import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.functions.MatrixList;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.PostfixMathCommand;

import java.util.Stack;

import org.junit.jupiter.api.BeforeEach;

public class MatrixListWithStackTest extends MatrixListTest {

	@BeforeEach
	public void setUp() throws Exception {
		dmc = new DoubleMatrixComponents();
		jep = new XJep(dmc,new StandardConfigurableParser());
		
		Operator list = jep.getOperatorTable2().getList();
		// The original command must be captured before the swap, because the wrapper forwards to
		// it.
		matrixList = (MatrixList) list.getPFMC();
		
		MyMatrixList myml = new MyMatrixList();
		// After this, every inherited test that parses brackets evaluates through MyMatrixList.
		list.setPFMC(myml);
	}
	
	/**
	 * An inner class, so each method reads the enclosing test's matrixList field at the time it is
	 * called.
	 */
	class MyMatrixList extends PostfixMathCommand {
		private static final long serialVersionUID = 1L;

		@Override
		public void run(Stack<Object> inStack) throws EvaluationException {
			// Builds the vector or matrix from the operands on the stack by delegating to the
			// captured MatrixList.
			matrixList.run(inStack);
		}

		@Override
		public boolean checkNumberOfParameters(int n) {
			return matrixList.checkNumberOfParameters(n);
		}

		@Override
		public int getNumberOfParameters() {
			return matrixList.getNumberOfParameters();
		}

		@Override
		public void setCurNumberOfParameters(int n) {
			// The current argument count is forwarded so that the delegate's next run knows how
			// many operands to pop.
			matrixList.setCurNumberOfParameters(n);
		}
	}

}
