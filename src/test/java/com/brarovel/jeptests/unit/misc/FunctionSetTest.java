/*
 * Checks how a FunctionSet component interacts with a Jep function table. Setting a set puts its
 * functions into the table, replacing same-named ones, and functions added directly after the set
 * survive reinitializeComponents. MyLen records the Jep passed to init, so tests can see that
 * functions from a set are initialised. Its getLightWeightInstance lets a MediumWeightComponentSet
 * give a second Jep its own copy. JUnit creates a new test instance per method, so the jep field
 * starts fresh in each test.
 */
package com.brarovel.jeptests.unit.misc;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.strings.Length;
import com.brarovel.jep.misc.FunctionSet;
import com.brarovel.jep.misc.MediumWeightComponentSet;
import com.brarovel.jep.misc.StringFunctionSet;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import org.junit.jupiter.api.Test;

public class FunctionSetTest {
	Jep jep = new Jep();
	
	/**
	 * Returns 0 for any argument; tests tell it apart from Length only by its type.
	 */
	class MyLen extends UnaryFunction implements JepComponent {
		private static final long serialVersionUID = 1L;
		Jep j;
		@Override
		public Object eval(Object x) throws EvaluationException {return 0;}
		
		@Override
		public void init(Jep j) {
			this.j = j;
		}
		
		/**
		 * Returns a new, uninitialised MyLen, so the copy handed to another Jep is a distinct
		 * object, as assertNotSame later checks.
		 */
		@Override
		public JepComponent getLightWeightInstance() {
			return new MyLen();
		}
	}
	
	class MyFunctionSet extends FunctionSet {
		private static final long serialVersionUID = 1L;

		MyFunctionSet() {
			// Registered under len so it collides with the len that StringFunctionSet provides.
			put("len", new MyLen());
		}
	}
	
	@Test
	public void testOverridesPreExistingFunction() {
		jep.addFunction("len", new MyLen());
		assertInstanceOf(MyLen.class, jep.getFunctionTable().getFunction("len"));
		// Setting the set replaces the manually added len with Length, and reinitialising keeps
		// Length.
		jep.setComponent(new StringFunctionSet());
		
		assertInstanceOf(Length.class, jep.getFunctionTable().getFunction("len"));
		jep.reinitializeComponents();
		assertInstanceOf(Length.class, jep.getFunctionTable().getFunction("len"));
	}
	@Test
	public void manualFunctionsOverrideFunctionSet() {
		jep.setComponent(new StringFunctionSet());
		assertInstanceOf(Length.class, jep.getFunctionTable().getFunction("len"));
		// Order decides the winner: len added after the set replaces Length and still holds after
		// reinitialisation.
		jep.addFunction("len", new MyLen());
		assertInstanceOf(MyLen.class, jep.getFunctionTable().getFunction("len"));
		jep.reinitializeComponents();
		assertInstanceOf(MyLen.class, jep.getFunctionTable().getFunction("len"));
	}
	
	@Test
	public void testInitilisesFunctions() {
		jep.setComponent(new MyFunctionSet());
		PostfixMathCommandI fn = jep.getFunctionTable().getFunction("len");
		assertInstanceOf(MyLen.class, fn);
		MyLen len = (MyLen) fn;
		// A non-null j shows that setting the set called init on MyLen.
		assertNotNull(len.j);
	}
	
	@Test
	public void testSetInJepConstructor() {
		Jep jep = new Jep(new MyFunctionSet());
		PostfixMathCommandI fn = jep.getFunctionTable().getFunction("len");
		assertInstanceOf(MyLen.class, fn);
	}
	
	@Test
	public void testLightWeightInstance() {
		Jep jep = new Jep(new MyFunctionSet());
		PostfixMathCommandI fn = jep.getFunctionTable().getFunction("len");
		assertInstanceOf(MyLen.class, fn);
		
		FunctionSet els = jep.getAdditionalComponent(FunctionSet.class);
		assertInstanceOf(MyFunctionSet.class, els);
		
		// The medium weight set carries light-weight copies of jep's functions, so jep1 gets a
		// MyLen that is a different object; the FunctionSet itself is not carried over, so jep1's
		// lookup for it returns null.
		Jep jep1 = new Jep(new MediumWeightComponentSet(jep));
		PostfixMathCommandI fn1 = jep1.getFunctionTable().getFunction("len");
		assertInstanceOf(MyLen.class, fn1);
		
		assertNotSame(fn, fn1);
		
		FunctionSet fsjep1 = jep1.getAdditionalComponent(FunctionSet.class);
		assertNull(fsjep1);
		
	}
	
	
}
