package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.Token;

/**
 * A parse error found by the grammar parser or a grammar matcher,
 * with the position of the token at fault.
 */
public class GrammarException extends ParseException {
    private static final long serialVersionUID = 330L;

    /**
     * @param msg the message
     * @param found the token found, null at the end of input
     */
    public GrammarException(String msg, Token found) {
        super(JepMessages.format("configurableparser.matchers.GrammarException.Found", msg, tokenText(found)));
        setPosition(found);
    }

    /**
     * @param msg the message
     * @param expected the token expected
     * @param found the token found, null at the end of input
     */
    public GrammarException(String msg, Token expected, Token found) {
        super(JepMessages.format("configurableparser.matchers.GrammarException.ExpectedFound", msg, tokenText(expected), tokenText(found)));
        setPosition(found);
    }

    private static String tokenText(Token t) {
        return t == null ? JepMessages.getString("configurableparser.matchers.GrammarException.EndOfInput") : t.getSource();
    }

    private void setPosition(Token found) {
        if (found != null)
            setPosition(found.getLineNumber(), found.getColumnNumber());
    }
}
