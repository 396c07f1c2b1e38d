/*
 * Parses a bracketed sub-expression. When the next token equals the open token, it consumes it,
 * parses the contents through the grammar parser, requires and consumes the close token, and
 * returns the inner node; the brackets themselves get no node.
 */
package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

public class RoundBracketGrammarMatcher implements GrammarMatcher {

    private static final long serialVersionUID = 300L;
    private final Token open;
    private final Token close;
    
    /**
     * Creates the matcher object to look for bracketed sub-expresions.
     */
    public RoundBracketGrammarMatcher(Token open, Token close) {
        this.open = open;
        this.close = close;
    }

    /* (non-Javadoc)
     * @see com.brarovel.jep.configurableparser.matchers.GrammarMatcher#init(com.brarovel.jep.Jep)
     */
    @Override
    public void init(Jep j) {

    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        // Null means no match, and the token is left unconsumed for other matchers.
        if (!open.equals(it.peekNext())) {
            return null;
        }
        it.consume();
        Node n = parser.parseSubExpression();
        // A missing close token is an error, reported with the expected token and the actual one.
        if (!close.equals(it.peekNext())) {
            throw new GrammarException(JepMessages.getString("configurableparser.matchers.RoundBracketGrammarMatcher.BracketsNotClosed"), close, it.peekNext());
        }
        it.consume();
        return n;
    }
}
