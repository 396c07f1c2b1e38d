/*
 * Parses a single-argument function written without brackets, such as a function name followed
 * directly by its operand. init must set the node factory first. The matcher looks two tokens
 * ahead before consuming anything. It returns null when the next token is not a function, when the
 * function cannot take exactly one parameter, or when the token after it is the open bracket.
 */
package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.FunctionToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

public class SingleArgFunctionMatcher implements GrammarMatcher { 
    private static final long serialVersionUID = 350L;
    private transient NodeFactory nf;
    private final Token open;
    
    
    /**
     * Creates the matcher object to look for sub-expressions preceeded by function token.
     * Only matches single-argument functions which are not followed by an open bracket.
     */
    public SingleArgFunctionMatcher(Token open) {
        this.open = open;
    }

    /* (non-Javadoc)
     * @see com.brarovel.jep.configurableparser.matchers.GrammarMatcher#init(com.brarovel.jep.Jep)
     */
    public void init(Jep j) {
        this.nf = j.getNodeFactory();
    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        Token t = it.peekNext();
        if (t == null)
            return null;
        if (!t.isFunction())
            return null;
        String name = t.getSource();
        PostfixMathCommandI pfmc = ((FunctionToken)t).getPfmc();
        if (!pfmc.checkNumberOfParameters(1))
            return null;

        Node[] n = new Node[1];
        Token nextNext = it.nextnext();
        // A bracketed call is declined here so other matchers can handle it; the check comes
        // before consume, so no token is lost.
        if (open.equals(nextNext)) {
            return null;
        }
        it.consume();
        
        // The operand is parsed with parsePrefixSuffix rather than as a full sub-expression, so
        // only that narrower form binds to the function.
        n[0] = parser.parsePrefixSuffix();
        if (n[0] != null) {
            return nf.buildFunctionNode(name, pfmc, n);
        } else {
            throw new GrammarException(String.format(JepMessages.getString("configurableparser.matchers.SingleArgFunctionMatcher.badArgument"),
                    pfmc.getName()), nextNext);
        }	
    }



}
