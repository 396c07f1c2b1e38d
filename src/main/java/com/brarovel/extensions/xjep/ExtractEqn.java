package com.brarovel.extensions.xjep;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

/**
 * Extract an equation from a variable
 */
public class ExtractEqn extends PostfixMathCommand implements JepComponent,CommandVisitorI
{
    private static final long serialVersionUID = 250L;
    protected EquationExtractor<?> ee = null;
    
    public enum Type {DEEP,TOP};
    final Type type;
    
    /**
     * Constructor using the equation extractor defined in the xjep instance. 
     */
    public ExtractEqn(XJep jep){
        super(1);
        this.ee = jep.extractor;
        type = Type.DEEP;
    }
    
    /**
     * Constructor. The equation extractor must be defined using {@link #init(Jep)}
     * before use.
     */
    public ExtractEqn(){
        super(1);
        type = Type.DEEP;
    }

    /**
     * Constructor. The equation extractor must be defined using {@link #init(Jep)}
     * before use.
     */
    public ExtractEqn(Type type){
        super(1);
        this.type = type;
    }
    
    /**
     * Constructor.
     * @param jep instance whose equation extractor is used
     * @param type kind of extraction to perform
     */
    public ExtractEqn(XJep jep,Type type){
        super(1);
        this.ee = jep.extractor;
        this.type = type;
    }

    @Override
    public Node process(Node node,Node[] children) throws ParseException {
        Node n = children[0];
        if(ee==null)
            throw new ParseException("An EquationExtractor must be defined");
        switch(type){
        case DEEP:
            try {
                // A ParseException is rethrown unchanged; any other JepException is wrapped,
                // because process may only throw ParseException.
                return ee.replaceVariableByExpressions(n);
            } catch (ParseException e) {
                throw e;
            } catch (JepException e) {
                throw new ParseException(e);
            }
        case TOP:
            return extractTop(n);
        default:
            throw new ParseException("Bad type"+type);
        }
    }
    
    /**
     * Replaces only the given variable by its own equation, leaving variables inside that equation
     * as they are; any other node comes back unchanged.
     */
    private Node extractTop(Node n){
        if(n.getVar() instanceof XVariable){
            XVariable xv = (XVariable)n.getVar();
            if(xv.hasEquation())
                return xv.getEquation();
        }
        return n;
    }
    
    @Override
    public void init(Jep jep)
    {
        // For a plain Jep the extractor is left as it was.
        if(jep instanceof XJep){
            XJep xjep = (XJep)jep;
            ee = xjep.extractor;
        }
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // The copy keeps the extraction type but not the extractor, so init must run on it before
        // process is called.
        return new ExtractEqn(type);
    }
}
