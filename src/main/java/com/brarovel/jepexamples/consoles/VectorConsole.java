package com.brarovel.jepexamples.consoles;

import com.brarovel.jepexamples.EgMessages;

/**
 * A console for calculations with vectors: lists such as [1,2,3] are added, subtracted,
 * multiplied by scalars, and combined by the dot (.) and cross (^^) products.
 */
public class VectorConsole extends Console {

	@Override
	public void printIntroText() {
		println(EgMessages.getString("consoles.VectorConsole.IntroText"));
		printStdHelp();
	}

	@Override
	public void printHelp() {
		super.printHelp();
		println(EgMessages.getString("consoles.VectorConsole.Help"));
	}

	/**
	 * Runs the console
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		new VectorConsole().run(args);
	}
}
