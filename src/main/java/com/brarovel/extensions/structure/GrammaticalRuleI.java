package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.io.Serializable;

/**
 * A rule of a structured grammar, such as a block, a loop or a statement.
 * Rules are combined into a tree whose head is given to
 * {@link StructuredParser#setStructuredRules(GrammaticalRuleI)}.
 */
public interface GrammaticalRuleI extends Serializable {
	/**
	 * Attempts to match the rule at the current position.
	 * @param it the token iterator
	 * @param parser the parser, used to parse expressions
	 * @return the node built, or null, without consuming any token, if the rule does not start here
	 * @throws ParseException if the rule starts here but is malformed
	 */
	Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException;

	/**
	 * Initialises the rule.
	 * @param jep the Jep instance
	 */
	void init(Jep jep);
}
