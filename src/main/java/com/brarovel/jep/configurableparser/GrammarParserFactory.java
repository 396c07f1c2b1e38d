package com.brarovel.jep.configurableparser;

import com.brarovel.jep.JepComponent;

/**
 * Makes the grammar parser used by a {@link ConfigurableParser}.
 * A factory added to a Jep instance as an additional component replaces the parser's own.
 */
public interface GrammarParserFactory extends JepComponent {
	/**
	 * @param cp the configurable parser, which holds the grammar matchers
	 * @return a new grammar parser
	 */
	public GrammarParser newInstance(ConfigurableParser cp);
}
