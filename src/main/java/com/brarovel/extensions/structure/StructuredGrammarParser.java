/*
 * Parses a token stream by first matching the head grammar rule and handing any sub-expressions to
 * an inner grammar parser, sy. Both read from one shared lookahead iterator, installed by parse or
 * setIterator, so the head rule and sy consume tokens in a single pass. The nested factory builds
 * a new inner parser for each instance, using ShuntingYard by default, and wraps it with the head
 * rule.
 */
package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.GrammarParserFactory;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.ShuntingYard;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Allows first parsing of structured statements followed by an 
 * instance of a StandardGrammarParser to parse any remaining substatements.
 * 
 */
public class StructuredGrammarParser implements Serializable, GrammarParser {
	
	private static final long serialVersionUID = 330L;

	protected transient Lookahead2Iterator<Token> it;
	
	SymbolToken statementSeparator;
	
	final GrammaticalRuleI head;
	final GrammarParser sy;

	/**
	 * @param head Typically a StatementListRule.
	 * @param sy A StandardGrammarParser typically ShuntingYard.
	 */
	public StructuredGrammarParser(GrammaticalRuleI head, GrammarParser sy) {
		this.head = head;
		this.sy = sy;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.configurableparser.GrammarParser#parse(java.util.Iterator)
	 */
	public Node parse(Iterator<Token> input) throws ParseException {
		// Empty input returns null, and no iterator is installed in that case.
		if (!input.hasNext()) return null;
		it = new Lookahead2Iterator<Token>(input);
		// sy must receive the same iterator before head.match runs, because the rule calls back
		// into parseSubExpression, which reads from sy's iterator.
		sy.setIterator(it);
		Node res = head.match(it, this);
		// Once the head rule finishes, peekNext must be null, meaning the input is exhausted. For
		// example, a stray token after the last statement raises a GrammarException that reports
		// that token.
		if (it.peekNext() != null) throw new GrammarException("Tokens still remaining after parse completed.", it.peekNext());
		return res;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.configurableparser.GrammarParser#setIterator(com.brarovel.jep.configurableparser.Lookahead2Iterator)
	 */
	public void setIterator(Lookahead2Iterator<Token> it) {
		this.it = it;
		// Keeps sy on the same iterator so that delegated parsing continues from the current
		// position.
		sy.setIterator(it);
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.configurableparser.GrammarParser#parseSubExpression()
	 */
	public Node parseSubExpression() throws ParseException {
		return sy.parseSubExpression();
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.configurableparser.GrammarParser#parsePrefixSuffix()
	 */
	public Node parsePrefixSuffix() throws ParseException {
		return sy.parsePrefixSuffix();
	}
	
	static class StructuredGrammarParserFactory implements GrammarParserFactory
	{
		private static final long serialVersionUID = 340L; 

		final GrammaticalRuleI head;
		final GrammarParserFactory innerParserFactory;

		/**
		 * Uses ShuntingYard as the inner parser
		 * @param head
		 */
		public StructuredGrammarParserFactory(GrammaticalRuleI head) {
			this.head = head;
			this.innerParserFactory = new ShuntingYard.ShuntingYardGrammarParserFactory();
		}

		public StructuredGrammarParserFactory(GrammaticalRuleI head, GrammarParserFactory innerParserFactory) {
			this.head = head;
			this.innerParserFactory = innerParserFactory;
		}
		
		public GrammarParser newInstance(ConfigurableParser cp) {
			// A fresh inner parser is built for each instance, so iterator state is not shared
			// between parsers made by this factory.
			GrammarParser sy = innerParserFactory.newInstance(cp);
			return new StructuredGrammarParser(head, sy);
		}


		/**
		 * Does nothing.
		 */
		public void init(Jep jep) { }
		/**
		 * Always returns null.
		 */
		public JepComponent getLightWeightInstance() {
			return null;
		}
	}
}
