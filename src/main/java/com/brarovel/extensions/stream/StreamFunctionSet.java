/*
 * Builds a table of stream functions keyed by names read from ExtMessages, each registered through
 * putIfSet with a supplier that constructs new function objects. Both constructors first call
 * common for the type-independent entries and then add sorts, min, max, sum, limit and skip. The
 * no-argument constructor compares elements as Numbers by their double value, while the FieldI
 * constructor takes comparison, addition and zero from the field. Most entries wrap the stream
 * function in a Chainable or Chained wrapper. ChainableGeneralFunction receives a chained form, a
 * plain form and a predicate on the parse node's number of children.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.chained.ChainableBinaryFunction;
import com.brarovel.extensions.chained.ChainableBinaryFunctionSwapped;
import com.brarovel.extensions.chained.ChainableGeneralFunction;
import com.brarovel.extensions.chained.ChainableUnaryFunction;
import com.brarovel.extensions.chained.ChainedDefine;
import com.brarovel.extensions.chained.ChainedGeneralFunction;
import com.brarovel.extensions.chained.ChainedNaryFunction;
import com.brarovel.extensions.chained.ChainedUnaryFunction;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.lambda.AnyMatch;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.FirstMatchOr;
import com.brarovel.extensions.lambda.Flatten;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.misc.FunctionSet;

public class StreamFunctionSet extends FunctionSet {

	private static final long serialVersionUID = 330L;
	public StreamFunctionSet(){
		// Shared entries are registered before the numeric ones below.
		this.common();

		putIfSet(ExtMessages.getString("StreamFunctionSet.numericsort"), 
				() -> {
					// The comparator casts both operands to Number, so a non-numeric element fails
					// with a ClassCastException only when the sorted stream is consumed. For
					// example, [3,1,2] becomes [1,2,3].
					ChainableUnaryFunction f = new ChainableUnaryFunction(
						new StreamExternalSort((Object a, Object b) -> Double.compare( ((Number)a).doubleValue(), ((Number)b).doubleValue())));
					f.setDescription(ExtMessages.getString("StreamFunctionSet.numericsort.description"));
					return f;
				});

		putIfSet(ExtMessages.getString("StreamFunctionSet.reversenumericsort"), 
				() -> {
					ChainableUnaryFunction f = new ChainableUnaryFunction(
						new StreamExternalSort((Object a, Object b) -> {
							double d1 = ((Number)a).doubleValue();
							// Reverse order comes from swapping the operands of Double.compare, so
							// [3,1,2] becomes [3,2,1].
							return Double.compare( ((Number)b).doubleValue(),d1);
						}));
					f.setDescription(ExtMessages.getString("StreamFunctionSet.reversenumericsort.description"));
					return f;
				});

		// Min and max share the same ascending comparator; the MinMaxType argument is the only
		// difference between the two entries.
		putIfSet(ExtMessages.getString("StreamFunctionSet.min"), 
				() -> new ChainableUnaryFunction(
			            new StreamMinMax(MinMax.MinMaxType.MIN, (Object a, Object b) -> Double.compare( ((Number)a).doubleValue(), ((Number)b).doubleValue()))
			        ));

		putIfSet(ExtMessages.getString("StreamFunctionSet.max"), 
				() -> new ChainableUnaryFunction(
			            new StreamMinMax(MinMax.MinMaxType.MAX, (Object a, Object b) -> Double.compare( ((Number)a).doubleValue(), ((Number)b).doubleValue()))
			        ));

		putIfSet(ExtMessages.getString("StreamFunctionSet.sum"), 
				() -> {
					// Add is paired with the double 0.0 here, whereas the field constructor pairs
					// field addition with field.getZero().
					ChainableUnaryFunction f = new ChainableUnaryFunction( 
						new StreamTerminalNaryBinaryFunction(new Add(), 0.0));
					f.setDescription(ExtMessages.getString("StreamFunctionSet.sum.description"));
					return f;
				});

		// Without a field, limit and skip use their no-argument constructors.
		putIfSet(ExtMessages.getString("StreamFunctionSet.limit"), 
				() -> new ChainableBinaryFunction(new StreamLimit()));

		putIfSet(ExtMessages.getString("StreamFunctionSet.skip"), 
				() -> new ChainableBinaryFunction(new StreamSkip()));

	}


	@SuppressWarnings("unchecked")
	public StreamFunctionSet(FieldI field) {
		this.common();

		putIfSet(ExtMessages.getString("StreamFunctionSet.numericsort"), 
				() -> {
					ChainableUnaryFunction f = new ChainableUnaryFunction(
						new StreamExternalSort(new FieldComparator(field, true)));
					f.setDescription(ExtMessages.getString("StreamFunctionSet.numericsort.description"));
					return f;
				});

		putIfSet(ExtMessages.getString("StreamFunctionSet.reversenumericsort"), 
				() -> {
					ChainableUnaryFunction f = new ChainableUnaryFunction(
						new StreamExternalSort(new FieldComparator(field, false)));
					f.setDescription(ExtMessages.getString("StreamFunctionSet.reversenumericsort.description"));
					return f;
				});
		
		putIfSet(ExtMessages.getString("StreamFunctionSet.min"), 
				() -> new ChainableGeneralFunction(
						new ChainedUnaryFunction(new StreamTerminalFunction(new ElementMinMax(ElementMinMax.Type.MIN, field))),
						new StreamTerminalFunction(new ElementMinMax(ElementMinMax.Type.MIN, field)), 
						(node) -> node.jjtGetNumChildren()==0));

		putIfSet(ExtMessages.getString("StreamFunctionSet.max"), 
				() ->  new ChainableGeneralFunction(
						new ChainedUnaryFunction(new StreamTerminalFunction(new ElementMinMax(ElementMinMax.Type.MAX, field))),
						new StreamTerminalFunction(new ElementMinMax(ElementMinMax.Type.MAX, field)), 
						(node) -> node.jjtGetNumChildren()==0));

		putIfSet(ExtMessages.getString("StreamFunctionSet.sum"), 
				() -> {
					ChainableUnaryFunction f = new ChainableUnaryFunction( 
						new StreamTerminalNaryBinaryFunction(NaryBinaryFunction.instanceOf((a,b) -> {
							try {
								return field.add(a, b);
							} catch (EvaluationException e) {
								// The checked EvaluationException from field.add is rethrown
								// unchecked as JepRuntimeException so that it can leave the
								// lambda.
								throw new JepRuntimeException(e);
							}
							}), 
							field.getZero())
						);
					f.setDescription(ExtMessages.getString("StreamFunctionSet.sum.description"));
					return f;
				});
		
		// Only a field that is also an IntegerConvertor passes a converter to limit and skip for
		// their count argument; any other field falls back to the same constructors as the
		// no-argument set.
		if(field instanceof IntegerConvertor) {
			IntegerConvertor intConvertor = (IntegerConvertor)field;
			putIfSet(ExtMessages.getString("StreamFunctionSet.limit"), 
					() -> new ChainableBinaryFunction(new StreamLimit(intConvertor)));

			putIfSet(ExtMessages.getString("StreamFunctionSet.skip"), 
					( ) -> new ChainableBinaryFunction(new StreamSkip(intConvertor)));
		} else {
			putIfSet(ExtMessages.getString("StreamFunctionSet.limit"), 
					 ()-> new ChainableBinaryFunction(new StreamLimit()));

			putIfSet(ExtMessages.getString("StreamFunctionSet.skip"), 
					( ) -> new ChainableBinaryFunction(new StreamSkip()));
		}
	}
	
	/**
	 * Registers the entries shared by both constructors; each constructor calls it first.
	 */
	void common() {
		putIfSet(ExtMessages.getString("StreamFunctionSet.iterate"), () -> new StreamIterate());
		putIfSet(ExtMessages.getString("StreamFunctionSet.map"), () -> new ChainableBinaryFunction(new StreamMap())); 
		putIfSet(ExtMessages.getString("StreamFunctionSet.filter"), () -> new ChainableBinaryFunction(new StreamFilter()));
		putIfSet(ExtMessages.getString("StreamFunctionSet.sort"), () -> new ChainableBinaryFunction(new StreamSort()));
		putIfSet(ExtMessages.getString("StreamFunctionSet.while"), () -> new ChainableBinaryFunction(new StreamWhile()));
		// Accumulate, anyMatch, noneMatch, allMatch, firstMatchOr and flatten take their names
		// from ChainableFunctionSet keys rather than StreamFunctionSet ones.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.accumulate"), 
				() -> new ChainableGeneralFunction(
						new ChainedNaryFunction(new StreamAccumulate()),  
						new StreamAccumulate(),
						node -> node.jjtGetNumChildren()==2));
		putIfSet(ExtMessages.getString("StreamFunctionSet.loop"), () -> new ChainableUnaryFunction(new StreamLoop()));
		putIfSet(ExtMessages.getString("StreamFunctionSet.fold"), () ->new ChainableBinaryFunction(new StreamFold()));
		// Fold-or uses StreamFoldOr for both forms and picks between them by a node with two
		// children.
		putIfSet(ExtMessages.getString("StreamFunctionSet.foldOr"), () ->new ChainableGeneralFunction(
				new ChainedNaryFunction(new StreamFoldOr()), 
				new StreamFoldOr(), 
				node -> node.jjtGetNumChildren()==2) );
		// Reduce pairs StreamReduce for the chained form with the lambda Reduce for the plain
		// form.
		putIfSet(ExtMessages.getString("StreamFunctionSet.reduce"), () -> new ChainableGeneralFunction(
				new ChainedNaryFunction(new StreamReduce()),
				new Reduce(),
				node -> node.jjtGetNumChildren()==2) );
		putIfSet(ExtMessages.getString("StreamFunctionSet.first"), () ->new ChainableUnaryFunction(new StreamFirst()));
		putIfSet(ExtMessages.getString("StreamFunctionSet.firstOr"), () ->new ChainableBinaryFunction(new StreamFirstOr()));
		putIfSet(ExtMessages.getString("StreamFunctionSet.last"), () ->new ChainableUnaryFunction(new StreamLast()));
		putIfSet(ExtMessages.getString("StreamFunctionSet.count"), () ->new ChainableUnaryFunction(new StreamCount()));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.anyMatch"), () -> new ChainableBinaryFunction(new StreamAnyMatch(AnyMatch.Type.ANY)));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.noneMatch"), () -> new ChainableBinaryFunction(new StreamAnyMatch(AnyMatch.Type.NONE)));
		putIfSet(ExtMessages.getString("ChainableFunctionSet.allMatch"), () -> new ChainableBinaryFunction(new StreamAnyMatch(AnyMatch.Type.ALL)));
		// FirstMatchOr comes from the lambda package in both forms, not StreamFirstMatchOr.
		putIfSet(ExtMessages.getString("ChainableFunctionSet.firstMatchOr"), () -> new ChainableGeneralFunction(new ChainedNaryFunction(new FirstMatchOr()), 
			new FirstMatchOr(), 
			(node) -> node.jjtGetNumChildren()==2));
		// Apply chooses its form by a node with one child, while most other general entries here
		// test for two.
		putIfSet(ExtMessages.getString("StreamFunctionSet.apply"), () -> new ChainableGeneralFunction( new ChainedNaryFunction(new StreamApply()), new StreamApply(),
			nd -> nd.jjtGetNumChildren()==1));

		putIfSet(ExtMessages.getString("StreamFunctionSet.chained"), () -> {
				// The chained entry wraps the lambda Apply directly, with no plain form.
				ChainedGeneralFunction cgf = new ChainedGeneralFunction(new Apply());
				cgf.setDescription(ExtMessages.getString("StreamFunctionSet.chained.description"));
				return cgf;
			});
		putIfSet(ExtMessages.getString("StreamFunctionSet.define"), () -> new ChainedDefine());
		// Append is the only entry wrapped in ChainableBinaryFunctionSwapped.
		putIfSet(ExtMessages.getString("StreamFunctionSet.append"), () -> new ChainableBinaryFunctionSwapped(new StreamAppend()));
		// Merge gives StreamMerge(true) to the chained form and the no-argument StreamMerge to the
		// plain form.
		putIfSet(ExtMessages.getString("StreamFunctionSet.merge"), 
				() -> new ChainableGeneralFunction(new ChainedNaryFunction(new StreamMerge(true)), 
					 new StreamMerge(), 
					(node) -> node.jjtGetNumChildren()==2 ) );
		// toList is wrapped only in ChainedUnaryFunction, with no chainable choice.
		putIfSet(ExtMessages.getString("StreamFunctionSet.toList"), () -> new ChainedUnaryFunction(new StreamToList()));
		putIfSet(ExtMessages.getString("StreamFunctionSet.distinct"), () ->new ChainableUnaryFunction(new StreamDistinct()));
		// Clone, car and cdr are registered without any wrapper.
		putIfSet(ExtMessages.getString("StreamFunctionSet.clone"), () -> new StreamClone());
		putIfSet(ExtMessages.getString("StreamFunctionSet.car"), () -> new StreamCar());
		putIfSet(ExtMessages.getString("StreamFunctionSet.cdr"), () -> new StreamCdr());
		putIfSet(ExtMessages.getString("ChainableFunctionSet.flatten"), () -> new ChainableUnaryFunction(new Flatten()));
	}
}
