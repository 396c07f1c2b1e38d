package com.brarovel.jep.misc;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.configurableparser.matchers.GrammarMatcher;
import com.brarovel.jep.configurableparser.tokens.OperatorToken;
import com.brarovel.jep.configurableparser.tokens.TerminatorToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows operators to be used with function call syntax.
 * Matches one of the given operators followed by an open token, a list of
 * expressions separated by comma tokens and a close token.
 * The matcher checks the number of arguments against the operator's
 * function and builds a function node accordingly.
 *
 *
 */
public class OperatorAsFunctionGrammarMatcher implements GrammarMatcher {
    private static final long serialVersionUID = 300L;
    private final Token open;
    private final Token close;
    private final Token comma;
    private final List<Operator> operators;

    
    /**
     * The node factory is not serialized; init must be called before match, including after
     * deserialization.
     */
    private transient NodeFactory nf;
    
    /**
     * Constructor used to initialise the open and close tokens.
     * 
     * @param open the open token (typically a "(")
     * @param close the close token (typically a ")")
     * @param comma token used to separate function arguments
     * @param operators to match
     */
    public OperatorAsFunctionGrammarMatcher(Token open, Token close, Token comma,
            List<Operator> operators) {
        this.open = open;
        this.close = close;
        this.comma = comma;
        this.operators = operators;
    }
    
    @Override
    public void init(Jep jep) {
        nf = jep.getNodeFactory();
    }
    
    /** 
     * Helper method used to get a representative error token if a user
     * missed a bracket token.
     */
    protected Token errorToken(Lookahead2Iterator<Token> it) {
        Token t2 = it.peekNext();
        // If no token follows, a terminator token is made at the previous token's position so
        // errors still have a location.
        if(t2==null) {
          //create synthetic terminator token
          Token t3 = it.prev();
          t2 = new TerminatorToken(JepMessages.getString("configurableparser.matchers.FunctionGrammarMatcher.TerminatorTokenName"));
          t2.setPosition(t3.getLineNumber(), t3.getColumnNumber());
        }
        return t2;
    }

	@Override
	public Node match(Lookahead2Iterator<Token> it, GrammarParser parser)
			throws ParseException {
		Token t = it.peekNext();
		// Returning null lets other grammar matchers try this input.
		if( t == null ) return null;
		if( !t.isOperator() ) return null;
		
		OperatorToken ot = (OperatorToken) t;
		Operator matchedOp = null;
		// The loop does not stop at the first match, so if several listed operators match, the
		// last one is used.
		for( Operator op:operators) {
			if(ot.getBinaryOp()==op || ot.getPrefixOp()==op || ot.getSuffixOp()==op) {
				matchedOp=op;
			}
		}
		if(matchedOp==null) return null;
		
		// The node is named after the operator's source text, e.g. "+" for "+(1,2)".
		String name = t.getSource();
		
		PostfixMathCommandI pfmc = matchedOp.getPFMC();
        // The opening token is checked with lookahead before anything is consumed, so returning
        // null leaves the iterator unchanged.
        if (!open.equals(it.nextnext()) ) return null;

        //accept  operator and open brace
        it.consume();
        it.consume();
        
        // An empty list such as "+()" is checked against zero arguments.
        if( close.equals(it.peekNext())) {
        	//special case no arguments
        	if(!pfmc.checkNumberOfParameters(0)) {
                int req = pfmc.getNumberOfParameters();
                // A negative count means the function accepts a variable number of arguments.
                if(req>=0) {
                    throw new GrammarException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),
                            pfmc.getName(),req,0), errorToken(it));
                } else {
                    throw new GrammarException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"),
                            pfmc.getName(), 0), errorToken(it));
                }
        	}
        	it.consume();
        	return nf.buildFunctionNode(name,pfmc);
        }
        

        List<Node> seq = new ArrayList<>();

        while(true) {
            // Each argument is a full sub-expression, so it may itself contain operators and
            // calls.
            Node contents = parser.parseSubExpression();
            seq.add(contents);

            if(close.equals(it.peekNext())) {
                it.consume();
                break;
            }

            if(comma.equals(it.peekNext())) {
                it.consume();
            } else {
                // After an argument, anything other than the close or comma token is an error.
                throw new GrammarException(MessageFormat.format(JepMessages.getString("configurableparser.matchers.FunctionGrammarMatcher.Function"),pfmc.getName()),
                        close, errorToken(it));
            }
        }

        // The arity is checked only after all arguments have been parsed.
        if(!pfmc.checkNumberOfParameters(seq.size())) {
            int req = pfmc.getNumberOfParameters();
            if(req>=0) {
                throw new GrammarException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),
                        pfmc.getName(),req,seq.size()),
                        errorToken(it));
            } else {
                throw new GrammarException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"),
                        pfmc.getName(), seq.size()), 
                        it.prev()
                        );
            }
        }
        return nf.buildFunctionNode(name,pfmc,seq.toArray(new Node[0]));
	}

}
