package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches array access such as x[2] or x[2][1]: an identifier followed by one or more indices, each
 * an expression between an open and a close token. Builds a node with the element operator whose
 * children are the variable and the indices.
 */
public class ArrayAccessGrammarMatcher implements GrammarMatcher {
    private static final long serialVersionUID = 330L;
    private final Token open;
    private final Token close;
    /** Set by init. */
    protected transient NodeFactory nf;
    private transient Operator ele;

    public ArrayAccessGrammarMatcher(Token open, Token close) {
        this.open = open;
        this.close = close;
    }

    @Override
    public void init(Jep jep) {
        nf = jep.getNodeFactory();
        ele = jep.getOperatorTable().getEle();
    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        Token t = it.peekNext();
        if (t == null || !t.isIdentifier()) return null;
        if (!open.equals(it.nextnext())) return null;
        it.consume();
        it.consume();
        List<Node> args = new ArrayList<>();
        args.add(nf.buildVariableNodeCheckUndeclared(t.getSource()));
        while (true) {
            args.add(parser.parseSubExpression());
            if (!close.equals(it.peekNext()))
                throw new GrammarException(JepMessages.getString("configurableparser.matchers.ArrayAccessGrammarMatcher.ArrayAccess"),
                        close, it.peekNext());
            it.consume();
            // further brackets give more indices: x[i][j]
            if (!open.equals(it.peekNext())) break;
            it.consume();
        }
        return buildEle(ele, args);
    }

    /**
     * @param ele the element operator
     * @param args the variable node followed by one node for each index
     * @return the element node, with the variable and the indices as children
     * @throws ParseException if the node cannot be built
     */
    protected Node buildEle(Operator ele, List<Node> args) throws ParseException {
        return nf.buildOperatorNode(ele, args.toArray(new Node[0]));
    }
}
