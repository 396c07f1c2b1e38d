/*
 * Builds the table of chained list-processing functions. Each entry is a supplier that constructs
 * a wrapper, which lets the underlying function stand on the right of the chaining operator. Both
 * constructors first run common() for the entries that do no number arithmetic, then add sorting,
 * min, max, sum, limit and skip. The no-argument constructor works on java.lang.Number values
 * through double comparisons and Add. The FieldI constructor routes comparisons, extremes,
 * addition and, where it can, integer conversion through the given field.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.lambda.Accumulate;
import com.brarovel.extensions.lambda.AnyMatch;
import com.brarovel.extensions.lambda.Append;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.Distinct;
import com.brarovel.extensions.lambda.ExternalSort;
import com.brarovel.extensions.lambda.Filter;
import com.brarovel.extensions.lambda.First;
import com.brarovel.extensions.lambda.FirstMatchOr;
import com.brarovel.extensions.lambda.FirstOr;
import com.brarovel.extensions.lambda.Flatten;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.FoldOr;
import com.brarovel.extensions.lambda.Iterate;
import com.brarovel.extensions.lambda.LambdaCount;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.Last;
import com.brarovel.extensions.lambda.Limit;
import com.brarovel.extensions.lambda.Merge;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.lambda.Skip;
import com.brarovel.extensions.lambda.Sort;
import com.brarovel.extensions.lambda.TerminalFunction;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.extensions.lambda.WhileFilter;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.misc.FunctionSet;

public class ChainedFunctionSet extends FunctionSet {

	private static final long serialVersionUID = 330L;

	/**
	 * Entries for plain numbers. Elements are cast to java.lang.Number, so a non-numeric element
	 * fails with a ClassCastException when it is compared.
	 */
	public ChainedFunctionSet() {
		common();
		
		putIfSet(ExtMessages.getString("ChainedFunctionSet.numericsort"), ()-> {
			// Sorts ascending by double value: comparing 2 and 10 gives Double.compare(2.0, 10.0),
			// which is negative, so 2 sorts first.
			ChainedUnaryFunction sort = new ChainedUnaryFunction(new ExternalSort((x,y)->Double.compare(((Number)x).doubleValue(), ((Number)y).doubleValue())));
			sort.setDescription(ExtMessages.getString("ChainedFunctionSet.numericsort.description"));//$NON-NLS-1$
			return sort;
		});

		putIfSet(ExtMessages.getString("ChainedFunctionSet.reversenumericsort"), ()-> {
			// The operands are swapped relative to numericsort, so the same pair compares positive
			// and 10 sorts first.
			ChainedUnaryFunction sort = new ChainedUnaryFunction(new ExternalSort((x,y)->Double.compare(((Number)y).doubleValue(), ((Number)x).doubleValue())));
			sort.setDescription(ExtMessages.getString("ChainedFunctionSet.reversenumericsort.description")); //$NON-NLS-1$
			return sort;
		});

		// MinMax is wrapped in TerminalFunction and then in ChainedUnaryFunction, which passes the
		// chained value as its only argument.
		putIfSet(ExtMessages.getString("ChainedFunctionSet.max"), ()->new ChainedUnaryFunction(new TerminalFunction(new MinMax(MinMax.MinMaxType.MAX)))); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.min"), ()->new ChainedUnaryFunction(new TerminalFunction(new MinMax(MinMax.MinMaxType.MIN)))); //$NON-NLS-1$
		
		putIfSet(ExtMessages.getString("ChainedFunctionSet.sum"), ()->{
			// Sums with Add, passing 0.0 to TerminalNaryBinaryFunction alongside it; the field
			// version passes no such value.
			ChainedUnaryFunction sum = new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(),0.0));
			sum.setDescription(ExtMessages.getString("ChainedFunctionSet.sum.description")); //$NON-NLS-1$
			return sum;
		});
		
		// Without a field, Limit and Skip use their no-argument constructors.
		putIfSet(ExtMessages.getString("ChainedFunctionSet.limit"), ()->new ChainedBinaryFunction(new Limit()));
		putIfSet(ExtMessages.getString("ChainedFunctionSet.skip"), ()->new ChainedBinaryFunction(new Skip()));

	}
	
	/**
	 * Entries for values of the given field. Every comparison, extreme and sum defers to f.
	 */
	public ChainedFunctionSet(FieldI f) {
		common();
		putIfSet(ExtMessages.getString("ChainedFunctionSet.numericsort"), ()-> { //$NON-NLS-1$
			// The boolean given to FieldComparator is the only difference between the two sort
			// entries.
			ChainedUnaryFunction sort = new ChainedUnaryFunction(new ExternalSort(new FieldComparator(f,true)));
			sort.setDescription(ExtMessages.getString("ChainedFunctionSet.numericsort.description"));//$NON-NLS-1$
			return sort;
		});

		putIfSet(ExtMessages.getString("ChainedFunctionSet.reversenumericsort"), ()-> { //$NON-NLS-1$
			ChainedUnaryFunction sort = new ChainedUnaryFunction(new ExternalSort(new FieldComparator(f,false)));
			sort.setDescription(ExtMessages.getString("ChainedFunctionSet.reversenumericsort.description")); //$NON-NLS-1$
			return sort;
		});

		putIfSet(ExtMessages.getString("ChainedFunctionSet.min"), ()->new ChainedUnaryFunction(new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MIN,f)))); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.max"), ()->new ChainedUnaryFunction(new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MAX,f)))); //$NON-NLS-1$

		putIfSet(ExtMessages.getString("ChainedFunctionSet.sum"), ()->{ //$NON-NLS-1$
			ChainedUnaryFunction sum = new ChainedUnaryFunction(new TerminalNaryBinaryFunction(
					NaryBinaryFunction.instanceOf((x,y)->{
						try {
							return f.add(x, y);
						} catch (EvaluationException e) {
							throw new JepRuntimeException(e);
						}
					})
					));
			sum.setDescription(ExtMessages.getString("ChainedFunctionSet.sum.description")); //$NON-NLS-1$
			return sum;
		});
		

		// Limit and Skip get the field as an IntegerConvertor only when it implements that
		// interface. Otherwise they fall back to the same constructors as the numeric set.
		if(f instanceof IntegerConvertor) {
			IntegerConvertor fi = (IntegerConvertor) f;
			putIfSet(ExtMessages.getString("ChainedFunctionSet.limit"), ()->new ChainedBinaryFunction(new Limit(fi))); //$NON-NLS-1$
			putIfSet(ExtMessages.getString("ChainedFunctionSet.skip"), ()->new ChainedBinaryFunction(new Skip(fi))); //$NON-NLS-1$
		} else {
			putIfSet(ExtMessages.getString("ChainedFunctionSet.limit"), ()->new ChainedBinaryFunction(new Limit())); //$NON-NLS-1$
			putIfSet(ExtMessages.getString("ChainedFunctionSet.skip"), ()->new ChainedBinaryFunction(new Skip()));
		}
	}
	
	/**
	 * Registers the entries both constructors share. ChainedUnaryFunction passes the chained value
	 * alone. ChainedNaryFunction and ChainedGeneralFunction append it after the call's own
	 * arguments.
	 */
	protected void common() {
		// Iterate is registered as is, with no chained wrapper.
		putIfSet(ExtMessages.getString("ChainedFunctionSet.iterate"), ()->new Iterate()); //$NON-NLS-1$
		
		putIfSet(ExtMessages.getString("ChainedFunctionSet.map"), ()->new ChainedBinaryFunction(new LambdaMap())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.filter"), ()->new ChainedBinaryFunction(new Filter())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.sort"), ()->new ChainedBinaryFunction(new Sort())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.while"), ()->new ChainedBinaryFunction(new WhileFilter())); //$NON-NLS-1$
		
		putIfSet(ExtMessages.getString("ChainedFunctionSet.accumulate"), ()->new ChainedNaryFunction(new Accumulate())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.fold"), ()->new ChainedBinaryFunction(new Fold())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.foldOr"), ()->new ChainedNaryFunction(new FoldOr())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.reduce"), ()->new ChainedNaryFunction(new Reduce())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.merge"), ()->new ChainedNaryFunction(new Merge(true))); //$NON-NLS-1$

		putIfSet(ExtMessages.getString("ChainedFunctionSet.first"), ()->new ChainedUnaryFunction(new First())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.firstOr"), ()->new ChainedBinaryFunctionSwapped(new FirstOr())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.last"), ()->new ChainedUnaryFunction(new Last())); //$NON-NLS-1$

		putIfSet(ExtMessages.getString("ChainedFunctionSet.count"), ()->new ChainedUnaryFunction(new LambdaCount())); //$NON-NLS-1$
		
		putIfSet(ExtMessages.getString("ChainedFunctionSet.anyMatch"), ()->new ChainedBinaryFunction(new AnyMatch(AnyMatch.Type.ANY))); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.noneMatch"), ()->new ChainedBinaryFunction(new AnyMatch(AnyMatch.Type.NONE))); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.allMatch"), ()->new ChainedBinaryFunction(new AnyMatch(AnyMatch.Type.ALL))); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.firstMatchOr"), ()->new ChainedGeneralFunction(new FirstMatchOr())); //$NON-NLS-1$

		// Apply appears twice. Here it goes through ChainedNaryFunction, which evaluates the call
		// arguments into an array. Under the chained entry it goes through ChainedGeneralFunction,
		// which runs it on a stack after setting its parameter count.
		putIfSet(ExtMessages.getString("ChainedFunctionSet.apply"), ()->new ChainedNaryFunction(new Apply())); //$NON-NLS-1$

		
		putIfSet(ExtMessages.getString("ChainedFunctionSet.chained"), ()->{ //$NON-NLS-1$
			ChainedGeneralFunction chained = new ChainedGeneralFunction(new Apply());
			chained.setDescription(ExtMessages.getString("ChainedFunctionSet.chained.description")); //$NON-NLS-1$
			return chained;
		});

		// Registering ChainedDefine lets lambda definitions made in expressions pick the chained,
		// chainable or binary-swapped forms.
		putIfSet(ExtMessages.getString("ChainedFunctionSet.define"), ()->new ChainedDefine()); //$NON-NLS-1$

		putIfSet(ExtMessages.getString("ChainedFunctionSet.append"), ()->new ChainedBinaryFunctionSwapped(new Append())); //$NON-NLS-1$

		putIfSet(ExtMessages.getString("ChainedFunctionSet.distinct"), ()->new ChainableUnaryFunction(new Distinct())); //$NON-NLS-1$
		putIfSet(ExtMessages.getString("ChainedFunctionSet.flatten"), ()->new ChainableUnaryFunction(new Flatten())); //$NON-NLS-1$

	}
}
