package com.brarovel.jep.configurableparser;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.util.Iterator;

/**
 * Builds a parse tree from a sequence of tokens.
 * Grammar matchers call back into it to parse sub-expressions.
 */
public interface GrammarParser {
	/**
	 * Parses the tokens of one statement.
	 * @param input the filtered tokens
	 * @return the parse tree, or null if there are no tokens
	 * @throws ParseException if the tokens do not form an expression
	 */
	public Node parse(Iterator<Token> input) throws ParseException;

	/**
	 * Sets the iterator the parser reads from, so that it can share one with another parser.
	 * @param it the iterator
	 */
	public void setIterator(Lookahead2Iterator<Token> it);

	/**
	 * Parses an expression from the current position, up to the first token that cannot
	 * continue it, which is left unconsumed.
	 * @return the parse tree of the expression
	 * @throws ParseException on a syntax error
	 */
	public Node parseSubExpression() throws ParseException;

	/**
	 * Parses a single operand with its prefix and suffix operators.
	 * @return the parse tree of the operand
	 * @throws ParseException on a syntax error
	 */
	public Node parsePrefixSuffix() throws ParseException;
}
