package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

/**
 * Grammar rule for parsing an expression using the installed InnerParser
 * followed by a terminator.
 * 
 */
public class TerminatedExpressionRule implements GrammaticalRuleI {
	
	private static final long serialVersionUID = 330L;
	
	final SymbolToken sep;
	final ExpressionRule expressionRule;
	
	public TerminatedExpressionRule(ExpressionRule expressionRule, SymbolToken sep)
	{
		this.expressionRule = expressionRule;
		this.sep = sep;
	}
	
	/**
	 * Matches an expression followed by the separator, which is consumed.
	 * Throws a GrammarException if either is missing.
	 */
	public Node match(Lookahead2Iterator<Token> it, GrammarParser parser)
			throws ParseException {
		// A null expression is an error here, not a non-match, so this rule never returns null.
		Node node = expressionRule.match(it, parser);
		if(node==null) throw new GrammarException("Failed to parse expression", it.peekNext());
		// The next token is peeked before it is consumed so that a wrong token can be reported.
		// Only the separator is consumed, and it is not part of the returned node.
		if(!sep.equals(it.peekNext())) throw new GrammarException("Failed to parse expression", sep, it.peekNext());
		it.consume();
		return node;
	}
	
	/**
	 * Does nothing
	 */
	public void init(Jep jep) {
	}
}
