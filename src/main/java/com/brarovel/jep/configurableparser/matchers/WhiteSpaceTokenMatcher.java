/*
 * Wraps each run of whitespace at the start of the input in a WhiteSpaceToken, using the regular
 * expression it is given; init does nothing.
 */
package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.configurableparser.tokens.WhiteSpaceToken;

import java.util.regex.Pattern;

public class WhiteSpaceTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 300L;

    public WhiteSpaceTokenMatcher(String pattern) {
        super(pattern);
    }

    public WhiteSpaceTokenMatcher(Pattern pattern) {
        super(pattern);
    }

    @Override
    public Token buildToken(String s) {
        return new WhiteSpaceToken(s);
    }
    
    public static WhiteSpaceTokenMatcher defaultWhiteSpaceTokenMatcher() {
        // "\s+" matches one or more whitespace characters, taking the whole run at once.
        return new WhiteSpaceTokenMatcher("\\s+");
    }

    @Override
    public void init(Jep j) {
    }

}
