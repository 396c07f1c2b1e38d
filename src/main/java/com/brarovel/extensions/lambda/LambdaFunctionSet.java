package com.brarovel.extensions.lambda;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.misc.FunctionSet;

/**
 * Registers the list-processing functions, each under a name read from ExtMessages. Every supplier
 * creates a new instance each time it is called.
 */
public class LambdaFunctionSet extends FunctionSet {

	private static final long serialVersionUID = 330L;
	
	/**
	 * Works on plain Java numbers.
	 */
	public LambdaFunctionSet(){
		common();

		putIfSet(ExtMessages.getString("LambdaFunctionSet.numericsort"),
				()->{
					// Compares by doubleValue, so every element must be a Number. Large longs can
					// tie: 9007199254740993 and 9007199254740992 become the same double.
					ExternalSort ing = new ExternalSort((Object a, Object b) -> Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()));
					ing.setDescription(ExtMessages.getString("LambdaFunctionSet.numericsort.description"));
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.reversenumericsort"),
				()->{
					ExternalSort ing = new ExternalSort(
							(Object a, Object b) ->{ double d = ((Number) a).doubleValue(); return Double.compare(((Number) b).doubleValue(), d);});
					ing.setDescription(ExtMessages.getString("LambdaFunctionSet.reversenumericsort.description"));
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.min"), 
				()->{
					PostfixMathCommandI ing = new TerminalFunction(new MinMax(MinMax.MinMaxType.MIN));
					return ing;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.max"), 
				()->{
					PostfixMathCommandI ing = new TerminalFunction(new MinMax(MinMax.MinMaxType.MAX));
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.sum"),
				()->{
					// Unlike the field version, this sum is built with Add and a 0.0 argument.
					TerminalNaryBinaryFunction ing = new TerminalNaryBinaryFunction(new Add(),0.0);
					ing.setDescription(ExtMessages.getString("LambdaFunctionSet.sum.description"));
					return ing;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.skip"),
				()->{
					PostfixMathCommandI ing = new Skip();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.limit"),
				()->{
					PostfixMathCommandI ing = new Limit();
					return ing;
				});

	}

	/**
	 * Sorting, min, max and sum go through the field f, so element types other than plain numbers
	 * are handled by the field.
	 */
	public LambdaFunctionSet(FieldI f){
		common();

		putIfSet(ExtMessages.getString("LambdaFunctionSet.numericsort"),
				()->{
					// The boolean picks the direction: true here, false for the reverse sort.
					ExternalSort ing = new ExternalSort(new FieldComparator(f, true));
					ing.setDescription(ExtMessages.getString("LambdaFunctionSet.numericsort.description"));
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.reversenumericsort"),
				()->{
					ExternalSort ing = new ExternalSort(new FieldComparator(f, false));
					ing.setDescription(ExtMessages.getString("LambdaFunctionSet.reversenumericsort.description"));
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.min"), 
				()->{
					PostfixMathCommandI ing = new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MIN,f));
					return ing;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.max"), 
				()->{
					PostfixMathCommandI ing = new TerminalFunction(new ElementMinMax(ElementMinMax.Type.MAX,f));
					return ing;
				});
				
		putIfSet(ExtMessages.getString("LambdaFunctionSet.sum"),
				()->{
					// The field's add can throw the checked EvaluationException, which this lambda
					// cannot declare, so it is wrapped unchecked.
					TerminalNaryBinaryFunction ing = new TerminalNaryBinaryFunction(NaryBinaryFunction.instanceOf((a,b)-> {
						try {
							return f.add(a, b);
						} catch(EvaluationException e) {
							throw new JepRuntimeException(e);
						}
					}));
					ing.setDescription(ExtMessages.getString("LambdaFunctionSet.sum.description"));
					return ing;
				});
		
		// use the field's integer conversion when it provides one
		if(f instanceof IntegerConvertor fc) {
			putIfSet(ExtMessages.getString("LambdaFunctionSet.skip"),
					()->{
						PostfixMathCommandI ing = new Skip(fc);
						return ing;
					});

			putIfSet(ExtMessages.getString("LambdaFunctionSet.limit"),
					()->{
						PostfixMathCommandI ing = new Limit(fc);
						return ing;
					});						
		} else {
			// Without an integer convertor, skip and limit use their default constructors.
			putIfSet(ExtMessages.getString("LambdaFunctionSet.skip"),
					()->{
						PostfixMathCommandI ing = new Skip();
						return ing;
					});

			putIfSet(ExtMessages.getString("LambdaFunctionSet.limit"),
					()->{
						PostfixMathCommandI ing = new Limit();
						return ing;
					});
		}
	}
	
	/**
	 * Functions that do not depend on the number type. Both constructors call this before
	 * registering the type-specific ones.
	 */
	void common() {
		putIfSet(ExtMessages.getString("LambdaFunctionSet.iterate"),
				()->{
					PostfixMathCommandI ing = new Iterate();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.map"), 
				()->{
					PostfixMathCommandI ing = new LambdaMap();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.while"), 
				()->{
					PostfixMathCommandI ing = new WhileFilter();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.filter"), 
				()->{
					PostfixMathCommandI ing = new Filter();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.sort"), 
				()->{
					PostfixMathCommandI ing = new Sort();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.merge"), 
				()->{
					PostfixMathCommandI ing = new Merge();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.accumulate"), 
				()->{
					PostfixMathCommandI ing = new Accumulate();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.append"), 
				()->{
					PostfixMathCommandI ing = new Append();
					return ing;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.distinct"), 
				()->{
					PostfixMathCommandI ing = new Distinct();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.flatten"),
				()->{
					PostfixMathCommandI ing = new Flatten();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.fold"),
				()->{
					PostfixMathCommandI ing = new Fold();
					return ing;
				});
		
		// foldOr takes an explicit result for an empty list, where fold uses its zero-length
		// behaviour.
		putIfSet(ExtMessages.getString("LambdaFunctionSet.foldOr"),
				()->{
					PostfixMathCommandI ing = new FoldOr();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.reduce"),
				()->{
					PostfixMathCommandI ing = new Reduce();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.first"),
				()->{
					PostfixMathCommandI ing = new First();
					return ing;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.firstOr"),
				()->{
					PostfixMathCommandI ing = new FirstOr();
					return ing;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.last"),
				()->{
					PostfixMathCommandI ing = new Last();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.count"),
				()->{
					PostfixMathCommandI ing = new LambdaCount();
					return ing;
				});
		
		// One AnyMatch class serves any, none and all, chosen by its type.
		putIfSet(ExtMessages.getString("LambdaFunctionSet.anyMatch"), 
				()->{
					PostfixMathCommandI ing = new AnyMatch(AnyMatch.Type.ANY);
					return ing;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.noneMatch"), 
				()->{
					PostfixMathCommandI ing = new AnyMatch(AnyMatch.Type.NONE);
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.allMatch"), 
				()->{
					PostfixMathCommandI ing = new AnyMatch(AnyMatch.Type.ALL);
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.firstMatchOr"), 
				()->{
					PostfixMathCommandI ing = new FirstMatchOr();
					return ing;
				});
		
		putIfSet(ExtMessages.getString("LambdaFunctionSet.apply"), 
				()->{
					PostfixMathCommandI ing = new Apply();
					return ing;
				});

		putIfSet(ExtMessages.getString("LambdaFunctionSet.define"), 
				()->{
					PostfixMathCommandI ing = new Define();
					return ing;
				});
	}

}
