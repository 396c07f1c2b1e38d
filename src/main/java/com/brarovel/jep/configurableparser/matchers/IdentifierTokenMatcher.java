package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.tokens.FunctionToken;
import com.brarovel.jep.configurableparser.tokens.IdentifierToken;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.util.regex.Pattern;

/**
 * Matches identifiers. Names found in the function table give function tokens,
 * other names identifier tokens.
 */
public class IdentifierTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 330L;

    /** Set by init; while null every name gives an identifier token. */
    private transient FunctionTable ft;

    public IdentifierTokenMatcher(String regex) {
        super(regex);
    }

    public IdentifierTokenMatcher(Pattern pattern) {
        super(pattern);
    }

    /**
     * @return a matcher for ASCII letters, digits and underscores, not starting with a digit
     */
    public static IdentifierTokenMatcher basicIdentifierMatcher() {
        return new IdentifierTokenMatcher("[a-zA-Z_][a-zA-Z_0-9]*");
    }

    /**
     * @return a matcher for Unicode identifiers, such as café
     */
    public static IdentifierTokenMatcher unicodeIdentifierMatcher() {
        return new IdentifierTokenMatcher("[\\p{javaUnicodeIdentifierStart}_]\\p{javaUnicodeIdentifierPart}*");
    }

    /**
     * @return a matcher for Java identifiers, which may also contain currency symbols such as $ and £
     */
    public static IdentifierTokenMatcher javaIdentifierMatcher() {
        return new IdentifierTokenMatcher("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*");
    }

    /**
     * @return a matcher for basic identifiers joined by dots, such as a.b.c
     */
    public static IdentifierTokenMatcher dottedIdentifierMatcher() {
        return new IdentifierTokenMatcher("[a-zA-Z_][a-zA-Z_0-9]*(\\.[a-zA-Z_][a-zA-Z_0-9]*)*");
    }

    @Override
    public void init(Jep jep) {
        ft = jep.getFunctionTable();
    }

    @Override
    public Token buildToken(String s) {
        if (ft != null) {
            PostfixMathCommandI pfmc = ft.getFunction(s);
            if (pfmc != null)
                return new FunctionToken(s, pfmc);
        }
        return new IdentifierToken(s);
    }
}
