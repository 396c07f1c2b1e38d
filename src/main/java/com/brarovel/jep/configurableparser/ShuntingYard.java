package com.brarovel.jep.configurableparser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.configurableparser.matchers.GrammarMatcher;
import com.brarovel.jep.configurableparser.tokens.NumberToken;
import com.brarovel.jep.configurableparser.tokens.OperatorToken;
import com.brarovel.jep.configurableparser.tokens.StringToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * A grammar parser using the shunting yard algorithm with operator precedence.
 * <p>
 * Where an operand is expected the grammar matchers are tried in order, then prefix operators,
 * numbers, strings and identifiers are taken. After an operand come suffix operators,
 * binary operators, the ternary operator (whose middle argument is parsed as a sub-expression)
 * or, if the Jep instance allows it, an implicit multiplication. Lower precedence values bind
 * tighter. Any other token ends the sub-expression and is left for the caller.
 */
public class ShuntingYard implements GrammarParser {
	protected final Jep jep;
	protected final NodeFactory nf;
	protected final List<GrammarMatcher> gms;
	/** Shared by nested calls and with grammar matchers; may be replaced by setIterator. */
	protected Lookahead2Iterator<Token> it;

	/** An entry on the operator stack: a prefix or binary operator, or a ternary operator with its middle argument. */
	private static class OpEntry {
		final Operator op;
		final boolean prefix;
		final Node middle;

		OpEntry(Operator op, boolean prefix, Node middle) {
			this.op = op;
			this.prefix = prefix;
			this.middle = middle;
		}
	}

	public ShuntingYard(Jep jep, List<GrammarMatcher> gms) {
		this.jep = jep;
		this.nf = jep.getNodeFactory();
		this.gms = gms;
	}

	@Override
	public Node parse(Iterator<Token> input) throws ParseException {
		if (!input.hasNext()) return null;
		it = new Lookahead2Iterator<Token>(input);
		Node res = parseSubExpression();
		if (it.peekNext() != null)
			throw new GrammarException(JepMessages.getString("configurableparser.ShuntingYard.UnexpectedToken"), it.peekNext());
		return res;
	}

	@Override
	public void setIterator(Lookahead2Iterator<Token> it) {
		this.it = it;
	}

	@Override
	public Node parseSubExpression() throws ParseException {
		Deque<Node> operands = new ArrayDeque<>();
		Deque<OpEntry> ops = new ArrayDeque<>();
		outer:
		while (true) {
			operands.push(parseOperand(ops));
			while (true) {
				Token t = it.peekNext();
				if (t == null) break outer;
				if (parseSuffix(t, operands, ops)) continue;
				if (t.isOperator()) {
					OperatorToken ot = (OperatorToken) t;
					Operator binary = ot.getBinaryOp();
					if (binary != null) {
						it.consume();
						reduce(operands, ops, binary, false);
						ops.push(new OpEntry(binary, false, null));
						continue outer;
					}
					TernaryOperator tern = ot.getTernaryOp();
					if (tern != null) {
						it.consume();
						reduce(operands, ops, tern, false);
						Node middle = parseSubExpression();
						Token rhs = it.peekNext();
						if (rhs == null || !tern.getRhsSymbol().equals(rhs.getSource()))
							throw new GrammarException(MessageFormat.format(JepMessages.getString("configurableparser.ShuntingYard.TernaryRhsExpected"), tern.getRhsSymbol()), rhs);
						it.consume();
						ops.push(new OpEntry(tern, false, middle));
						continue outer;
					}
					break outer;
				}
				if (jep.getImplicitMul() && t.isImplicitMulRhs()) {
					Operator mul = jep.getOperatorTable().getMultiply();
					reduce(operands, ops, mul, false);
					ops.push(new OpEntry(mul, false, null));
					continue outer;
				}
				break outer;
			}
		}
		while (!ops.isEmpty())
			apply(ops.pop(), operands);
		return operands.pop();
	}

	@Override
	public Node parsePrefixSuffix() throws ParseException {
		Deque<Node> operands = new ArrayDeque<>();
		Deque<OpEntry> ops = new ArrayDeque<>();
		operands.push(parseOperand(ops));
		Token t;
		while ((t = it.peekNext()) != null && parseSuffix(t, operands, ops)) {
		}
		while (!ops.isEmpty())
			apply(ops.pop(), operands);
		return operands.pop();
	}

