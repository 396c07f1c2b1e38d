package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.tokens.CommentToken;
import com.brarovel.jep.configurableparser.tokens.Token;

/**
 * Matches comments with a regular expression.
 */
public class CommentTokenMatcher extends RegExpTokenMatcher {
    private static final long serialVersionUID = 330L;

    public CommentTokenMatcher(String regex) {
        super(regex);
    }

    /** @return a matcher for # comments, up to the end of the line */
    public static CommentTokenMatcher hashCommentMatcher() {
        return new CommentTokenMatcher("#.*");
    }

    /** @return a matcher for // comments, up to the end of the line */
    public static CommentTokenMatcher slashSlashCommentMatcher() {
        return new CommentTokenMatcher("//.*");
    }

    /** @return a matcher for /* ... *&#47; comments within a line */
    public static CommentTokenMatcher slashStarCommentMatcher() {
        return new CommentTokenMatcher("/\\*.*?\\*/");
    }

    /** @return a matcher for /* ... *&#47; comments spanning several lines */
    public static CommentTokenMatcher multiLineSlashStarCommentMatcher() {
        return new CommentTokenMatcher("(?s)/\\*.*?\\*/");
    }

    @Override
    public void init(Jep jep) {
    }

    @Override
    public Token buildToken(String s) {
        return new CommentToken(s);
    }
}
