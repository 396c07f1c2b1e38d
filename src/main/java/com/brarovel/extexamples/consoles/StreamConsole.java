/*
 * Extends the field console with lazy streams, lambda operators, ranges and dictionaries.
 * initialise rebuilds the fields, operator tables and variables, then builds a Jep whose evaluator
 * is a StreamEvaluator wrapping another evaluator. The field-aware operator table, function set
 * and dictionary components are used only when a base field is set. It also registers a primes
 * function whose values are converted by the current number factory. Before each expression is
 * evaluated, overloads are resolved and a monitoring evaluator inside the wrapper, if there is
 * one, is cleared. Call tables and trees are read from that same wrapped evaluator.
 */
package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.chained.MonitoringChainingOp;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.SimpleVectorField;
import com.brarovel.extensions.stream.StreamEvaluator;
import com.brarovel.extensions.stream.StreamFunctionSet;
import com.brarovel.extensions.stream.StreamListProcessor;
import com.brarovel.extensions.stream.StreamOperatorTable;
import com.brarovel.extensions.stream.StreamSourcePfmc;
import com.brarovel.extensions.stream.dictionary.StreamDictComponents;
import com.brarovel.extensions.stream.dictionary.StreamFieldDictComponents;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.FastEvaluator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.StreamSupport;

/**
 * Console for stream processing, with lambda functions and dictionaries.
 */
public class StreamConsole extends FieldConsole {

	/**
	 * Looked up once, when the class loads; commands starting with this text make finaliseCommand
	 * reinitialise the Jep components.
	 */
	private static final String DEFINE_COMMAND = ExtMessages.getString("StreamFunctionSet.define");
	private OverloadResolver or;
	private StreamOperatorTable cot;
	private StreamEvaluator se;


	public StreamConsole() {
		JepMessages.addBundle("com.brarovel.extensions.messages");
		// The field type in place when initialise first runs.
		type = Type.NONE;
	}