	/**
	 * Parses an operand, pushing any prefix operators before it onto the operator stack.
	 */
	protected Node parseOperand(Deque<OpEntry> ops) throws ParseException {
		while (true) {
			Token t = it.peekNext();
			if (t == null)
				throw new GrammarException(JepMessages.getString("configurableparser.ShuntingYard.UnexpectedEnd"), null);
			for (GrammarMatcher gm : gms) {
				Node n = gm.match(it, this);
				if (n != null) return n;
			}
			if (t.isOperator() && ((OperatorToken) t).getPrefixOp() != null) {
				it.consume();
				ops.push(new OpEntry(((OperatorToken) t).getPrefixOp(), true, null));
				continue;
			}
			if (t.isNumber()) {
				it.consume();
				return nf.buildConstantNode(((NumberToken) t).getValue());
			}
			if (t.isString()) {
				it.consume();
				return nf.buildConstantNode(((StringToken) t).getValue());
			}
			if (t.isIdentifier()) {
				it.consume();
				return nf.buildVariableNodeCheckUndeclared(t.getSource());
			}
			throw new GrammarException(JepMessages.getString("configurableparser.ShuntingYard.UnexpectedToken"), t);
		}
	}

	/**
	 * Applies a suffix operator if the token has one and, when it also has a binary operator,
	 * nothing that can start an operand follows it.
	 * @return true if a suffix operator was applied
	 */
	private boolean parseSuffix(Token t, Deque<Node> operands, Deque<OpEntry> ops) throws ParseException {
		if (!t.isOperator()) return false;
		OperatorToken ot = (OperatorToken) t;
		Operator suffix = ot.getSuffixOp();
		if (suffix == null) return false;
		if (ot.getBinaryOp() != null && startsOperand(it.nextnext())) return false;
		it.consume();
		reduce(operands, ops, suffix, true);
		operands.push(nf.buildOperatorNode(suffix, operands.pop()));
		return true;
	}

	/**
	 * @return true if the token can start an operand
	 */
	private boolean startsOperand(Token t) {
		if (t == null) return false;
		if (t.isImplicitMulRhs() || t.isString()) return true;
		return t.isOperator() && ((OperatorToken) t).getPrefixOp() != null;
	}

	/**
	 * Applies the operators on the stack which bind tighter than the new operator.
	 */
	private void reduce(Deque<Node> operands, Deque<OpEntry> ops, Operator op, boolean suffix) throws ParseException {
		int prec = op.getPrecedence();
		while (!ops.isEmpty()) {
			OpEntry top = ops.peek();
			int topPrec = top.op.getPrecedence();
			boolean tighter;
			if (topPrec != prec)
				tighter = topPrec < prec;
			else if (suffix)
				tighter = false;
			else
				tighter = top.prefix || op.isLeftBinding();
			if (!tighter) break;
			apply(ops.pop(), operands);
		}
	}

	/**
	 * Builds the node of an operator from the operands on the stack.
	 */
	private void apply(OpEntry e, Deque<Node> operands) throws ParseException {
		if (e.prefix) {
			operands.push(nf.buildOperatorNode(e.op, operands.pop()));
		} else {
			Node rhs = operands.pop();
			Node lhs = operands.pop();
			if (e.middle != null)
				operands.push(nf.buildOperatorNode(e.op, lhs, e.middle, rhs));
			else
				operands.push(nf.buildOperatorNode(e.op, lhs, rhs));
		}
	}

	/**
	 * The default factory, making a {@link ShuntingYard} with the grammar matchers of the parser.
	 */
	public static class ShuntingYardGrammarParserFactory implements GrammarParserFactory {
		private static final long serialVersionUID = 330L;

		public ShuntingYardGrammarParserFactory() {
		}

		@Override
		public GrammarParser newInstance(ConfigurableParser cp) {
			return new ShuntingYard(cp.getJep(), cp.getGrammarMatchers());
		}

		@Override
		public void init(Jep jep) {
		}

		@Override
		public JepComponent getLightWeightInstance() {
			return this;
		}
	}
}
