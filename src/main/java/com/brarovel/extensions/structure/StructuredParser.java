package com.brarovel.extensions.structure;

import com.brarovel.jep.configurableparser.ConfigurableParser;

/**
 * A configurable parser for structured programs: statements, blocks, loops and conditionals.
 * Subclasses set up the token and grammar matchers as for a {@link ConfigurableParser},
 * build the grammatical rules, and pass the top level rule to {@link #setStructuredRules(GrammaticalRuleI)}.
 * Expressions within the statements are parsed by the shunting yard parser.
 */
public class StructuredParser extends ConfigurableParser {
	private static final long serialVersionUID = 330L;

	public StructuredParser() {
		super();
	}

	/**
	 * Sets the top level rule, typically a {@link SequenceRule}, used to parse the input.
	 * @param head the top level rule
	 */
	public void setStructuredRules(GrammaticalRuleI head) {
		setGrammarParserFactory(new StructuredGrammarParser.StructuredGrammarParserFactory(head));
	}
}
