package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Matches array access such as x[2] as {@link ArrayAccessGrammarMatcher} does, but wraps a
 * single index in a list node, giving the same tree as the standard parser.
 */
public class JccArrayAccessGrammarMatcher extends ArrayAccessGrammarMatcher {
    private static final long serialVersionUID = 330L;
    /** Set by init. */
    private transient Operator list;

    public JccArrayAccessGrammarMatcher(Token open, Token close) {
        super(open, close);
    }

    @Override
    public void init(Jep jep) {
        super.init(jep);
        list = jep.getOperatorTable().getList();
    }

    /**
     * A single index is wrapped in a list node: x[i] gives Ele(x,LIST(i)); x[i][j] gives Ele(x,i,j).
     */
    @Override
    protected Node buildEle(Operator ele, List<Node> args) throws ParseException {
        if (args.size() == 2)
            return nf.buildOperatorNode(ele, args.get(0), nf.buildOperatorNode(list, args.get(1)));
        return super.buildEle(ele, args);
    }
}
