package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.configurableparser.matchers.GrammarMatcher;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a list or range like (e1, e2 ...) and (l .. u).
 * The following sub expressions can be matched:
 * <ul>
 * <li>[open]    - the open bracket token</li>
 * <li>[close]   - the close bracket token</li>
 * <li>[comma]   - a comma token</li>
 * <li>[range]   - the double period token</li>
 * </ul>
 */
public class ListOrRangeGrammarMatcher implements GrammarMatcher {
    /**
     * Matches "()" as an empty list, "(e1, e2, ...)" as a list and "(l .. u)" as a range. init
     * must run before match, because nf and list stay null until then.
     */
    private static final long serialVersionUID = 300L;
    private final Token open;
    private final Token close;
    private final Token comma;
    private final Token rng;
    
    transient private NodeFactory nf;
    transient private Operator list;
    private transient Operator range;
    /**
     * True when no range operator was given, so init takes the RANGE operator of the table.
     */
    private final boolean rangeFromTable;
    
    
    /**
     * Constructor taking the range operator from the operator table when initialised.
     * @param open  opening bracket token
     * @param close closing bracket token
     * @param comma the comma token
     * @param rng the range token
     */
    public ListOrRangeGrammarMatcher(Token open, Token close, Token comma, Token rng) {
        this(open, close, comma, rng, null);
    }
    
    /**
     * Constructor
     * @param open  opening bracket token
     * @param close closing bracket token
     * @param comma the comma token
     * @param rng the range token
     * @param rangeOp the range operator
     */
    public ListOrRangeGrammarMatcher(Token open, Token close, Token comma, Token rng, Operator rangeOp) {
        this.open = open;
        this.close = close;
        this.comma = comma;
        this.rng = rng;
        this.range = rangeOp;
        this.rangeFromTable = rangeOp == null;
    }
    
    /** {@inheritDoc} */
    public void init(Jep jep) {
        nf = jep.getNodeFactory();
        list = jep.getOperatorTable().getList();
        if (rangeFromTable)
            range = jep.getOperatorTable().getRange();
    }
    
    /** {@inheritDoc} */ 
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException {
        
        // Returns null without consuming anything when the next token is not the open bracket, so
        // the parser can try other matchers.
        if (!open.equals(it.peekNext())) return null;
        it.consume();
        
        // "()" builds a list node with no children. It never builds a range node.
        if (close.equals(it.peekNext())) {
            it.consume();
            return nf.buildOperatorNode(list);
        }
        
        List<Node> seq = new ArrayList<Node>();
        boolean isRng = false;
        while (true) {
            // After a comma or a range token, the loop comes back here to parse the next element.
            Node contents = parser.parseSubExpression();
            seq.add(contents);
            
            if (close.equals(it.peekNext())) {
                it.consume();
                
                // Once a range token has been seen, the whole bracket counts as a range. "(a ..
                // b)" gives a range node with two children. "(a, b .. c)" and "(a .. b .. c)"
                // collect three elements and are rejected.
                if (isRng) {
                    if (seq.size()==2) {
                        Node res = nf.buildOperatorNode(range, seq.get(0), seq.get(1));
                        return res;
                    } else {
                        throw new GrammarException( "Two arguments required for range", rng);
                    }
                } else {
                    return nf.buildOperatorNode( list , seq.toArray(new Node[0]));
                }
            }
            if (comma.equals(it.peekNext())) {
                it.consume();
                continue;
            }
            // Setting isRng does not stop the loop, so commas may still follow. The element count
            // checked at the close bracket decides whether the range is valid.
            if (rng.equals(it.peekNext())) {
                it.consume();
                isRng = true;
            } else {
                throw new GrammarException(JepMessages.getString("configurableparser.matchers.ListGrammarMatcher.List"), 
                        close, it.peekNext());
            }
        }
        
    }
    
    
    
}
