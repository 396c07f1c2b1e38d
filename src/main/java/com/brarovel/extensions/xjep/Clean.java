package com.brarovel.extensions.xjep;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * A post-fix command for running the ExpressionCleaner on its child.
 * 
 * The ExpressionCleaner can either be set in the constructor or JepComponent.init will set it 
 * from the XJep instance.
 *
 */
public class Clean extends PostfixMathCommand implements CommandVisitorI,
		JepComponent {
	
	private static final long serialVersionUID = 350L;
	
	ExpressionCleaner cleaner;
	
	/**
	 * Constructs a fresh instance setting the ExpressionCleaner
	 * @param sv the ExpressionCleaner
	 */
	public Clean(ExpressionCleaner sv)
	{
		super(1);
		this.cleaner = sv;
	}

	/**
	 * Constructs a fresh instance taking the ExpressionCleaner from
	 * the XJep instance.
	 * @param xjep
	 */
	public Clean(XJep xjep) {
		super(1);
		cleaner = xjep.getExpressionCleaner();
	}

	/**
	 * Constructs a command without the ExpressionCleaner.
	 * Must be initialised by the JepComponent.init method. 
	 */
	public Clean() {
		super(1);
		cleaner = null;
	}
	/** {@inheritDoc} */
	public Node process(Node node, Node[] children) throws ParseException {
		// Reached when no cleaner was supplied, for example after the no-argument constructor or a
		// light-weight copy when init was never given an XJep.
		if(cleaner==null) throw new ParseException("The expression cleaner must be set.");
		// Only the single child is cleaned, and the Clean node itself does not appear in the
		// result.
		return cleaner.clean(children[0]);
	}
	/**
	 * If the supplied Jep instance is an XJep instance then the ExpressionCleaner is fetched from it.
	 */
	@Override
	public void init(Jep jep) {
		// A plain Jep instance leaves any existing cleaner unchanged.
		if(jep instanceof XJep) {
			this.cleaner = ((XJep)jep).getExpressionCleaner();
		}
	}
	/** {@inheritDoc} 
	 * Note that the ExpressionCleaner is not copied.
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		// The copy has no cleaner until init is called on it.
		return new Clean();
	}
}
