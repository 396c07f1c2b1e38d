package com.brarovel.jep.misc;

import com.brarovel.jep.configurableparser.matchers.IdentifierTokenMatcher;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.util.regex.Pattern;

/**
 * An {@link IdentifierTokenMatcher} that converts identifier strings
 * to lower-case before building their tokens.
 * 
 */
public class CaseInsensitiveIdentifierTokenManager extends IdentifierTokenMatcher {

    private static final long serialVersionUID = 410L;

    /**
     * Constructor with user define pattern
     * @param pattern user define pattern.
     */
    public CaseInsensitiveIdentifierTokenManager(Pattern pattern) {
        super(pattern);
    }

    /**
     * Constructor with user define-regular expression.
     * @param regex user define regular expression.
     */
    public CaseInsensitiveIdentifierTokenManager(String regex) {
        super(regex);
    }

    @Override
    public Token buildToken(String s) {
        // Matching runs on the original text; only the token text is lower-cased, so "Sin" and
        // "sin" produce identical tokens.
        return super.buildToken(s.toLowerCase());
    }
}
