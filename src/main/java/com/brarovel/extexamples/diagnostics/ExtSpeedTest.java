/*
 * Times several expression-evaluation setups against each other by handing them to SpeedTest. main
 * may read an iteration count, registers ten configurations, then calls init, runTests and fini in
 * that order. Three configurations build a Jep on a FieldOperatorTable with a FastEvaluator, and
 * RpEvaluatorConfig passes an RpEvaluator to Jep. RpeConfig and MrpConfig override doEval to
 * compile expressions first and time only the value-setting and evaluation loop.
 */
package com.brarovel.extexamples.diagnostics;

import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpVarRef;
import com.brarovel.extensions.fastreal.RpCommandList;
import com.brarovel.extensions.fastreal.RpEval;
import com.brarovel.extensions.fastreal.RpEvaluator;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexField;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.NumberToComplexDecorator;
import com.brarovel.extensions.field.implementations.StringField;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.jep.Jep;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jepexamples.diagnostics.SpeedTest;

import java.math.BigDecimal;
import java.math.MathContext;

public class ExtSpeedTest {

	/**
	 * DECIMAL64 means 16 significant digits with HALF_EVEN rounding, so both BigDecimal
	 * configurations compute at the same precision.
	 */
	static final MathContext MC = MathContext.DECIMAL64;

	public static void main(String[] args) {
		SpeedTest st = new SpeedTest(new SpeedTest.Outputter());
		// With no argument or several, the iteration count keeps SpeedTest's setting; a
		// non-numeric single argument makes parseInt throw NumberFormatException.
		if(args.length==1) {
			st.num_itts = Integer.parseInt(args[0]);
		}

		st.addConfig(new ExtSpeedTest.BDFieldConfig("BDF",MC));
		st.addConfig(new SpeedTest.BDConfig("BD",MC));
		st.addConfig(new ExtSpeedTest.FieldConfigD("DblF"));
		st.addConfig(new ExtSpeedTest.FieldConfig("StdF"));
		st.addConfig(new SpeedTest.JepConfig("Jep"));
		st.addConfig(new SpeedTest.UncheckedConfig("Uncheck"));
		st.addConfig(new SpeedTest.RealConfig("Real"));
		st.addConfig(new ExtSpeedTest.RpEvaluatorConfig("RpEv"));
		st.addConfig(new ExtSpeedTest.MrpConfig("MRpe2"));
		st.addConfig(new ExtSpeedTest.RpeConfig("Rpe"));

		st.init();
		SpeedTest.runTests(st);
		st.fini();
	}
	
	static class FieldConfig extends SpeedTest.EvaluationConfig {
		
		
		NumberFactory numf;
		
		/**
		 * Holds the four fields added in the constructor, and fieldOperatorTable is built on this
		 * collection.
		 */
		final FieldCollection fieldMethods = new FieldCollection();
		final OperatorTableI opTab;
		
		// generic special field methods
		final FieldOperatorTable fieldOperatorTable = new FieldOperatorTable(fieldMethods);
		
		public FieldConfig(String name) {
			super(name);
			// opTab refers to the same object as fieldOperatorTable; no second table is created.
			opTab = fieldOperatorTable;
			
			fieldMethods.addField(new DoubleField());
			fieldMethods.addField(new StringField());
			fieldMethods.addField(new BooleanField());
			fieldMethods.addField(new NumberToComplexDecorator(new ComplexField()));
			
			jep = 	new Jep(fieldOperatorTable, new FastEvaluator());
		}
		
		@Override
		public String description() {
			return "Multiple fields, FastEvaluator";
		}
	}
	
	static class FieldConfigD extends SpeedTest.EvaluationConfig {
		
		public FieldConfigD(String name) {
			super(name);
			DoubleField f = new DoubleField();
			FieldOperatorTable fieldOperatorTable = new FieldOperatorTable(f);
			jep = new Jep(fieldOperatorTable, new FastEvaluator());
		}
		
		@Override
		public String description() {
			return "Single Double field, FastEvaluator";
		}
	}

	static class BDFieldConfig extends SpeedTest.EvaluationConfig {		
		final MathContext mc;
		
		public BDFieldConfig(String name, MathContext mc) {
			super(name);			
			BigDecimalField f = new BigDecimalField(mc);
			FieldOperatorTable fieldOperatorTable = new FieldOperatorTable(f);
		 	jep = 	new Jep(fieldOperatorTable, new BigDecNumberFactory(mc), new FastEvaluator());
			// Sets the inherited div to 10; no other configuration here changes it.
			div = 10;
			this.mc = mc;
		}

		@Override
		public Object getValue(double x) {
			// Going through Double.toString keeps the short decimal form, so 0.1 becomes exactly
			// 0.1 rather than the binary expansion 0.1000000000000000055…, then rounded to mc.
			return new BigDecimal(Double.toString(x),mc);
		}
		
