/*
 * Sets up a console whose Jep instance parses lambda expressions, ranges and dictionaries.
 * initialise builds the Jep from a lambda operator table, a range-aware parser, a list processor
 * and a lambda function set, then attaches dictionary components that map missing values. After
 * each command, finaliseCommand re-runs component initialisation when the command begins with the
 * define keyword, and then hands the command to the base console.
 */
package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.lambda.LambdaFunctionSet;
import com.brarovel.extensions.lambda.LambdaOperatorTable;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.parser.Node;
import com.brarovel.jepexamples.consoles.Console;

/**
 * Parsing for lambda functions.
 */
public class LambdaConsole extends Console {

  /**
   * Looked up once, when the class loads; any command starting with this text makes
   * finaliseCommand reinitialise the Jep components.
   */
  private static final String DEFINE_COMMAND = ExtMessages.getString("LambdaFunctionSet.define");

  public LambdaConsole() {
    JepMessages.addBundle("com.brarovel.extensions.messages");
  }

  @Override
  public void initialise() {
    // The range symbol ".." given here is also passed to the parser on the next line, so the two
    // must be changed together.
    LambdaOperatorTable opTab = new LambdaOperatorTable("=>","..","->",true);
    ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
    StandardListProcessor listProcessor = new StandardListProcessor();
    LambdaFunctionSet funTab =  new LambdaFunctionSet();
    jep = new Jep(opTab, parser, listProcessor, funTab);
    jep.setComponent(new DictionaryComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, false));
  }

  @Override
  public void printIntroText() {
    println(ExtMessages.getString("com.brarovel.extexamples.consoles.LambdaConsole.IntroText"));
    println(ExtMessages.getString("com.brarovel.extexamples.consoles.ChainedConsole.DictHelp"));
    printStdHelp();
  }

  @Override
  public void printHelp() {
    super.printHelp();
    println(ExtMessages.getString("com.brarovel.extexamples.consoles.LambdaConsole.Help"));
  }


  @Override
  public boolean finaliseCommand(String cmd, Node res, Object obj) {
    if(cmd.startsWith(DEFINE_COMMAND)) {
      // Only define commands pay for this refresh; every other command goes straight to the base
      // class.
      jep.reinitializeComponents();
    }
    return super.finaliseCommand(cmd, res, obj);
  }

  public static void main(String s[]) {
    new LambdaConsole().run(s);
  }

}
