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
 * Matches lists such as [a,b,c] and builds a node with the list operator.
 * [] gives a list node with no children.
 */
public class ListGrammarMatcher implements GrammarMatcher {
    private static final long serialVersionUID = 330L;
    private final Token open;
    private final Token close;
    private final Token comma;
    /** Set by init, after any change to the operator table. */
    private transient NodeFactory nf;
    private transient Operator list;

    public ListGrammarMatcher(Token open, Token close, Token comma) {
        this.open = open;
        this.close = close;
        this.comma = comma;
    }

    @Override
    public void init(Jep jep) {
        nf = jep.getNodeFactory();
        list = jep.getOperatorTable().getList();
    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        if (!open.equals(it.peekNext())) return null;
        it.consume();
        if (close.equals(it.peekNext())) {
            it.consume();
            return nf.buildOperatorNode(list);
        }
        List<Node> seq = new ArrayList<>();
        while (true) {
            seq.add(parser.parseSubExpression());
            if (close.equals(it.peekNext())) {
                it.consume();
                return buildList(seq);
            }
            if (comma.equals(it.peekNext())) {
                it.consume();
            } else {
                throw new GrammarException(JepMessages.getString("configurableparser.matchers.ListGrammarMatcher.List"),
                        close, it.peekNext());
            }
        }
    }

    /**
     * Builds the node for the items between the brackets.
     * @param seq the items, at least one
     * @return a node with the list operator
     * @throws ParseException if the node cannot be built
     */
    protected Node buildList(List<Node> seq) throws ParseException {
        return nf.buildOperatorNode(list, seq.toArray(new Node[0]));
    }
}
