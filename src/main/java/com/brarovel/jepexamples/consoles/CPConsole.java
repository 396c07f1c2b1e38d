package com.brarovel.jepexamples.consoles;

import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jepexamples.EgMessages;

/**
 * A console which parses with the {@link StandardConfigurableParser} in place of the standard
 * parser.
 */
public class CPConsole extends Console {

	@Override
	public void initialise() {
		jep = new Jep(new StandardConfigurableParser());
	}

	@Override
	public void printIntroText() {
		println(EgMessages.getString("consoles.CPConsole.IntroText"));
		printStdHelp();
	}

	/**
	 * Runs the console
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		new CPConsole().run(args);
	}
}
