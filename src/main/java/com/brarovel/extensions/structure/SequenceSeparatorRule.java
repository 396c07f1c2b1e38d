/*
 * Variant of the sequence rule that consumes one separator token after a statement when it is
 * next. Both forms stop at the end of input, and the three-argument form also stops at the end
 * symbol without consuming it. A single statement is returned on its own.
 */
package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

/**
 * A rule for parsing a sequence of separated statements.
 */
public class SequenceSeparatorRule extends SequenceRule {

	private static final long serialVersionUID = 330;

	final SymbolToken sep;

	public SequenceSeparatorRule(GrammaticalRuleI statement, SymbolToken sep) {
		super(statement);
		this.sep = sep;
	}

	@Override
	public Node match(Lookahead2Iterator<Token> it, SymbolToken end, GrammarParser parser)
			throws ParseException {

		SequenceNode sn = new SequenceNode();
		
		while (it.peekNext() != null && (end == null || !end.equals(it.peekNext()))) {
			Node node = statement.match(it, parser);
			sn.add(node);

			Token t = it.peekNext();

			// The end test comes first, so a closing symbol right after a statement ends the loop
			// at once. With "a ; }", the ";" is consumed instead, and the while test then stops on
			// "}".
			if (end != null && end.equals(t))
				break;else if (sep.equals(t))
				it.consume();

		}

		if (sn.jjtGetNumChildren() == 1)
			return sn.jjtGetChild(0);		
		else 
			return sn;
	}
	
	@Override
	public Node match(Lookahead2Iterator<Token> it, GrammarParser parser)
			throws ParseException {

		SequenceNode sn = new SequenceNode();

		while (it.peekNext() != null) {
			Node node = statement.match(it, parser);
			sn.add(node);

			Token t = it.peekNext();
			if (t == null)
				break;
			if (sep.equals(t))
				it.consume();

		}
		if (sn.jjtGetNumChildren() == 1)
			return sn.jjtGetChild(0);		
		 else 
			return sn;
		
	}

	@Override
	public void init(Jep jep) { }

}
