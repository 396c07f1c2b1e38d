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
 * Support for programming style if rules.
 */
public class JavaIfRule implements GrammaticalRuleI {

	private static final long serialVersionUID = 1;

	final SymbolToken ifToken, elseToken, open, close;
	final GrammaticalRuleI expression, statement;

	public JavaIfRule(SymbolToken ifToken, SymbolToken open,
			GrammaticalRuleI expression, SymbolToken close,
			GrammaticalRuleI statement, SymbolToken elseToken) {
		this.ifToken = ifToken;
		this.open = open;
		this.expression = expression;
		this.close = close;
		this.statement = statement;
		this.elseToken = elseToken;
	}

	/**
	 * Initialises the rule.
	 * 
	 * @param jep
	 *            the parser
	 */
	@Override
	public void init(Jep jep) {
	}

	/**
	 * Matches an if statement with a bracketed condition, a statement
	 * and an optional else statement.
	 * 
	 * @param it
	 *            lookahahd iterator
	 * @param parser
	 *            the parser matching rules
	 * @throws ParseException
	 *            in case of a missing open or close symbol.
	 */
	@Override
	public Node match(Lookahead2Iterator<Token> it, GrammarParser parser)
			throws ParseException {

		if (!ifToken.equals(it.peekNext()))
			return null; // doesn't start with the if symbol - not for us

		if (!open.equals(it.nextnext()))
			throw new GrammarException(ifToken.getSource(), open,
					it.nextnext());
		it.consume();
		it.consume();

		Node condition = expression.match(it, parser);

		if (!close.equals(it.peekNext()))
			throw new GrammarException(ifToken.getSource(), close,
					it.peekNext());
		it.consume();

		Node trueNode = statement.match(it, parser);

		if (elseToken.equals(it.peekNext())) {
			it.consume();
			Node falseNode = statement.match(it, parser);
			return new IfNode(condition, trueNode, falseNode);
		} else {
			return new IfNode(condition, trueNode, null);
		}

	}
}
