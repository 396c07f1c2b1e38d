package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

/**
 * A rule for capturing a statements that is an optionally terminated expression.
 */
public class PossiblyTerminatedExpressionRule implements GrammaticalRuleI {
    private static final long serialVersionUID = 330;
    final SymbolToken sep;
    final ExpressionRule expressionRule;

    /**
     * Creates a new possibly terminated expression rule.
     * Matches an expression followed by an optional separator
     * @param expressionRule the underlying expression rule
     * @param separator the separator
     */
    public PossiblyTerminatedExpressionRule(ExpressionRule expressionRule, SymbolToken separator) {
        this.expressionRule = expressionRule;
        this.sep = separator;
    }

    /**
     * Matches an expression and consumes an optional separator after it.
     * 
     * @param it lookahead iterator
     * @param parser parser capable of parsing expressions
     */
    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        Node node = expressionRule.match(it, parser);
        if(node==null) {
            throw new GrammarException("Failed to parse expression", it.peekNext());
        }
        if(sep.equals(it.peekNext()))
            it.consume();

        return node;
    }

    @Override
    public void init(Jep jep) {
        
    }
    
}
