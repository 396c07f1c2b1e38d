package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.FunctionToken;
import com.brarovel.jep.configurableparser.tokens.TerminatorToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Matches function calls: a function token, an open token, a list of
 * expressions separated by comma tokens and a close token, such as f(x,y).
 * The number of arguments is checked against the function.
 */
public class FunctionGrammarMatcher implements GrammarMatcher {
    private static final long serialVersionUID = 330L;
    private final Token open;
    private final Token close;
    private final Token comma;
    /** Set by init. */
    private transient NodeFactory nf;

    /**
     * @param open the open token (typically a "(")
     * @param close the close token (typically a ")")
     * @param comma token used to separate function arguments
     */
    public FunctionGrammarMatcher(Token open, Token close, Token comma) {
        this.open = open;
        this.close = close;
        this.comma = comma;
    }

    @Override
    public void init(Jep jep) {
        nf = jep.getNodeFactory();
    }

    /**
     * The next token, or a terminator token at the position of the previous one at the end of
     * input, so that errors have a position.
     */
    protected Token errorToken(Lookahead2Iterator<Token> it) {
        Token t2 = it.peekNext();
        if (t2 == null) {
            Token t3 = it.prev();
            t2 = new TerminatorToken(JepMessages.getString("configurableparser.matchers.FunctionGrammarMatcher.TerminatorTokenName"));
            t2.setPosition(t3.getLineNumber(), t3.getColumnNumber());
        }
        return t2;
    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        Token t = it.peekNext();
        if (t == null) return null;
        if (!t.isFunction()) return null;
        if (!open.equals(it.nextnext())) return null;

        String name = t.getSource();
        PostfixMathCommandI pfmc = ((FunctionToken) t).getPfmc();
        // accept the function name and the open bracket
        it.consume();
        it.consume();

        List<Node> seq = new ArrayList<>();
        if (close.equals(it.peekNext())) {
            it.consume();
        } else {
            while (true) {
                seq.add(parser.parseSubExpression());
                if (close.equals(it.peekNext())) {
                    it.consume();
                    break;
                }
                if (comma.equals(it.peekNext())) {
                    it.consume();
                } else {
                    throw new GrammarException(MessageFormat.format(JepMessages.getString("configurableparser.matchers.FunctionGrammarMatcher.Function"), name),
                            close, errorToken(it));
                }
            }
        }

        if (!pfmc.checkNumberOfParameters(seq.size())) {
            int req = pfmc.getNumberOfParameters();
            if (req >= 0) {
                throw new GrammarException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),
                        name, req, seq.size()), it.prev());
            } else {
                throw new GrammarException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"),
                        name, seq.size()), it.prev());
            }
        }
        return nf.buildFunctionNode(name, pfmc, seq.toArray(new Node[0]));
    }
}
