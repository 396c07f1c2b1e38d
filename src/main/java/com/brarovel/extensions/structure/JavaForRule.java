package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

/**
 * A grammatical rule for matching java style for loop.
 * Matches <i>exp</i>; <i>exp</i>; <i>exp</i> <i>statement</i>
 
 */
public class JavaForRule implements GrammaticalRuleI {
    private static final long serialVersionUID = 1;
    final SymbolToken forToken;
    final SymbolToken open;
    final SymbolToken sep;
    final SymbolToken close;
    final GrammaticalRuleI expression;
    final GrammaticalRuleI statement;
    
    /**
     * Creates a new java for rule
     * @param forToken the symbol matching 'for'
     * @param open Symbol to match opening expression
     * @param expression the matcher for expressions
     * @param sep the symbol to separate the 3 expressions
     * @param close the symbol for closing
     * @param statement the inner statement rule
     */
    public JavaForRule(SymbolToken forToken, SymbolToken open, GrammaticalRuleI expression,
            SymbolToken sep, SymbolToken close,
            GrammaticalRuleI statement) {
        this.forToken = forToken;
        this.open = open;
        this.expression = expression;
        this.sep = sep;
        this.close = close;
        this.statement = statement;
    }

    @Override
    public void init(Jep jep) { }

    /**
     * Tries to match a for loop.
     * 
     * @param it lookahahd iterator
     * @param parser the parser matching rules
     */
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        if(!forToken.equals(it.peekNext()))
            return null;
        
        if(!open.equals(it.nextnext()))
            throw new ParseException(""+forToken +" must be followed by "+open);
        it.consume();
        it.consume();
        
        Node initializer=null;
        if(!sep.equals(it.peekNext()))
            initializer = expression.match(it, parser);
        if(!sep.equals(it.peekNext()))
            throw new ParseException(""+forToken +" expecting "+sep);
        it.consume();
        
        Node condition = null;
        if(!sep.equals(it.peekNext()))
            condition = expression.match(it, parser);
        if(!sep.equals(it.peekNext()))
            throw new ParseException(""+forToken +" expecting "+sep);
        it.consume();
        
        Node increment = null;
        if(!close.equals(it.peekNext()))
            increment = expression.match(it, parser);
        if(!close.equals(it.peekNext()))
            throw new ParseException(""+forToken +" expecting "+close);
        it.consume();
        
        Node body = statement.match(it, parser);
        return new LoopNode(initializer, condition, increment, body);
    }
    
    

}
