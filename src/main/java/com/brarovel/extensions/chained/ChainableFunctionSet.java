/*
 * Builds the set of named chainable functions by putting a factory for each under a name read from
 * the extension message bundle. A name key missing from the bundle comes back from
 * ExtMessages.getString as the key wrapped in exclamation marks, and that string is what gets
 * passed to putIfSet. Both constructors first call common() for the entries that do not depend on
 * number handling, then add sort, min, max, sum, limit and skip. The no-argument constructor
 * builds those last entries on plain Number, MinMax and Add. The FieldI constructor builds them on
 * the supplied field instead.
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

/**
 * Chainable versions of functions from the lambda package.
 */
public class  ChainableFunctionSet extends FunctionSet {
	private static final long serialVersionUID = 330L;
	
	/**
	 * Registers the entries shared by both constructors, so it must run before the
	 * constructor-specific entries are put.
	 */
	void common() {
		// Iterate is registered as it is, without a chainable wrapper.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.iterate"), () -> new Iterate());
		// The ChainableBinaryFunction wrapper evaluates both children and calls the binary
		// function when called normally. When it is reached through a chain, it evaluates its
		// single child and calls eval(child, incoming value).
		putIfSet(ExtMessages.getString("ChainableFunctionSet.map"), 
				() -> new ChainableBinaryFunction(new LambdaMap()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.filter"), 
				() -> new ChainableBinaryFunction(new Filter()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.sort"), 
				() -> new ChainableBinaryFunction(new Sort()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.while"),
				() -> new ChainableBinaryFunction(new WhileFilter()));
		// Going by ChainableGeneralFunction's contract, a two-child node meets the predicate and
		// selects the chained form; other counts go to plain Accumulate.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.accumulate"),
				() -> new ChainableGeneralFunction(new ChainedNaryFunction(new Accumulate()),
						new Accumulate(), e -> e.jjtGetNumChildren() == 2));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.fold"), 
				() -> new ChainableBinaryFunction(new Fold()));
		// Uses the same pattern as accumulate: a two-child node selects the chained FoldOr, and
		// any other count goes to the plain FoldOr.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.foldOr"), 
				() -> new ChainableGeneralFunction(new ChainedNaryFunction(new FoldOr()),
						new FoldOr(), e -> e.jjtGetNumChildren() == 2));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.reduce"), 
				() -> new ChainableGeneralFunction(
						new ChainedNaryFunction(new Reduce()),
						new Reduce(), e -> e.jjtGetNumChildren()==2));
		// The chained form wraps Merge(true) while the plain form uses Merge(), so the two paths
		// are built differently.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.merge"), 
				() -> new ChainableGeneralFunction(
						new ChainedNaryFunction(new Merge(true)),
						new Merge(), e -> e.jjtGetNumChildren()==2));
		// Single-argument functions such as first, last and count are wrapped so that the chained
		// form is served by a ChainedUnaryFunction around the same instance.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.first"), 
				() -> new ChainableUnaryFunction(new First()));
		// The swapped wrapper reverses the chained call order: its apply calls eval(incoming
		// value, evaluated child). The chain value therefore becomes the first argument and the
		// written argument the second.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.firstOr"), 
				() -> new ChainableBinaryFunctionSwapped(new FirstOr()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.last"), 
				() -> new ChainableUnaryFunction(new Last()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.count"), 
				() -> new ChainableUnaryFunction(new LambdaCount()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.anyMatch"), 
				() -> new ChainableBinaryFunction(new AnyMatch(AnyMatch.Type.ANY)));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.noneMatch"), 
				() -> new ChainableBinaryFunction(new AnyMatch(AnyMatch.Type.NONE)));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.allMatch"), 
				() -> new ChainableBinaryFunction(new AnyMatch(AnyMatch.Type.ALL)));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.firstMatchOr"), 
					() -> new ChainableGeneralFunction(
						new ChainedNaryFunction(new FirstMatchOr()),
						new FirstMatchOr(), e -> e.jjtGetNumChildren()==2));
		// Unlike the two-child predicates above, apply takes its chained form when the node has
		// exactly one child.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.apply"),
				() -> new ChainableGeneralFunction(
						new ChainedNaryFunction(new Apply()),
						new Apply(), e -> e.jjtGetNumChildren()==1));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.define"),
				() -> new ChainedDefine());
		
		// The factory builds a ChainedGeneralFunction around Apply and sets its description inside
		// the supplier, so each instance it creates carries that description.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.chained"), 
				() -> {
					ChainedGeneralFunction cgf = new ChainedGeneralFunction(new Apply());
					cgf.setDescription(ExtMessages.getString("ChainableFunctionSet.chained.description"));
					return cgf;
				});
		putIfSet(ExtMessages.getString("ChainableFunctionSet.append"),
				() -> new ChainableBinaryFunctionSwapped(new Append()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.distinct"),
				() -> new ChainableUnaryFunction(new Distinct()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.flatten"),
				() -> new ChainableUnaryFunction(new Flatten()));
	}

	/**
	 * Constructor for the function set.
	 */
	public ChainableFunctionSet() {
		// The defaults are registered after common(), so the remaining entries use plain Number
		// arithmetic.
		common();
		putIfSet(ExtMessages.getString("ChainableFunctionSet.numericsort"), 
				() -> {
					// The comparator casts each element to Number and compares doubleValue. For
					// example, 10 and 2 compare as 10.0 > 2.0 and sort as 2, 10, while a
					// non-Number element causes a ClassCastException.
					ChainableUnaryFunction sort = new ChainableUnaryFunction(
							new ExternalSort((o1,o2)->Double.compare(((Number) o1).doubleValue(), 
									((Number) o2).doubleValue())));
					sort.setDescription(ExtMessages.getString("ChainableFunctionSet.numericsort.description"));
					return sort;
				});
		
		putIfSet(ExtMessages.getString("ChainableFunctionSet.reversenumericsort"), 
				() -> {
					// The arguments of Double.compare are swapped relative to numericsort, which
					// gives descending order: 2 and 10 sort as 10, 2.
					ChainableUnaryFunction sort = new ChainableUnaryFunction(
							new ExternalSort((o1,o2)->Double.compare(((Number) o2).doubleValue(), 
									((Number) o1).doubleValue())));
					sort.setDescription(ExtMessages.getString("ChainableFunctionSet.reversenumericsort.description"));
					return sort;
				});
		
		// The chained TerminalFunction is chosen when the node has zero children. A call written
		// with arguments uses the separately built plain TerminalFunction around MinMax.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.min"), 
				() -> new ChainableGeneralFunction(
						new ChainedUnaryFunction(
								new TerminalFunction(new MinMax(MinMax.MinMaxType.MIN))
								),
						new TerminalFunction(new MinMax(MinMax.MinMaxType.MIN)),
						e -> e.jjtGetNumChildren()==0
						));
		
		putIfSet(ExtMessages.getString("ChainableFunctionSet.max"), 
				() -> new ChainableGeneralFunction(
						new ChainedUnaryFunction(
								new TerminalFunction(new MinMax(MinMax.MinMaxType.MAX))
								),
						new TerminalFunction(new MinMax(MinMax.MinMaxType.MAX)),
						e -> e.jjtGetNumChildren()==0
						));
		
		putIfSet(ExtMessages.getString("ChainableFunctionSet.sum"), 
				() -> {
					// Sums with Add and passes 0.0 to TerminalNaryBinaryFunction. The field-based
					// version passes no such value.
					ChainableUnaryFunction sum = new ChainableUnaryFunction(
						new TerminalNaryBinaryFunction(new Add(),0.0)
					);
					sum.setDescription(ExtMessages.getString("ChainableFunctionSet.sum.description"));
					return sum;
				});
		// Limit and skip use their no-argument constructors here because no field is available.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.limit"),
				() -> new ChainableBinaryFunction(
						new Limit()
						));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.skip"),
				() -> new ChainableBinaryFunction(
						new Skip()
						));
	}
	
	/**
	 * Constructor for the function set which uses the extensible type mechanism
	 * @param field the field used for some operations
	 */
	public ChainableFunctionSet(FieldI field) {
		// Shared entries come first, and then the numeric entries are rebuilt from the field.
		common();
		putIfSet(ExtMessages.getString("ChainableFunctionSet.numericsort"), 
				() -> {
					ChainableUnaryFunction sort = new ChainableUnaryFunction(
							new ExternalSort(new FieldComparator(field,true)));
					sort.setDescription(ExtMessages.getString("ChainableFunctionSet.numericsort.description"));
					return sort;
				});
		
		putIfSet(ExtMessages.getString("ChainableFunctionSet.reversenumericsort"), 
				() -> {
					ChainableUnaryFunction sort = new ChainableUnaryFunction(
							new ExternalSort(new FieldComparator(field,false)));
					sort.setDescription(ExtMessages.getString("ChainableFunctionSet.reversenumericsort.description"));
					return sort;
				});
		
		// ElementMinMax takes the field, so comparisons follow the field's rules instead of
		// MinMax.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.min"), 
				() -> new ChainableGeneralFunction(
						new ChainedUnaryFunction(
								new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MIN,field))
								),
						new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MIN, field)),
						e -> e.jjtGetNumChildren()==0
						));
		
		putIfSet(ExtMessages.getString("ChainableFunctionSet.max"), 
				() -> new ChainableGeneralFunction(
						new ChainedUnaryFunction(
								new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MAX , field))
								),
						new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MAX, field)),
						e -> e.jjtGetNumChildren()==0
						));
		
		putIfSet(ExtMessages.getString("ChainableFunctionSet.sum"), 
				() -> {
					ChainableUnaryFunction sum = new ChainableUnaryFunction(
						new TerminalNaryBinaryFunction(NaryBinaryFunction.instanceOf((a1,a2)->{
							try {
								return field.add(a1,a2);
							} catch (EvaluationException e) {
								// The checked EvaluationException from field.add is wrapped in a
								// JepRuntimeException so that it can leave the lambda.
								throw new JepRuntimeException(e);
							} 
						}))
					);
					sum.setDescription(ExtMessages.getString("ChainableFunctionSet.sum.description"));
					return sum;
				});
		
		// When the field also implements IntegerConvertor, limit and skip receive it for their
		// counts. Otherwise they fall back to the same no-argument forms as the default
		// constructor.
		if(field instanceof IntegerConvertor) {
			IntegerConvertor ic = (IntegerConvertor) field;
			putIfSet(ExtMessages.getString("ChainableFunctionSet.limit"),
					() -> new ChainableBinaryFunction(
							new Limit(ic)
							));
			putIfSet(ExtMessages.getString("ChainableFunctionSet.skip"),
					() -> new ChainableBinaryFunction(
							new Skip(ic)
							));
		} else {
			putIfSet(ExtMessages.getString("ChainableFunctionSet.limit"),
					() -> new ChainableBinaryFunction(
							new Limit()
							));
			putIfSet(ExtMessages.getString("ChainableFunctionSet.skip"),
					() -> new ChainableBinaryFunction(
							new Skip()
							));
		}
	}
}
