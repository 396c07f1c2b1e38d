package com.brarovel.jep.misc.overloadedfunctions;

import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.matchers.GrammarMatcher;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

/**
 * A grammar matcher that can match function nodes.
 * <p>
 * It matches using the inner matcher and then, if the matched function is an {@link AlternateFunctions}
 * or an {@link OverloadedFunctionByStructure}, works out what the real function is.
 */
public class AlternateFunctionGrammerMatcher implements GrammarMatcher {

    private static final long serialVersionUID = 410L;
    NodeFactory nf;
    GrammarMatcher inner;

    /**
     * The node factory is not available yet; init must run before match is called.
     */
    public AlternateFunctionGrammerMatcher(GrammarMatcher fgm) {
        this.inner=fgm;
    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        // The inner matcher decides whether this is a function call at all; null means no match,
        // and that passes straight up.
        Node res = inner.match(it, parser);
        if(res==null) return null;

        PostfixMathCommandI fun = res.getPFMC();
        if(fun instanceof AlternateFunctions af) {
            // The argument count is the number of children the inner matcher produced. The first
            // alternative that accepts that count wins.
            var fun2=af.getFunctionForNArgs(res.jjtGetNumChildren());
            if(fun2==null) {
                throw new ParseException("No function found for "+res.getName()+" with "+res.jjtGetNumChildren()+" arguments");
            }
            // The node is rebuilt with the same name and children but with the concrete function.
            // Evaluation then needs no further dispatch.
            Node n = nf.buildFunctionNode(res.getName(), fun2, res.childStream().toArray(Node[]::new));
            return n;
        } else if (fun instanceof OverloadedFunctionByStructure af) {
            // Resolution happens at parse time, so the predicate sees only the node's structure,
            // not evaluated values.
            var fun2=af.getFunctionFor(res);
            if(fun2==null) {
                throw new ParseException("No function found for "+res.getName()+" with "+res.jjtGetNumChildren()+" arguments");
            }
            Node n = nf.buildFunctionNode(res.getName(), fun2, res.childStream().toArray(Node[]::new));
            return n;
        } else {
            // not an overloaded function, keep the node as matched
            return res;
        }
    }

    @Override
    public void init(Jep jep) {
        // The node factory is taken before the inner matcher is initialised.
        nf = jep.getNodeFactory();
        inner.init(jep);
    }

}
