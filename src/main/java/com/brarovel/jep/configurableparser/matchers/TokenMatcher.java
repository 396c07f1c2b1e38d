package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.io.Serializable;

/**
 * Recognises one kind of token at the start of the input.
 */
public interface TokenMatcher extends Serializable {
    /**
     * Attempts to match a token at the start of the string.
     * @param s the rest of the input
     * @return the token found, or null if the input does not start with this kind of token
     * @throws ParseException if the input starts with a malformed token of this kind
     */
    public Token match(String s) throws ParseException;

    /**
     * Initialises the matcher, for instance with the function table of the Jep instance.
     * @param jep the Jep instance
     */
    public void init(Jep jep);
}
