package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.configurableparser.tokens.StringToken;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression matcher for String literals.
 * 
 *
 */
public class StringTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 300L;
    /**
     * Double-quoted content may hold backslash escapes of any character. Single-quoted content
     * cannot contain a quote at all. Group 1 is the content without delimiters.
     */
    private static final String DOUBLE_QUOTE_REGEX = "\"([^\"\\\\]*(\\\\.[^\"\\\\]*)*)\"";
    private static final String SINGLE_QUOTE_REGEX = "'([^']*)'";

    final private char delim;

    /**
     * Constructs the token Matcher using the regular expression provided by
     * the passed Pattern object. The pattern must contain one group corresponding
     * to the string without delimiters.
     * 
     * @param pattern the regular expression to match a string including delimiters
     * @param delim the delimiter expected
     */
    public StringTokenMatcher(Pattern pattern, char delim) {
        super(pattern);
        this.delim = delim;
    }

    public Token match(String s) {
        Matcher m = pattern.matcher(s);
        if (m.lookingAt()) {
            // Requires the pattern to have a capture group for the content.
            String qt = m.group(1);
            // Only \" is unescaped; other backslash sequences stay as written. Content a\"b
            // becomes a"b.
            String uquote = qt.replace("\\\"", "\"");
            return buildToken(m.group(), uquote);
        }
        return null;
    }

    private Token buildToken(String source, String uquote) {
        return new StringToken(source, uquote, delim, false);
    }

    public static StringTokenMatcher doubleQuoteStringMatcher() {
        return new StringTokenMatcher(Pattern.compile(DOUBLE_QUOTE_REGEX), '\"');
    }

    public static StringTokenMatcher singleQuoteStringMatcher() {
        return new StringTokenMatcher(Pattern.compile(SINGLE_QUOTE_REGEX), '\'');
    }

    /**
     * Unsupported here because match builds the token from both the full match and the unescaped
     * group.
     */
    @Override
    public Token buildToken(String s) {
        throw new UnsupportedOperationException(JepMessages.getString("configurableparser.matchers.StringTokenMatcher.AttemptToCallBuildToken"));
    }

    @Override
    public void init(Jep j) {
    }

}
