package com.brarovel.jeptests.unit.misc;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.misc.LightWeightComponentSet;
import com.brarovel.jep.misc.MacroFunction;
import com.brarovel.jep.standard.StandardFunctionTable;
import com.brarovel.jep.standard.StandardOperatorTable2;
import com.brarovel.jep.walkers.LightWeightImportationVisitor;

import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Checks that tables can be copied for use in another thread, as a {@link LightWeightComponentSet} does:
 * every function and operator command which is a JepComponent gives a light-weight instance
 * which is again a command.
 */
public class LightWeightComponentSetTest {

	@Test
	public void testFunctionTables() {
		checkFunctionTable(new StandardFunctionTable());
	}

	@Test
	public void testOperatorTables() {
		checkOperatorTable(new StandardOperatorTable2());
	}

	@Test
	public void testMacroFunctionInLightWeightInstance() throws Exception {
		Jep jep = new Jep();
		jep.addFunction("f", new MacroFunction(jep, "f", "y", "y*2"));
		// The light-weight Jep has a null parser, so the macro must come as a light-weight instance.
		Jep lw = new Jep(new LightWeightComponentSet(jep));
		Assertions.assertEquals(6.0, jep.evaluate(jep.parse("f(3)")));
		Assertions.assertEquals(6.0, lw.evaluate(new LightWeightImportationVisitor(lw).importEqn(jep.parse("f(3)"))));
	}

	protected void checkFunctionTable(FunctionTable ft) {
		for (Map.Entry<String, PostfixMathCommandI> ent : ft.entrySet()) {
			checkPfmc(ent.getKey(), ent.getValue());
		}
		FunctionTable copy = ft.shallowCopy();
		Assertions.assertEquals(ft.keySet(), copy.keySet());
	}

	protected void checkOperatorTable(OperatorTableI ot) {
		for (Operator op : ot.getOperators()) {
			checkPfmc(op.getName(), op.getPFMC());
		}
		OperatorTableI copy = ot.shallowCopy();
		Assertions.assertEquals(ot.getOperators().size(), copy.getOperators().size());
		Assertions.assertNotNull(ot.getLightWeightInstance());
	}

	private void checkPfmc(String name, PostfixMathCommandI pfmc) {
		if (pfmc instanceof JepComponent jc) {
			JepComponent lw = jc.getLightWeightInstance();
			Assertions.assertInstanceOf(PostfixMathCommandI.class, lw, name);
		}
	}
}
