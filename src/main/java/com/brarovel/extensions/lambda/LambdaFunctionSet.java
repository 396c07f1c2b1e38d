/*
 * Registers the lambda-related list functions under names read from the extension's message
 * resources, each created by a supplier passed to putIfSet. common() adds the functions that do
 * not depend on how numbers are represented. The no-argument constructor adds sorting, min, max,
 * sum, skip and limit that work on Java Numbers as doubles. The field constructor registers the
 * same names using the given field's comparison, element min and max, addition and, when the field
 * offers one, its integer conversion.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.misc.FunctionSet;

public class LambdaFunctionSet extends FunctionSet {

	private static final long serialVersionUID = 330L;
	
	public LambdaFunctionSet(){
		// Both constructors call common() before their own registrations.
		common();

		putIfSet(ExtMessages.getString("LambdaFunctionSet.numericsort"),
				()->{
					// Compares by double value, so Number subclasses can be mixed: Integer 2 sorts
					// before Double 2.5. A non-Number element raises ClassCastException.
					ExternalSort sort = new ExternalSort((Object a, Object b) -> Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()));
					sort.setDescription(ExtMessages.getString("LambdaFunctionSet.numericsort.description"));
					return sort;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.reversenumericsort"),
				()->{
					ExternalSort sort = new ExternalSort(
							(Object a, Object b) ->{ double d = ((Number) a).doubleValue(); return Double.compare(((Number) b).doubleValue(), d);});
					sort.setDescription(ExtMessages.getString("LambdaFunctionSet.reversenumericsort.description"));
					return sort;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.min"), 
				()->{
					return new TerminalFunction(new MinMax(MinMax.MinMaxType.MIN));
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.max"), 
				()->{
					return new TerminalFunction(new MinMax(MinMax.MinMaxType.MAX));
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.sum"),
				()->{
					// Unlike the field version, this sum passes 0.0 as a second constructor
					// argument alongside the standard addition.
					TerminalNaryBinaryFunction sum = new TerminalNaryBinaryFunction(new Add(),0.0);
					sum.setDescription(ExtMessages.getString("LambdaFunctionSet.sum.description"));
					return sum;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.skip"),
				()->{
					return new Skip();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.limit"),
				()->{
					return new Limit();
				});

	}

	/**
	 * In the field version, every number-sensitive function delegates to f, so elements can be
	 * values of that field rather than doubles.
	 */
	public LambdaFunctionSet(FieldI f){
		common();

		putIfSet(ExtMessages.getString("LambdaFunctionSet.numericsort"),
				()->{
					// The same FieldComparator class serves both sorts; true is passed here and
					// false for the reverse sort.
					ExternalSort sort = new ExternalSort(new FieldComparator(f, true));
					sort.setDescription(ExtMessages.getString("LambdaFunctionSet.numericsort.description"));
					return sort;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.reversenumericsort"),
				()->{
					ExternalSort sort = new ExternalSort(new FieldComparator(f, false));
					sort.setDescription(ExtMessages.getString("LambdaFunctionSet.reversenumericsort.description"));
					return sort;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.min"), 
				()->{
					// Element min and max compare through the field, using the type constant to
					// pick the direction.
					return new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MIN,f));
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.max"), 
				()->{
					return new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MAX,f));
				});
				
		putIfSet(ExtMessages.getString("LambdaFunctionSet.sum"),
				()->{
					// Field addition can throw a checked EvaluationException. Inside the lambda it
					// is rethrown wrapped in an unchecked JepRuntimeException.
					TerminalNaryBinaryFunction sum = new TerminalNaryBinaryFunction(NaryBinaryFunction.instanceOf((a,b)-> {
						try {
							return f.add(a, b);
						} catch(EvaluationException e) {
							throw new JepRuntimeException(e);
						}
					}));
					sum.setDescription(ExtMessages.getString("LambdaFunctionSet.sum.description"));
					return sum;
				});
		
		// use the field's integer conversion when it provides one
		if(f instanceof IntegerConvertor fc) {
			putIfSet(ExtMessages.getString("LambdaFunctionSet.skip"),
					()->{
						return new Skip(fc);
					});

			putIfSet(ExtMessages.getString("LambdaFunctionSet.limit"),
					()->{
						return new Limit(fc);
					});						
		} else {
			// Without an integer convertor, skip and limit use their default constructors, as in
			// the no-argument set.
			putIfSet(ExtMessages.getString("LambdaFunctionSet.skip"),
					()->{
						return new Skip();
					});

			putIfSet(ExtMessages.getString("LambdaFunctionSet.limit"),
					()->{
						return new Limit();
					});
		}
	}
	
	void common() {
		// Each supplier returns a new object on every call, so no instance is shared between
		// registrations.
		putIfSet(ExtMessages.getString("LambdaFunctionSet.iterate"),
				()->{
					// iterate builds a list from a seed, a body lambda and a predicate lambda.
					return new Iterate();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.map"), 
				()->{
					return new LambdaMap();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.while"), 
				()->{
					return new WhileFilter();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.filter"), 
				()->{
					return new Filter();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.sort"), 
				()->{
					return new Sort();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.merge"), 
				()->{
					return new Merge();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.accumulate"), 
				()->{
					return new Accumulate();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.append"), 
				()->{
					return new Append();
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.distinct"), 
				()->{
					return new Distinct();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.flatten"),
				()->{
					// flatten removes one level of nesting.
					return new Flatten();
				});
		
		// fold and foldOr differ on empty lists: fold defers to its zero-length behaviour, while
		// foldOr returns its default argument.
		putIfSet(ExtMessages.getString("LambdaFunctionSet.fold"),
				()->{
					return new Fold();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.foldOr"),
				()->{
					return new FoldOr();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.reduce"),
				()->{
					return new Reduce();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.first"),
				()->{
					return new First();
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.firstOr"),
				()->{
					// firstOr returns its default when the list is empty.
					return new FirstOr();
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.last"),
				()->{
					return new Last();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.count"),
				()->{
					// count returns the element count through the Jep number factory.
					return new LambdaCount();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.anyMatch"), 
				()->{
					// One AnyMatch class serves any, none and all matching, chosen by its Type
					// argument.
					return new AnyMatch(AnyMatch.Type.ANY);
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.noneMatch"), 
				()->{
					return new AnyMatch(AnyMatch.Type.NONE);
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.allMatch"), 
				()->{
					return new AnyMatch(AnyMatch.Type.ALL);
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.firstMatchOr"), 
				()->{
					return new FirstMatchOr();
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.apply"), 
				()->{
					return new Apply();
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.define"), 
				()->{
					return new Define();
				});
	}

}
