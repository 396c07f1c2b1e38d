/*
 * Builds a Jep instance by hand that accepts lambda and list-processing syntax, and passes as long
 * as no step throws. It takes the standard operator table and inserts a range operator and three
 * more operators into it, each placed relative to the table's list or assignment operator. It then
 * builds a configurable parser from comment, string, number, symbol, operator and identifier
 * matchers, plus bracket, function, list-or-range and array-access matchers. The table, the parser
 * and a list processor go into the Jep, the lambda and list functions are registered by name, and
 * reinitializeComponents is called last.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.lambda.Append;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.Define;
import com.brarovel.extensions.lambda.Distinct;
import com.brarovel.extensions.lambda.ExternalSort;
import com.brarovel.extensions.lambda.Filter;
import com.brarovel.extensions.lambda.First;
import com.brarovel.extensions.lambda.FirstOr;
import com.brarovel.extensions.lambda.Flatten;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.FoldOr;
import com.brarovel.extensions.lambda.Iterate;
import com.brarovel.extensions.lambda.LambdaCount;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaRange;
import com.brarovel.extensions.lambda.Last;
import com.brarovel.extensions.lambda.Limit;
import com.brarovel.extensions.lambda.Merge;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.lambda.SendTo;
import com.brarovel.extensions.lambda.Skip;
import com.brarovel.extensions.lambda.Sort;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.extensions.lambda.TerminalFunction;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.extensions.lambda.WhileFilter;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.NumberTokenMatcher;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.misc.javaops.TernaryConditional;
import com.brarovel.jep.standard.StandardOperatorTable2;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
@SuppressWarnings("unused")
public class LambdaSetupTest {
  @Test
  public void testSetUp() throws JepException {

    // The standard table is the base here: the insert calls below use its getAssign() operator,
    // and the range operator uses its getList() operator, as the reference position.
    OperatorTable2 ot = new StandardOperatorTable2();

    // The range is written as ".." inside "[" and "]" and evaluated by LambdaRange; the final
    // number is passed to the constructor unchanged.
    RangeOperator range= new RangeOperator("..", "[", "]", new LambdaRange(), 16386);
    // The range is registered under the special RANGE slot rather than inserted like the other
    // operators, with the list operator given as its position.
    ot.addOperator(OperatorTable2.SpecialOperators.RANGE, range, ot.getList());

    // The conditional uses "?" and ":" and is evaluated by TernaryConditional. Like the next two
    // operators, it is inserted relative to the assignment operator.
    TernaryOperator chooseO = new TernaryOperator("cond", "?", ":", new TernaryConditional(), 32775);
    ot.insertOperator(chooseO, ot.getAssign());

    // "->" is evaluated by SendTo.
    Operator sendTo = new Operator("->", new SendTo(), 6);
    ot.insertOperator(sendTo, ot.getAssign());

    // "=>" is built by LambdaFunGenerator and declared with the BINARY flag instead of a numeric
    // value.
    Operator lambdaO = new Operator("=>", new LambdaFunGenerator(), Operator.BINARY);
    ot.insertOperator(lambdaO, ot.getAssign());

    ConfigurableParser cp = new ConfigurableParser();
    cp.addHashComments();
    cp.addSlashComments();
    cp.addSingleQuoteStrings();
    cp.addDoubleQuoteStrings();
    cp.addWhiteSpace();
    // The regex accepts "1.5", ".5", "12" and "1." with an optional exponent such as "2e-3". The
    // lookahead rejects "1." when another "." follows, so "1..5" splits into 1, "..", 5 rather
    // than "1." and ".5".
    cp.addTokenMatcher(new NumberTokenMatcher("((\\d+\\.\\d+)|(\\d+\\.(?!\\.))|(\\.\\d+)|(\\d+))(?:[eE][+-]?\\d+)?"));
    // ".." has to be a symbol here because the grammar matcher below looks up its token.
    cp.addSymbols("(", ")", "[", "]", ",", "..");
    // "(" and "[" are the symbols passed for implicit multiplication.
    cp.setImplicitMultiplicationSymbols("(", "[");
    cp.addOperatorTokenMatcher();
    cp.addIdentifiers();
    cp.addSemiColonTerminator();
    cp.addWhiteSpaceCommentFilter();
    cp.addBracketMatcher("(", ")");
    cp.addFunctionMatcher("(", ")", ",");
    // Fetches the "[", "]", "," and ".." tokens registered by addSymbols above, so that call has
    // to come first.
    ListOrRangeGrammarMatcher lgm = new ListOrRangeGrammarMatcher(cp.getSymbolToken("["), cp.getSymbolToken("]"), cp.getSymbolToken(","), cp.getSymbolToken(".."));
    cp.addGrammarMatcher(lgm);
    cp.addArrayAccessMatcher("[", "]");

    // The Jep takes the modified operator table, the parser and a StandardListProcessor, and the
    // functions below are added to this Jep's function table.
    Jep jep = new Jep(ot, cp, new StandardListProcessor());
    jep.getFunctionTable().addFunction("iterate", new Iterate());
    jep.getFunctionTable().addFunction("map", new LambdaMap());
    jep.getFunctionTable().addFunction("filter", new Filter());
    jep.getFunctionTable().addFunction("sort", new Sort());
    // Both elements are cast to Number and compared as doubles, in ascending order: comparing 3
    // with 1 returns a positive value, so 1 sorts first. A non-Number element throws
    // ClassCastException.
    jep.getFunctionTable().addFunction("nsort", new ExternalSort((x, y) -> Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())));
    // The arguments are swapped relative to nsort, which makes the order descending.
    jep.getFunctionTable().addFunction("rsort", new ExternalSort((x, y) -> Double.compare(((Number) y).doubleValue(), ((Number) x).doubleValue())));
    jep.getFunctionTable().addFunction("merge", new Merge());
    jep.getFunctionTable().addFunction("append", new Append());
    jep.getFunctionTable().addFunction("skip", new Skip());
    jep.getFunctionTable().addFunction("limit", new Limit());
    jep.getFunctionTable().addFunction("while", new WhileFilter());
    jep.getFunctionTable().addFunction("distinct", new Distinct());
    jep.getFunctionTable().addFunction("flatten", new Flatten());
    jep.getFunctionTable().addFunction("fold", new Fold());
    jep.getFunctionTable().addFunction("foldOr", new FoldOr());
    jep.getFunctionTable().addFunction("reduce", new Reduce());
    jep.getFunctionTable().addFunction("first", new First());
    jep.getFunctionTable().addFunction("firstOr", new FirstOr());
    jep.getFunctionTable().addFunction("last", new Last());
    jep.getFunctionTable().addFunction("count", new LambdaCount());
    // sum is built from the binary Add function together with the value 0.0.
    jep.getFunctionTable().addFunction("sum", new TerminalNaryBinaryFunction(new Add(), 0.0));
    // min and max wrap the same MinMax class, set to the MIN and MAX types.
    jep.getFunctionTable().addFunction("min", new TerminalFunction(new MinMax(MinMax.MinMaxType.MIN)));
    jep.getFunctionTable().addFunction("max", new TerminalFunction(new MinMax(MinMax.MinMaxType.MAX)));
    jep.getFunctionTable().addFunction("apply", new Apply());
    jep.getFunctionTable().addFunction("define", new Define());

    // Called after every operator, matcher and function has been added, so it runs with the full
    // setup.
    jep.reinitializeComponents();
  }
}
