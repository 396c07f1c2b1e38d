/*
 * Checks the fast matrix evaluator in three ways: an expression is parsed, has its dimensions set
 * by DimensionVisitor, and is compiled by MrpEval into a command list. That list is then run from
 * a worker thread through a lightweight evaluator, through a lightweight Jep, and after a Java
 * serialization round trip. Each test looks up a variable reference, sets its value on the
 * evaluator, and only then evaluates the compiled commands.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpRes;
import com.brarovel.extensions.fastmatrix.MrpVarRef;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.misc.LightWeightComponentSet;
import com.brarovel.jep.parser.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.jupiter.api.Assertions;

public class FastMatThreadRunnerTest { 

	/**
	 * Estimates the integral of the compiled expression over [xlow, xhigh] with the trapezium
	 * rule. It reuses one evaluator and moves the variable across steps+1 equally spaced points.
	 * It writes that variable through setVarValue, so the evaluator it holds must not be shared
	 * with another thread while call runs.
	 */
	static class TrapeziumRule implements Callable<Double> {
		MrpEval mrpe;
		MrpCommandList command;
		MrpVarRef xref;
		double xlow;
		double xhigh;
		int steps;
		
		public TrapeziumRule(MrpEval mrpe, MrpCommandList command, MrpVarRef xref, double xlow, double xhigh, int steps) {
			this.mrpe = mrpe;
			this.command = command;
			this.xref = xref;
			this.xlow = xlow;
			this.xhigh = xhigh;
			this.steps = steps;
		}
		
		@Override
		public Double call() throws EvaluationException {
			// With xlow -1, xhigh 1 and 1000 steps, h is 0.002.
			double h = (xhigh-xlow)/steps;
			
			mrpe.setVarValue(xref, xlow);
			double ylow = mrpe.evaluate(command).doubleValue();
			
			mrpe.setVarValue(xref, xhigh);
			double yhigh = mrpe.evaluate(command).doubleValue();
			
			// The endpoints are weighted once and the interior points twice, and the weighted sum
			// is then scaled by h/2. For example, f(x)=x over [0,2] with 2 steps gives h=1 and
			// sum=0+2+2*1=4, so the result is 2.
			double sum = ylow+yhigh;
			
			for(int i=1; i<steps; ++i) {
				  double x = xlow + i*h;
				  mrpe.setVarValue(xref, x);
				  double y = mrpe.evaluate(command).doubleValue();
				  sum+=2*y;
			}
			return h*sum/2;
		}
		
	}

	@Test
	public void testLightWeight() {
		// Exceptions inside main's try block are rethrown unchecked, so this test fails when main
		// fails.
		main(new String[0]);
	}
	
	/**
	Demonstrate running the fast matrix evaluator in separate threads.
	Each instance of the evaluator has an internal variable table that means
	that one instance can't be run by more than one thread at the same time
	without interference.
	Here we create a calculator to calculate the integral of sqrt(1-x^2)
	from -1 to 1 and multiply by 2 to get an estimate of pi . 
	*/
	public static void main(String[] args) {
		Jep jep = new Jep();
		
		DimensionVisitor dimV = new DimensionVisitor(jep);
		MrpEval mrpe = new MrpEval(jep, new DoubleMatrixFactory());
				
		try {
			String expression = "sqrt(1-x^2)";
			Node node = jep.parse(expression);
			
			// Dimensions are set on the tree before compiling, and every test here keeps that
			// order.
			dimV.visit(node);
			
			MrpCommandList commands = mrpe.compile(node);
			
			MrpVarRef xref = mrpe.getVarRef("x");
			
			// LightWeight instance can be used in other threads  
			MrpEval rpe = (MrpEval)mrpe.getLightWeightInstance();
			
			// The worker gets the lightweight copy, while the compiled commands and xref that came
			// from mrpe are shared with it.
			TrapeziumRule trap = new TrapeziumRule(rpe,commands,xref,-1,1,1000);
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			
			// Submit the task
			Future<Double> future = executorService.submit(trap);
			
			// get blocks until call finishes. An exception thrown in call arrives wrapped in an
			// ExecutionException, which the catch below rethrows unchecked.
			double integral = future.get();
			executorService.shutdown();
			// The curve is the upper half of the unit circle, whose area is pi/2, so doubling the
			// integral estimates pi.
			System.out.println("Calculated pi = "+2*integral);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@Test 
	public void test_lightweight_Jep() throws JepException {
		
		// Create full Jep instance
		Jep jep = new Jep(new DoubleMatrixComponents());
		DimensionVisitor dimV = new DimensionVisitor(jep);
		MrpEval mrpe = new MrpEval(jep, new DoubleMatrixFactory());
		
		
		Variable u = jep.addVariable("u");
		// Declaring u as a two-element vector makes the expression below a vector addition.
		DimensionVisitor.setVariableDimensions(u, Dimensions.TWO);
		
		
		String s = "[1,2]+u";
		Node n1 = jep.parse(s);
		dimV.visit(n1);
		MrpCommandList com1 = mrpe.compile(n1);
		
		
		// Create lightweight instance of Jep
		ComponentSet cs = new LightWeightComponentSet(jep);
		Jep lwj = new Jep(cs);
		MrpEval eval = mrpe.getLightWeightInstance(lwj);
		
		MrpVarRef u1ref = eval.getVarRef("u");
		// Sets u to [3,4], so adding [1,2] is expected to give [4,6].
		eval.setVarValue(u1ref,3,4);
		
		// Evaluate
		MrpRes res = eval.evaluate(com1);
		
		VectorI vec = eval.convertToVector(res);
		Assertions.assertArrayEquals(new Object[] {4.0,6.0},vec.toArray(new Object[2]));
	}

	@Test
	public void testSerialize() throws Exception {
		DoubleMatrixComponents dmc = new DoubleMatrixComponents();
		Jep jep = new Jep(dmc);
		DimensionVisitor dv = new DimensionVisitor(jep);
		MrpEval rpe = new MrpEval(jep);
		String s = "1+2*x/4";
		Node n = jep.parse(s);
		dv.visit(n);
		MrpCommandList coms = rpe.compile(n);
		
		MrpVarRef xref = rpe.getVarRef("x");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		// The evaluator, its compiled commands and the variable reference are written to one
		// stream and read back in the same order.
		oos.writeObject(rpe);
		oos.writeObject(coms);
		oos.writeObject(xref);
		oos.close();
		byte[] bytes = baos.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		MrpEval rpe2 = (MrpEval)ois.readObject();
		MrpCommandList coms2 = (MrpCommandList)ois.readObject();
		MrpVarRef xref2 = (MrpVarRef)ois.readObject();
		ois.close();
		// With x = 5, 1+2*5/4 evaluates to 3.5, checked within 1e-9.
		rpe2.setVarValue(xref2, 5);
		MrpRes res2 = rpe2.evaluate(coms2);
		double resval = res2.doubleValue();
		Assertions.assertEquals(3.5, resval, 1.0e-9, s);
	}
}
