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
 * A grammar rule for surrounding blocks of statements in curly brances.
 */
public class BlockRule implements GrammaticalRuleI {
    private static final long serialVersionUID = 330;
    final SymbolToken open, close;
    final SequenceRule statement;

    /**
     * Creates a new BlockRule specifying the open and close blocks
     * @param open the symbol to open a block
     * @param statement the statement parser that goes between open and close
     * @param close the symbol to close a block
     */
    public BlockRule(SymbolToken open, SequenceRule statement, SymbolToken close)
    {
        this.open = open;
        this.statement = statement;
        this.close = close;
    }

    /**
     * Matches the block rule.
     * Matches an open symbol followed by a sequence of statements,
     * then a close symbol.
     * @return A Sequence of expressions or null if the first matcher fails
     */
    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        if(!open.equals(it.peekNext()))
            return null;

        it.consume();
        Node ret = statement.match(it, close, parser);

        if(ret==null)
            throw new GrammarException("Block: ", it.peekNext());
        if(!close.equals(it.peekNext()))
            throw new GrammarException("Block: ", close, it.peekNext());
        it.consume();

        return ret;
    }

    @Override
    public void init(Jep jep) { }
}
