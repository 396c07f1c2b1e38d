package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

/**
 * Logical has two actual functions which perform the logical operations ( &&,
 * ||). Both have two boolean operands as arguments and an boolean as result.
 *
 */
public class Logical
	extends
		BinaryFunction
{

	private static final long serialVersionUID = 300L;
	final int id;
    
    public static final int AND = 0, OR =1;
    
	protected boolean allowNumbers = true;
    
    /**
     * @param id_in 
     */
    public Logical(int id_in) {
        id = id_in;
        // Any id other than AND or OR is rejected here, so the default branch in eval is never
        // reached.
        if (id == AND)
            setName("and");
        else if (id == OR)
            setName("or");
        else 
            throw new IllegalArgumentException(Integer.toString(id_in));
    }

	public Logical(int id_in, boolean disallowNumbers) {
		this(id_in);
		// Numbers are allowed unless disallowNumbers is true.
		allowNumbers = !disallowNumbers;
	}
    
    /**
     * @param l 
     * @param r 
     * @return Object
     * @throws EvaluationException 
     */
    public Object eval(Object l,Object r)
        throws EvaluationException
    {
        // Both operands are converted before the switch, so there is no short-circuit. A bad right
        // operand fails even when the left one decides the result.
        boolean x = asBool(0, l, allowNumbers);
        boolean y = asBool(1, r, allowNumbers);
        boolean res = false;

        switch (id) {
            case AND :
                res = x && y;
                break;

            case OR :
                res = x || y;
                break;
                
            default:
            	break;
        }
        return res;
    }
}
