package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.io.Serializable;

/**
 * Matches a syntactic construct, such as a function call or a list, where the parser
 * expects an operand.
 */
public interface GrammarMatcher extends Serializable {
    /**
     * Attempts to match the tokens.
     * @param it the token iterator
     * @param parser the parser, used to parse sub-expressions
     * @return the node built, or null, without consuming any token, if the construct does not start here
     * @throws ParseException if the construct starts here but is malformed
     */
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException;

    /**
     * Initialises the matcher, for instance with the node factory of the Jep instance.
     * @param jep the Jep instance
     */
    public void init(Jep jep);
}
