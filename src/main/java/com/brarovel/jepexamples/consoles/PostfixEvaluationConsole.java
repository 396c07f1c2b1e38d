package com.brarovel.jepexamples.consoles;

import com.brarovel.jep.Jep;
import com.brarovel.jep.walkers.PostfixEvaluator;
import com.brarovel.jepexamples.EgMessages;

/**
 * A console which evaluates with the {@link PostfixEvaluator}, a tree walker
 * supporting callback functions, in place of the default evaluator.
 */
public class PostfixEvaluationConsole extends Console {

	@Override
	public void initialise() {
		jep = new Jep(new PostfixEvaluator());
	}

	@Override
	public void printIntroText() {
		println(EgMessages.getString("consoles.PostfixEvaluationConsole.IntroText"));
		printStdHelp();
	}

	/**
	 * Runs the console
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		new PostfixEvaluationConsole().run(args);
	}
}
