package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

/**
 * A grammar rule for parsing control statements such as 'break' and 'continue'.
 */
public class ControlRule implements GrammaticalRuleI {
    private static final long serialVersionUID = 330;
    final SymbolToken word, separator;
    final Object code;

    /**
     * Creates a new ControlRule specifying the word and separator
     * @param word the symbol to use for the control (e.g. break)
     * @param separator the close symbol that goes after the word (e.g. ;)
     * @param code an opaque object to return with the parsed node
     */
    public ControlRule(SymbolToken word, SymbolToken separator, Object code)
    {
        this.word = word;
	    this.separator = separator;
        this.code = code;
    }

    /**
     * Matches '<i>word</i> *;?'.
     * Matches a word symbol (e.g. break) followed by a optional separator (e.g. ;)
     */
    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) {
        if(!word.equals(it.peekNext()))
            return null;

        it.consume();
        if (separator.equals(it.peekNext()))
            it.consume();

        return new ControlNode(code);
    }

    @Override
    public void init(Jep jep) { }
}
