package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.Token;

/**
 * Interface for {@link TokenMatcher}s which can build tokens from
 * the program string.
 */
public interface TokenBuilder extends TokenMatcher {
    /**
     * Builds the token from the given program string.
     * @param s the string to convert to a token
     * @return the token
     * @throws ParseException if there is a problem parsing the string
     */
    public Token buildToken(String s) throws ParseException;
}
