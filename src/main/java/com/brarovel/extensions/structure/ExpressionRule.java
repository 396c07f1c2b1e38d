package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

/**
 * A GrammaticalRuleI for for matching expressions.
 * It delegates to the sub-expression parsing of the main parser.
 */
public class ExpressionRule implements GrammaticalRuleI {
    
    private static final long serialVersionUID = 330;

    /**
     * Matches a single expression using the main parser.
     */
    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        Node expression = parser.parseSubExpression();
        return expression;
    }

    @Override
    public void init(Jep jep) {
        
    }
    
}
