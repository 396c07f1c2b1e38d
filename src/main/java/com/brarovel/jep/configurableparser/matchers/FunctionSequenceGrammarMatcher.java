/*
 * Parses a function call whose arguments are separated by an operator rather than a separator
 * token. After the function name and open token, the whole argument list is parsed as one
 * sub-expression. The binary tree of sequence-operator nodes it yields is flattened, in
 * left-to-right order, into the argument list. The argument count is then checked against the
 * function before a function node is built. init must run first to supply the node factory.
 */
package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.FunctionToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Matches function calls whose arguments are separated by a sequence operator rather than a
 * symbol: f(a,b,c) is parsed as the function token, the open token, a single expression
 * seq(seq(a,b),c) and the close token; the sequence is flattened into the arguments.
 */
public class FunctionSequenceGrammarMatcher implements GrammarMatcher {
    private static final long serialVersionUID = 330L;
    private final Token open;
    private final Token close;
    private final Operator seq;
    /** Set by init. */
    private transient NodeFactory nf;

    public FunctionSequenceGrammarMatcher(Token open, Token close, Operator seqOp) {
        this.open = open;
        this.close = close;
        this.seq = seqOp;
    }

    @Override
    public void init(Jep jep) {
        nf = jep.getNodeFactory();
    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        Token t = it.peekNext();
        if (t == null || !t.isFunction()) return null;
        // Both the function token and the open token are checked before anything is consumed,
        // because a null return must leave the iterator untouched.
        if (!open.equals(it.nextnext())) return null;
        String name = t.getSource();
        PostfixMathCommandI pfmc = ((FunctionToken) t).getPfmc();
        it.consume();
        it.consume();

        List<Node> args = new ArrayList<>();
        // A close token straight after the open token means no arguments. Otherwise exactly one
        // sub-expression must come before the close token.
        if (!close.equals(it.peekNext())) {
            Node contents = parser.parseSubExpression();
            if (!close.equals(it.peekNext()))
                throw new GrammarException(MessageFormat.format(JepMessages.getString("configurableparser.matchers.FunctionGrammarMatcher.Function"), name),
                        close, it.peekNext());
            buildList(contents, args);
        }
        it.consume();

        if (!pfmc.checkNumberOfParameters(args.size())) {
            int req = pfmc.getNumberOfParameters();
            if (req >= 0) {
                throw new GrammarException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),
                        name, req, args.size()), it.prev());
            } else {
                throw new GrammarException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"),
                        name, args.size()), it.prev());
            }
        }
        return nf.buildFunctionNode(name, pfmc, args.toArray(new Node[0]));
    }

    /**
     * Flattens a tree of sequence nodes into a list of nodes.
     */
    private void buildList(Node top, List<Node> arr) {
        // Recursion descends only through sequence nodes, taking child 0 before child 1, so
        // seq(seq(a,b),c) gives a, b, c. Any node with another operator stays a single argument.
        if (seq.equals(top.getOperator())) {
            buildList(top.jjtGetChild(0), arr);
            buildList(top.jjtGetChild(1), arr);
        } else {
            arr.add(top);
        }
    }
}
