/*
 * Builds a lambda-capable Jep from ready-made parts: an operator table given the "=>", ".." and
 * "->" symbols, a parser with range support, a lambda function set and a list processor. It passes
 * if construction throws nothing.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.lambda.LambdaFunctionSet;
import com.brarovel.extensions.lambda.LambdaOperatorTable;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
@SuppressWarnings("unused")
public class LambdaSimpleTest {
  @Test
  public void testSetUp() throws JepException {

    // The ".." passed here is also passed to the parser on the next line.
    LambdaOperatorTable lot = new LambdaOperatorTable("=>","..","->",true);
    ConfigurableParserWithRange cp = new ConfigurableParserWithRange("..");
    LambdaFunctionSet lfs = new LambdaFunctionSet();
    StandardListProcessor lp = new StandardListProcessor();
    Jep jep = new Jep(lot, cp, lfs, lp);
  }
}
