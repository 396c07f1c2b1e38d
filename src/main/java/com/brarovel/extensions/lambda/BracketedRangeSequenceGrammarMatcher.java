/*
 * Parses a bracketed group such as [a,b,c] or [1:5] into a node. When the next token is the
 * opening bracket it consumes it and returns an empty list node if the closing bracket follows at
 * once. Otherwise it parses one sub-expression and requires the closing bracket after it. A
 * top-level range is returned as is, and anything else becomes a list node whose children are the
 * flattened sequence operands. init must run before match, because it supplies the node factory
 * and the list operator.
 */
package com.brarovel.extensions.lambda;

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
 * Matches bracketed sequences of expressions with ranges
 * of the form
 * [1:5] is synonimous with [1,2,3,4,5].
 *
 */
public class BracketedRangeSequenceGrammarMatcher implements GrammarMatcher {
	private static final long serialVersionUID = 300L;

	private final Token open;
	private final Token close;
	/**
	 * Set only in init and not serialized, so match fails with a null reference if init has not
	 * been called on this instance.
	 */
	transient private NodeFactory nf;
	transient private Operator list;
	private final Operator range;
	private final Operator seq;
	
	public BracketedRangeSequenceGrammarMatcher(
			Token open,
			Token close,
			Operator rangeOp,
			Operator seqOp) {
		this.open=open;
		this.close=close;
		this.range=rangeOp;
		this.seq=seqOp;
	}

	/** {@inheritDoc} */
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
		list = jep.getOperatorTable().getList();
	}

	/** {@inheritDoc} */
	public Node match(Lookahead2Iterator<Token> it, GrammarParser parser)
			throws ParseException {
		// Nothing is consumed when the opening token is absent, leaving the iterator untouched for
		// other matchers.
		if (!open.equals(it.peekNext()))
			return null;
		
		it.consume();
		if(close.equals(it.peekNext())) {
			it.consume();
			return nf.buildOperatorNode(list);
		}
		
		// The commas or colon inside the brackets come back as one tree of sequence or range
		// nodes.
		Node contents = parser.parseSubExpression();
		if (!close.equals(it.peekNext()))
			throw new GrammarException(JepMessages.getString("configurableparser.matchers.ListGrammarMatcher.List"), close, it.peekNext()); //$NON-NLS-1$
		it.consume();
		Operator innerOp = contents.getOperator();
		// A range is returned unwrapped, so [1:5] stays a single range node rather than a
		// one-element list.
		if(range.equals(innerOp))
			return contents;
		List<Node> seq = new ArrayList<Node>();
		buildList(contents, seq);
		return nf.buildOperatorNode(list, seq.toArray(new Node[0]));
	}
	
	/**
	 * Converts a tree of sequence nodes to a single level
	 * list.
	 * Only deals with sequence operations.
	 * @param top tree to convert
	 * @param arr the resulting array of nodes 
	 */
	void buildList(Node top, List<Node> arr) {
		// Only sequence nodes are split, taking two children each: seq(seq(1,2),3) yields [1,2,3],
		// while a nested bracket or a range stays one element.
		if(seq.equals(top.getOperator())) {
			buildList(top.jjtGetChild(0), arr);
			buildList(top.jjtGetChild(1), arr);
		} else {
			arr.add(top);
		}
	}

}