	@Override
	public void initialise() {
		println("Setting field "+type.name());
		// Each call replaces the field collection, operator table, variable factory and variable
		// table, so variables defined before a field change are not kept.
		fields = new FieldCollection();
		opTab = new FieldOperatorTable(fields);
		varFac = new VariableFactory();
		varTab = new VariableTable();
		varTab.setVariableFactory(varFac);

		initField(type);
		fields.addField(new SimpleVectorField(fields));
		// Rebuilt from the collection as it now stands, after initField and the vector field have
		// added to it.
		opTab = new FieldOperatorTable(fields);
		// With no base field, the plain stream operator table is used; otherwise the field
		// operator table and the collection are passed in as well.
		if(baseField==null)
			cot = new StreamOperatorTable("=>","..","->",true);
		else 
			cot	= new StreamOperatorTable(opTab, "=>","..","->",true,fields);

		ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");

		StreamFunctionSet funSet;
		if(baseField==null)
			funSet = new StreamFunctionSet();
		else 
			funSet = new StreamFunctionSet(fields);
		
		StreamListProcessor listProcessor = new StreamListProcessor();
		// Starts out wrapping a FastEvaluator; setEvaluator later replaces this wrapper.
		se = new StreamEvaluator(new FastEvaluator());
		jep = new Jep(cot, parser, listProcessor, se, funTab, funSet, numf, varTab, varFac);

		or = new OverloadResolver();

		// infinite stream of primes, converted by the current number factory
		jep.addFunction("primes", new StreamSourcePfmc(()-> 
		StreamSupport.stream(
				new PrimeSuplier().spliterator(), false).map(d->createNumber(d))));

		// The dictionary components follow the same base-field test as the operator table and
		// function set above.
		if(baseField!=null) {
			jep.setComponent(new StreamFieldDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, false, fields));
		} else {
			jep.setComponent(new StreamDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, false));
		}

		// Runs once the dictionary components have been set, so initialisation covers them.
		jep.reinitializeComponents();
	}
	
	/**
	 * Converts a Number, Complex or String through the current number factory, and returns any
	 * other object unchanged. If a ParseException occurs, it is printed and null is returned. The
	 * primes source passes Doubles, so it always takes the Number branch.
	 */
	Object createNumber(Object r) {
		try {
			if(r instanceof Number) {
				return numf.createNumber((Number)r);
			} else if(r instanceof Complex) {
				return numf.createNumber((Complex)r);
			} else if (r instanceof String) {
				return numf.createNumber((String) r);
			} else {
				return r;
			}
		} catch (ParseException e) {
			println(e);
		}
		return null;
	}

	@Override
	public void printIntroText() {
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.StreamConsole.IntroText"));
		printStdHelp();
	}

	@Override
	public void printHelp() {
		super.printHelp();
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.StreamConsole.Help"));
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.StreamConsole.DictHelp"));
	}

	@Override
	public boolean finaliseCommand(String cmd, Node res, Object obj) {
		// A define command reinitialises the components before the base class finishes the
		// command; other commands skip this.
		if(cmd.startsWith(DEFINE_COMMAND)) {
			jep.reinitializeComponents();
		}
		return super.finaliseCommand(cmd, res, obj);
	}

	@Override
	public Object processEquation(Node node) throws JepException {
		// Overloads are resolved on the tree before evaluation, and the monitor is cleared so that
		// showCalls and showTree report only this expression.
		or.visit(node);
		if(se.getBase() instanceof MonitoringEvaluator) {
			MonitoringEvaluator mev = (MonitoringEvaluator) se.getBase();
			mev.clear();
		}
		return super.processEquation(node);
	}
	
	@Override
	public void showCalls() {
		if(se.getBase() instanceof MonitoringEvaluator) {
			MonitoringEvaluator mev = (MonitoringEvaluator) se.getBase();
			System.out.println(mev.justifiedCallTable());
		}	
	}
	
	@Override
	public void showTree() {
		if(se.getBase() instanceof MonitoringEvaluator) {
			MonitoringEvaluator mev = (MonitoringEvaluator) se.getBase();
			System.out.println(mev.justifiedCallTree());
		}	
	}
	
	@Override
	public void setEvaluator(Evaluator mev) {
		// Only a monitoring evaluator also replaces the chaining operator's function, with one
		// built on that same evaluator.
		if(mev instanceof MonitoringEvaluator) {
			MonitoringEvaluator umev = (MonitoringEvaluator) mev;
			cot.getChainingOp().setPFMC(new MonitoringChainingOp(umev));
		}
		// The new evaluator is wrapped rather than used directly, so processEquation, showCalls
		// and showTree still reach it through se.getBase().
		se = new StreamEvaluator(mev);
		super.setEvaluator(se);
	}
	
	/**
	 * Each iterator starts its own sequence from 2, and hasNext always returns true, so anything
	 * reading it must limit how many values it takes.
	 */
	public static class PrimeSuplier implements Iterable<Object> {
	
	    @Override
	    public Iterator<Object> iterator() {
	        return new PrimesIterable();
	    }
	
	    static class PrimesIterable implements Iterator<Object> {
	        /**
	         * Primes found so far, used as trial divisors for later candidates.
	         */
	        List<Integer> primes = new ArrayList<>();
	        /**
	         * The next candidate to test; after the first call it is always odd and steps by 2.
	         */
	        int cur = 2;
	
	        @Override
	        public Object next() {
	            // The first call returns 2 and moves to 3, so only odd candidates are tested after
	            // that.
	            if (primes.isEmpty()) {
	                primes.add(2);
	                cur = 3;
	                return 2.0;
	            } else {
	                loop: while (true) {
						for(Integer prime : primes) {
						    // Trial division stops once a prime's square is larger than the
						    // candidate. For example, with cur 9, prime 3 gives 9, which is not
						    // greater than 9, and 9 % 3 == 0, so cur moves to 11. For 11, neither
						    // 2 nor 3 divides it, and 5*5=25 > 11, so 11 is added and returned.
						    if (prime * prime > cur) {
						        primes.add(cur);
						        // Returned as a double, so createNumber converts it through the
						        // Number branch.
						        double ret = cur;
						        cur += 2;
						        return ret;
						    } else if (cur % prime == 0) {
						        cur += 2;
						        // Starts the divisor scan again from the first prime for the new
						        // candidate.
						        continue loop;
						    }
						}     
	                }
	            }
	        }
	
	        @Override
	        public boolean hasNext() {
	            return true;
	        }
	    }
	}

	/**
	 * @param s Command line arguments
	 */
	public static void main(String s[]) {
		new StreamConsole().run(s);
	}

}
