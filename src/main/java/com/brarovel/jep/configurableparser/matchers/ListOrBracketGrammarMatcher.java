package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Matches brackets which hold either a single expression or a list:
 * (a) gives a, (a,b,c) a list node and () an empty list node.
 */
public class ListOrBracketGrammarMatcher extends ListGrammarMatcher {
    private static final long serialVersionUID = 330L;

    public ListOrBracketGrammarMatcher(Token open, Token close, Token comma) {
        super(open, close, comma);
    }

    @Override
    protected Node buildList(List<Node> seq) throws ParseException {
        if (seq.size() == 1)
            return seq.get(0);
        return super.buildList(seq);
    }
}