		@Override
		public String description() {
			return "Single BigDecimal Field, FastEvaluator";
		}
	}

	
	static class RpEvaluatorConfig extends SpeedTest.EvaluationConfig {
		public RpEvaluatorConfig(String name) {
			super(name);
			RpEvaluator eva = new RpEvaluator(true);
			jep = new Jep(eva);
		}
		
		@Override
		public String description() {
			return "Fastreal evaluation using the RpEvaluator";
		}
	}

	static class RpeConfig extends SpeedTest.EvaluationConfig {
		final RpEval rpe;
		/**
		 * Scales the loop count and divides the elapsed time back down; with 1 both are no-ops.
		 */
		final int mul = 1;
		
		public RpeConfig(String name) {
			super(name);
			jep = new Jep();
			rpe = new RpEval(jep);
		}
		
		@Override
		public long doEval(String[] exprs, String[] vnames, double[][] vals) {
			long time = 0;
			try {
				// Adding variables, parsing, compiling and resolving variable references all
				// happen before t0, so the measured time excludes them.
				Variable[] vars = new Variable[vnames.length];
				for(int i=0; i<vnames.length; ++i) {
					vars[i] = jep.addVariable(vnames[i]);
				}
				
				Node[] nodes = new Node[exprs.length];
				for(int i=0; i<exprs.length; ++i) {
					nodes[i] = jep.parse(exprs[i]);
				}
				
				RpCommandList[] cmds = new RpCommandList[exprs.length];
				for(int i=0; i<exprs.length; ++i) {
					cmds[i] = rpe.compile(nodes[i]);
				}
											
				int[] refs = new int[vars.length];
				for(int i=0; i<vars.length; ++i) {
					refs[i] = rpe.getVarRef(vars[i]);
				}
				
				
				long t0=System.nanoTime();
				for(int i=0; i<st.num_itts*mul; ++i) {
					for(int j=0; j<vars.length; ++j) {
						// The modulo cycles through the sample values; if NUM were 3, iteration 4
						// would read column 1.
						rpe.setVarValue(refs[j], vals[j][i%st.NUM]);
						
					}
					for(int j=0; j<exprs.length; ++j) {
						rpe.evaluate(cmds[j]);
					}
				}
				long t1=System.nanoTime();
				time = t1-t0;
				
			} catch(Exception x) {
				System.out.println("Error: "+getName()+"\t"+x);
			}
			// Converts nanoseconds to microseconds, e.g. 2,500,000 ns with mul 1 returns 2500.
			return time / mul/1000;
		}
		
		@Override
		public String description() {
			return "RpEval";
		}
	}
	
	static class MrpConfig extends SpeedTest.EvaluationConfig {
		final MrpEval rpe;
		final DimensionVisitor dimV;
		final int mul = 1;
		
		public MrpConfig(String name) {
			super(name);
			jep = new Jep();
			rpe = new MrpEval(jep, new DoubleMatrixFactory());
			dimV = new DimensionVisitor(jep);
		}
		
		@Override
		public long doEval(String[] exprs, String[] vnames, double[][] vals) {
			long time = 0;
			try {
				Variable[] vars = new Variable[vnames.length];
				for(int i=0; i<vnames.length; ++i) {
					// Unlike RpeConfig, each variable is created with its first sample value,
					// vals[i][0].
					vars[i] = jep.addVariable(vnames[i], vals[i][0]);
				}
				
				Node[] nodes = new Node[exprs.length];
				MrpCommandList[] cmds = new MrpCommandList[exprs.length];
				for(int i=0; i<exprs.length; ++i) {
					nodes[i] = jep.parse(exprs[i]);
					// Each tree goes through the dimension visitor before it is compiled, and that
					// order is kept for every expression.
					dimV.visit(nodes[i]);
					cmds[i] = rpe.compile(nodes[i]);
				}
								
				MrpVarRef[] refs = new MrpVarRef[vars.length];
				for(int i=0; i<vars.length; ++i) {
					refs[i] = rpe.getVarRef(vars[i]);
				}
				
				long t0=System.nanoTime();
				for(int i=0; i<st.num_itts*mul; ++i) {
					for(int j=0; j<vars.length; ++j) {
						// Values are written through the MrpVarRef handles obtained after
						// compilation, not through the Variable objects.
						rpe.setVarValue(refs[j], vals[j][i%st.NUM]);
						
					}
					for(int j=0; j<exprs.length; ++j) {
						rpe.evaluate(cmds[j]);
					}
				}
				long t1=System.nanoTime();
				time = t1-t0;
				
			} catch(Exception x) {
				System.out.println("Error: "+getName()+"\t"+x);
			}
			// Same conversion as RpeConfig: elapsed nanoseconds divided by mul and then by 1000.
			return time / mul /1000;
		}
		
		@Override
		public String description() {
			return "Fastmatrix";
		}
	}
	
	
	
}
