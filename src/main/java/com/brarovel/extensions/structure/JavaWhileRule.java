/*
 * Parses a while loop: the while symbol and an open bracket, a condition from the expression rule,
 * a close bracket, then one statement as the body. The result is a LoopNode with no initializer or
 * increment, so evaluation re-tests the condition before each pass of the body.
 */
package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

/**
 * Match java-style while loops.
 <pre>
while (<i>expr</i>)<i>stmt</i>
 </pre>
 */
public class JavaWhileRule implements GrammaticalRuleI {
    private static final long serialVersionUID = 1;
    final SymbolToken whileToken;
    final SymbolToken open;
    final SymbolToken close;
    final GrammaticalRuleI expression;
    final GrammaticalRuleI statement;
    public JavaWhileRule(SymbolToken whileToken, SymbolToken open, GrammaticalRuleI expression,
            SymbolToken close,
            GrammaticalRuleI statement) {
        this.whileToken = whileToken;
        this.open = open;
        this.expression = expression;
        this.close = close;
        this.statement = statement;
    }
    /**
     * Returns null without consuming anything when the next token is not the while symbol, so
     * StatementRule can go on to try its next rule.
     */
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        if(!whileToken.equals(it.peekNext()))
            return null;
        
        // nextnext looks at the token after while, so "while x" throws before either token is
        // consumed.
        if(!open.equals(it.nextnext()))
            throw new ParseException(""+whileToken +" must be followed by "+open);
        it.consume();
        it.consume();
        
        Node condition = expression.match(it, parser);
        
        if(!close.equals(it.peekNext()))
            throw new ParseException(""+whileToken +" expecting "+close);
        it.consume();
        
        Node body = statement.match(it, parser);
        // The null initializer and increment make LoopNode skip those steps on every round.
        return new LoopNode(null, condition, null, body);
    }
    
    @Override
    public void init(Jep jep) {  }
}
