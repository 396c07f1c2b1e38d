package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.configurableparser.matchers.GrammarMatcher;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches dictionaries such as <code>{'x':2, 'y':3}</code>.
 * The result is a node of the map operator whose children are nodes of the entry operator,
 * each with the key and, if given, the value as children.
 * <code>{}</code> gives a map node with no children.
 */
public class DictionaryGrammarMatcher implements GrammarMatcher {

	private static final long serialVersionUID = 330L;

	/** Whether keys without values are allowed */
	public enum Type {
		/** keys without values are allowed: <code>{'x', 'y':3}</code> */
		ALLOW_MISSING_VALUES,
		/** each key needs a value */
		REQUIRE_VALUES
	}

	private final Type type;
	private final Token open;
	private final Token close;
	private final Token colon;
	private final Token comma;
	private final Operator mapOp;
	private final Operator entryOp;
	private transient NodeFactory nf;

	/**
	 * @param type whether keys without values are allowed
	 * @param open token starting the dictionary
	 * @param close token ending the dictionary
	 * @param colon token between a key and its value
	 * @param comma token between entries
	 * @param mapOp operator for the dictionary
	 * @param entryOp operator for each entry
	 */
	public DictionaryGrammarMatcher(Type type, Token open, Token close, Token colon, Token comma, Operator mapOp, Operator entryOp) {
		this.type = type;
		this.open = open;
		this.close = close;
		this.colon = colon;
		this.comma = comma;
		this.mapOp = mapOp;
		this.entryOp = entryOp;
	}

	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
	}

	@Override
	public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
		if (!open.equals(it.peekNext())) {
			return null;
		}
		it.consume();
		List<Node> entries = new ArrayList<>();
		if (close.equals(it.peekNext())) {
			it.consume();
			return nf.buildOperatorNode(mapOp, entries);
		}
		while (true) {
			Node key = parser.parseSubExpression();
			if (colon.equals(it.peekNext())) {
				it.consume();
				Node value = parser.parseSubExpression();
				entries.add(nf.buildOperatorNode(entryOp, key, value));
			} else if (type == Type.ALLOW_MISSING_VALUES) {
				entries.add(nf.buildOperatorNode(entryOp, key));
			} else {
				throw new GrammarException(JepMessages.getString("misc.dictionary.DictionaryGrammarMatcher.ValueRequired"), colon, it.peekNext());
			}
			Token t = it.peekNext();
			if (comma.equals(t)) {
				it.consume();
			} else if (close.equals(t)) {
				it.consume();
				return nf.buildOperatorNode(mapOp, entries);
			} else {
				throw new GrammarException(JepMessages.getString("misc.dictionary.DictionaryGrammarMatcher.NotClosed"), close, t);
			}
		}
	}
}
