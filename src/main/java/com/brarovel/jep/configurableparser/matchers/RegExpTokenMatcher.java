package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic token matcher which uses a regular expression to find the token in
 * the string.
 */
public abstract class RegExpTokenMatcher implements TokenBuilder {
    private static final long serialVersionUID = 330L;
    /**
     * Shared with subclasses, which run their own matching against it.
     */
    final Pattern pattern;

    /**
     * Generates the token matcher using the regular expression provided.
     * 
     * @param pattern
     *            the matching regular expression
     */
    public RegExpTokenMatcher(Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Generate token matcher directly from a string.
     * 
     * @param regex
     *            to build the pattern from
     */
    public RegExpTokenMatcher(String regex) {
        pattern = Pattern.compile(regex);
    }

    /**
     * Finds a substring which matches the regular expression and then generates
     * the corresponding token.
     * 
     * @return the corresponding token
     * 
     */
    public Token match(String s) throws ParseException {
        Matcher m = pattern.matcher(s);
        // lookingAt anchors the match at the start of s without requiring the whole string to
        // match, so the rest of the input is left for later tokens.
        if (m.lookingAt()) {
            // group() is the whole matched prefix, never the rest of the input.
            return buildToken(m.group());
        }
        return null;
    }

    /**
     * Turns the matched string into a token. The difference to
     * {@link #match(String)} is that this is only called with the exactly
     * matched string, never a partially matched string.
     * 
     * @return the token corresponding to the input string
     * @throws ParseException 
     */
    public abstract Token buildToken(String s) throws ParseException;


    @Override
    public String toString() {
        return getClass().getSimpleName()+": "+pattern;
    }
}
