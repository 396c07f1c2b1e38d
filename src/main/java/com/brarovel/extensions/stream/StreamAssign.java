package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.functions.List;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.stream.Stream;

/**
 * Assignment command,
 * an extended form of {@link com.brarovel.jep.functions.Assign}
 * and variant of the {@link com.brarovel.extensions.list.ListAssign}.<br>
 * Usage: <b>streamassign(var, streamOrList)</b>.
 * 
 * If the value of the expression is a stream this function will
 * assign the variable to be a list.
 */
public class StreamAssign extends PostfixMathCommand implements CallbackEvaluationI, JepComponent {

	private static final long serialVersionUID = 300L;
	StreamListProcessor lp;
	PostfixMathCommandI inner;

	/**
	 * Exactly two arguments: the target and the value.
	 */
	public StreamAssign() {
		super(2);
		inner = new List();
	}

	@Override
	public Object evaluate(Node node, Evaluator ev) throws EvaluationException {
		// We should have two children,
		if (node.jjtGetNumChildren() != 2) {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"),
					getName(), 2));
		}

		//first evaluate the expression for the value
		Object o = ev.eval(node.jjtGetChild(1));
		//a stream value is converted to a list or single element
		if(o instanceof Stream) {
			@SuppressWarnings("unchecked")
			Stream<Object> s = (Stream<Object>) o; 
			// Converting means the variable holds a list or single element instead of a single-use
			// stream.
			o = lp.argToListOrElement(s);
		}

		Node child0 = node.jjtGetChild(0);

		// Either a variable node or a function node that can be assigned to
		if (child0 instanceof ASTVarNode) {
			ASTVarNode varNode = (ASTVarNode) child0;
			Variable var = varNode.getVar();

			// setValue returns false for a constant variable.
			if (!var.setValue(o)) {
				String msg = MessageFormat.format(JepMessages.getString("functions.AttemptToSetValueOfAConstantVariable"), getName(), var.getName());
				throw new EvaluationException(msg);
			}

		} else if (child0 instanceof ASTFunNode) {
			ASTFunNode fn = (ASTFunNode) child0;
			PostfixMathCommandI pfmc = fn.getPFMC();
			// Only functions implementing LValueI can be assignment targets.
			if (pfmc instanceof LValueI) {
				LValueI lv = (LValueI) pfmc;
				//as if we are assigning to a list component or similar
				lv.set(ev, child0, o);
			} else {
				String msg = MessageFormat.format(JepMessages.getString("functions.AssignmentShouldHaveAnLValue"), getName(), child0.toString());
				throw new EvaluationException(msg);
			}
		} else {
			String msg = MessageFormat.format(JepMessages.getString("functions.AssignmentShouldHaveAnLValue"), getName(), child0.toString());
			throw new EvaluationException(msg);
		}

		// Returns the converted value, not the original stream.
		return o;
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
		
	}
	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamAssign();
	}

}
