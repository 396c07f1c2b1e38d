/*
 * Turns text matched by the regular expression at the start of the input into a TerminatorToken;
 * init does nothing.
 */
package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.tokens.TerminatorToken;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.util.regex.Pattern;

/**
 * Reg exp tokens matcher which generates a terminator token.
 *
 */
public class TerminatorTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 300L;

    public TerminatorTokenMatcher(Pattern pattern) {
        super(pattern);
    }

    public TerminatorTokenMatcher(String regex) {
        super(regex);
    }

    @Override
    public Token buildToken(String s) {
        return new TerminatorToken(s);
    }

    /**
     * The regex ";" has no special characters, so it matches a single literal semicolon.
     */
    public static TerminatorTokenMatcher semiColonTerminatorMatcher() {
        return new TerminatorTokenMatcher(";");
    }

    @Override
    public void init(Jep j) {
    }

}
