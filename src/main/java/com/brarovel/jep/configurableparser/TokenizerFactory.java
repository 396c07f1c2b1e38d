package com.brarovel.jep.configurableparser;

import com.brarovel.jep.JepComponent;

import java.io.BufferedReader;

/**
 * Makes the tokenizer used by a {@link ConfigurableParser}.
 * A factory added to a Jep instance as an additional component replaces the parser's own.
 */
public interface TokenizerFactory extends JepComponent {
	/**
	 * @param cp the configurable parser, which holds the token matchers
	 * @param br the input
	 * @return a new tokenizer reading from the input
	 */
	public Tokenizer newInstance(ConfigurableParser cp, BufferedReader br);
}
