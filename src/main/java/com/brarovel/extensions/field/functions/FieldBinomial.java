package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.BinaryFunction;

import java.text.MessageFormat;

/**
 * Binomial coefficient nCk as a field object.
 * Uses the smaller of k and n-k to keep the products small.
 *
 */
public class FieldBinomial extends BinaryFunction {

    /** Versioning */
    private static final long serialVersionUID = 350L;
    
    /** The field instance */
    final FieldI f;
    
    /** The element representing 0 */
    final Object zero;
    
    /** The element representing 1 */
    final Object one;

    /**
     * Constructor.
     * @param f the field instance to use
     */
    public FieldBinomial(FieldI f)
    {
        // zero and one are cached because eval compares and counts with them.
        this.f = f;
        zero = f.getZero();
        one = f.getOne();
    }

   
    /**
     * Evaluates the binomial coefficient
     * @param n n
     * @param k k
     * @return nCk
     */
    @Override
    public Object eval(Object n, Object k) throws EvaluationException {
        // Rejects n<0, k<0 and k>n. Each check compares against Boolean.TRUE.
        if(    f.lt(n, zero)==Boolean.TRUE
            || f.lt(k, zero)==Boolean.TRUE
            || f.gt(k, n)==Boolean.TRUE )
                throw new EvaluationException(
                        MessageFormat.format(
                                JepMessages.getString("functions.Binomial.IllegalValuesForArguments"),  //$NON-NLS-1$
                                this.getName(), n, k)
                    );

        // n-k 
        Object nk = f.sub(n,k);
        
        // Use the smallest of k and n-k
        Object m = k;
        // The loop runs min(k, n-k) times, so 10C8 needs two steps instead of eight.
        if(f.lt(nk, k))
            m = nk;
        
        // if zero just return 1
        if(f.eq(m, zero))
            return one;
        
        // otherwise do the calculation m-1 times
        Object mv1 = m;
        // Example with n=5, k=3: m=2, nv1=5, mv1=2. One pass gives nv1=5*4=20 and mv1=2*1=2, and
        // 20/2=10.
        Object nv1 = n;
        for(; f.gt(m,one) ; ) {
            n = f.sub(n, one);
            m = f.sub(m, one);
            nv1 = f.mul(nv1, n);
            mv1 = f.mul(mv1, m);
        }
        
        // The numerator is a falling product of m terms and the denominator is m!, so the quotient
        // is whole.
        return f.div(nv1, mv1);
    }

}
