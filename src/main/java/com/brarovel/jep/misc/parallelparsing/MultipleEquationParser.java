package com.brarovel.jep.misc.parallelparsing;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.parser.Node;

import java.io.Reader;

/**
 * Parses the equations of one input, one at a time.
 * Each instance has its own tokenizer, so several instances can be used in different threads.
 * 
 * @see ParallelConfigurableParser#newMultipleEquationParser(Reader)
 */
public class MultipleEquationParser {

	private final ConfigurableParser cp;

	/**
	 * @param cp the parser to use, which is not used for anything else
	 * @param reader the input
	 */
	public MultipleEquationParser(ConfigurableParser cp, Reader reader) {
		this.cp = cp;
		cp.restart(reader);
	}

	/**
	 * Parses the next equation.
	 * @return the parsed equation, or null at the end of the input
	 * @throws ParseException if parsing fails
	 */
	public Node continueParsing() throws ParseException {
		return cp.continueParse();
	}
}
