package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.NumberToken;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.util.regex.Pattern;

/**
 * Matches numbers with a regular expression; their values are made by the number factory
 * of the Jep instance.
 */
public class NumberTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 330L;
    /**
     * Digits with an optional decimal part. A trailing point is only read when no second point
     * follows, so "1..3" gives 1, .. and 3.
     */
    private static final String NUMBER_REGEX = "((\\d+\\.\\d+)|(\\d+\\.(?!\\.))|(\\.\\d+)|(\\d+))";
    private static final String EXPONENT_REGEX = "(?:[eE][+-]?\\d+)?";

    /** Set by init. */
    private transient NumberFactory nf;

    public NumberTokenMatcher(String regex) {
        super(regex);
    }

    public NumberTokenMatcher(Pattern pattern) {
        super(pattern);
    }

    /**
     * @return a matcher for numbers such as 12, 1.5 and .5
     */
    public static NumberTokenMatcher defaultNumberTokenMatcher() {
        return new NumberTokenMatcher(NUMBER_REGEX);
    }

    /**
     * @return a matcher for numbers with an optional exponent, such as 1.5e-3
     */
    public static NumberTokenMatcher exponentNumberTokenMatcher() {
        return new NumberTokenMatcher(NUMBER_REGEX + EXPONENT_REGEX);
    }

    @Override
    public void init(Jep jep) {
        nf = jep.getNumberFactory();
    }

    @Override
    public Token buildToken(String s) throws ParseException {
        return new NumberToken(s, nf.createNumber(s));
    }
}
