package com.brarovel.extensions.fastreal;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.parser.Node;

/**
 * Evaluator for use with the {@link AbstractEval} family of classes.
 * Each node is compiled into an {@link RpCommandList}, which is cached
 * on the node as a hook and evaluated by an {@link RpEval}.
 */
public class RpEvaluator implements Evaluator {
	private static final long serialVersionUID = 330L;
	RpEval rpe;
    
    enum RpeKey implements Node.HookKey {RPE}
    
    final boolean updateJepVariables;
    
    /** constructor that takes a flag indicating
     * whether variables should be kept in sync at the end
     * of evaluation, or only when {@link #updateJepVariables} is called.
     * @param updateJepVariables should variable values be kept in sync.
     */
    public RpEvaluator(boolean updateJepVariables) {
        this.updateJepVariables = updateJepVariables;
    }

    /* (non-Javadoc)
     * @see com.brarovel.jep.Evaluator#eval(com.brarovel.jep.parser.Node)
     */
    public Object eval(Node node) throws EvaluationException {
        // Use the command list cached on the node, compiling it if needed
        RpCommandList rpel = (RpCommandList)node.getHook(RpeKey.RPE);
        if(rpel==null) {
            try {
                // The compiled list is stored on the node, so later calls with the same node skip
                // compilation and reuse it.
                rpel = rpe.compile(node);
                node.setHook(RpeKey.RPE, rpel);
            } catch (EvaluationException ee) {
                // Rethrown as is so an EvaluationException is not wrapped a second time; any other
                // JepException is wrapped to fit this method's throws clause.
                throw ee;
            } catch (JepException e) {
                throw new EvaluationException(e);
            }
        }
        return rpe.evaluate(rpel);
    }

    /* (non-Javadoc)
     * @see com.brarovel.jep.Evaluator#evaluate(com.brarovel.jep.parser.Node)
     */
    public Object evaluate(Node node) throws EvaluationException {
        try {
            Object o = eval(node);
            // Values are copied back only after a successful evaluation; if eval throws, the Jep
            // variables are left as they were.
            if( updateJepVariables) {
                rpe.updateJepVariables();
            }
            return o;
        } catch(JepRuntimeException e) {
            // Errors raised during evaluation arrive as JepRuntimeException; the cause is
            // unwrapped so callers see the original EvaluationException rather than the runtime
            // wrapper.
            Throwable t = e.getCause();
            if(t instanceof EvaluationException) {
                throw (EvaluationException) t;
            }
            throw new EvaluationException(t);
        }
    }

    /* (non-Javadoc)
     * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
     */
    public JepComponent getLightWeightInstance() {
        // The new instance has no RpEval until init is called on it.
        return new RpEvaluator(updateJepVariables);
    }

    /* (non-Javadoc)
     * @see com.brarovel.jep.JepComponent#init(com.brarovel.jep.Jep)
     */
    public void init(Jep parser) {
        // A second init reuses the existing RpEval and points it at the new parser rather than
        // replacing it.
        if(rpe!=null) {
            rpe.init(parser);
        } else {
            rpe = new RpEval(parser);
        }
    }

	/**
	 * @return the underlying evaluator
	 */
	public AbstractEval getRpe() {
		return rpe;
	}
	
	
	/**
	 * Copies the values held by the evaluator back into the Jep variables.
	 */
	 public void updateJepVariables() {
		 rpe.updateJepVariables();
	 }
	

}
