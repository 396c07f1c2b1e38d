package com.brarovel.extensions.field;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.LazyLogical;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.util.Map;

/**
 * An extension of the {@link StandardOperatorTable2} to operate on any
 * system that implements {@link FieldI}.
 * The standard operators +,-,*,/,%,^,&lt;,&lt;=,&gt;,&gt;=,==,!=,&amp;&amp;,||,! are
 * over-ridden by functions implemented by {@link FieldI}.
 *
 */
public class FieldOperatorTable extends StandardOperatorTable2 {
    /** Serialization ID */
    private static final long serialVersionUID = 303L;

    /**
     * Constructs the operator table to operate on <tt>field</tt>.
     * 
     * @param field the field
     */
    public FieldOperatorTable(FieldI field) {
        this.field = field;
        // Replaces the sixteen basic operators with field-backed functions. The function instances
        // already exist here, because instance field initialisers run before this constructor
        // body.
        setBasicPfmcs();
        // This class overrides setSpecialPfmcs and setPsudoPfmcs to do nothing, so the standard
        // versions are reached through super to fill in the remaining operators.
        super.setSpecialPfmcs();
        super.setPsudoPfmcs();
    }

    /**
     * Construct the operator table to operate on <tt>field</tt> based 
     * on the contents of another table.
     * @param table the table to copy the operators from
     * @param field the field
     */
    public FieldOperatorTable(OperatorTable2 table, FieldI field) {
        // Copies the given table, then replaces only the basic operators. Special and pseudo
        // operators keep whatever the copied table had.
        super(table);
        this.field = field;
        setBasicPfmcs();
    }

    /**
     * Protected constructor used to implement the shallowCopy() method
     *
     * @param field  the field
     * @param map the map of operator keys to operators
     */
    protected FieldOperatorTable(FieldI field, Map<EmptyOperatorTable.OperatorKey,Operator> map) {
        // setBasicPfmcs is not called here: the map already holds the operators of the table being
        // copied.
        super(map);
        this.field = field;
    }

    /**
     * Overrides the default setSpecialPfmcs(); does nothing.
     */
    @Override
    protected void setSpecialPfmcs() {
    }

    /**
     * Overrides the default setPsudoPfmcs(); does nothing.
     */
    @Override
    protected void setPsudoPfmcs() {
    }

    /**
     * Overrides the default setBasicPfmcs();
     */
    @Override
    protected void setBasicPfmcs() {
      // Every getOperator call must find its operator in this table, otherwise setPFMC is called
      // on null and throws NullPointerException. The PFMC of each existing Operator is replaced in
      // place; no operator is added.
      getOperator(BasicOperators.ADD).setPFMC(getAddFunction());
      getOperator(BasicOperators.SUB).setPFMC(getSubFunction());
      getOperator(BasicOperators.NEG).setPFMC(getNegFunction());
      getOperator(BasicOperators.MUL).setPFMC(getMulFunction());
      getOperator(BasicOperators.DIV).setPFMC(getDivFunction());
      getOperator(BasicOperators.MOD).setPFMC(getModFunction());
      getOperator(BasicOperators.POW).setPFMC(getPowFunction());
      getOperator(BasicOperators.GT).setPFMC(getGtFunction());
      getOperator(BasicOperators.LT).setPFMC(getLtFunction());
      getOperator(BasicOperators.EQ).setPFMC(getEqFunction());
      getOperator(BasicOperators.LE).setPFMC(getLeFunction());
      getOperator(BasicOperators.GE).setPFMC(getGeFunction());
      getOperator(BasicOperators.NE).setPFMC(getNeFunction());
      getOperator(BasicOperators.AND).setPFMC(getAndFunction());
      getOperator(BasicOperators.OR).setPFMC(getOrFunction());
      getOperator(BasicOperators.NOT).setPFMC(getNotFunction());
    }
    
    /** The field */
    protected final FieldI field;
    
    /**
     * Returns the Field associated with this OperatorTable
     * @return the field
     */
    public FieldI getField() {
    	return field;
    }

    /** The field add function */
    final NaryBinaryFunction addFunction = new AddFunction();

    /** Returns an instance of the field add function */
    public NaryBinaryFunction getAddFunction() {
        // Always the same instance for this table, created once when the table is built.
        return addFunction;
    }

    /**
     * Inner class implementing the instance of the ADD operator/function.
     * Calls the equivalent method of the field.
     */
    final private class AddFunction extends NaryBinaryFunction {
        private static final long serialVersionUID = 330L;

        /**
         * A null result from the field means it does not handle these arguments. This is reported
         * as IllegalParameterException, never returned. The same rule holds for every function
         * here except AND and OR.
         */
        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Object res = field.add(o1, o2);
            if(res!=null)
                return res;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field subtract function */
    final BinaryFunction subFunction = new SubFunction();

    /** Returns an instance of the field subtract function */
    public BinaryFunction getSubFunction() {
        return subFunction;
    }

    /**
     * Inner class implementing the instance of the SUB operator/function.
     * Calls the equivalent method of the field.
     */
    private final class SubFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Object res = field.sub(o1, o2);
            if(res!=null)
                return res;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field negation function */
    final UnaryFunction negFunction = new NegFunction();

    /** Returns an instance of the field negation function */
    public UnaryFunction getNegFunction() {
        return negFunction;
    }

    /**
     * Inner class implementing the instance of the NEG operator/function.
     * Calls the equivalent method of the field.
     */
    private final class NegFunction extends UnaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o) throws EvaluationException {
            Object res = field.neg(o);
            if(res!=null)
                return res;
            throw new IllegalParameterException(this, 0, o);
        }
    }

    /** The field multiplication function */
    final NaryBinaryFunction mulFunction = new MulFunction();

    /** Returns an instance of the field multiplication function */
    public NaryBinaryFunction getMulFunction() {
        return mulFunction;
    }

    /**
     * Inner class implementing the instance of the MUL operator/function.
     * Calls the equivalent method of the field.
     */
    private final class MulFunction extends NaryBinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Object res = field.mul(o1,o2);
            if(res!=null)
            return res;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field divide function */
    final BinaryFunction divFunction = new DivFunction();

    /** Returns an instance of the field divide function */
    public BinaryFunction getDivFunction() {
        return divFunction;
    }

    /**
     * Inner class implementing the instance of the DIV operator/function.
     * Calls the equivalent method of the field.
     */
    private final class DivFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Object res = field.div(o1, o2);
            if(res!=null)
                return res;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field modulus function */
    final BinaryFunction modFunction = new ModFunction();

    /** Returns an instance of the field modulus function */
    public BinaryFunction getModFunction() {
        return modFunction;
    }

    /**
     * Inner class implementing the instance of the MOD operator/function.
     * Calls the equivalent method of the field.
     */
    private final class ModFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Object res = field.mod(o1, o2);
            if(res!=null)
                return res;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field power function */
    final BinaryFunction powFunction = new PowFunction();

    /** Returns an instance of the field power function */
    public BinaryFunction getPowFunction() {
        return powFunction;
    }

    /**
     * Inner class implementing the instance of the POW operator/function.
     * Calls the equivalent method of the field.
     */
    private final class PowFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Object res = field.pow(o1, o2);
            if(res!=null)
                return res;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field equals function */
    final BinaryFunction eqFunction = new EqFunction();

    /** Returns an instance of the field equals function */
    public BinaryFunction getEqFunction() {
        return eqFunction;
    }

    private final class EqFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            // The field's comparison methods return Boolean. A null answer means the operands
            // cannot be compared and becomes an exception, so it is never read as false.
            Boolean b = field.eq(o1,o2);
            if(b!=null)
            return b;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field not equals function */
    final BinaryFunction neFunction = new NeFunction();

    /** Returns an instance of the field not equals function */
    public BinaryFunction getNeFunction() {
        return neFunction;
    }

    private final class NeFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Boolean b = field.ne(o1,o2);
            if(b!=null)
            return b;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field greater than function */
    final BinaryFunction gtFunction = new GTFunction();

    /** Returns an instance of the field greater than function */
    public BinaryFunction getGtFunction() {
        return gtFunction;
    }

    private final class GTFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Boolean b = field.gt(o1,o2);
            if(b!=null)
            return b;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field less than function */
    final BinaryFunction ltFunction = new LtFunction();

    /** Returns an instance of the field less than function */
    public BinaryFunction getLtFunction() {
        return ltFunction;
    }

    private final class LtFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Boolean b = field.lt(o1,o2);
            if(b!=null)
            return b;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field greater than or equals function */
    final BinaryFunction geFunction = new GeFunction();

    /** Returns an instance of the field greater than or equals function */
    public BinaryFunction getGeFunction() {
        return geFunction;
    }

    private final class GeFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Boolean b = field.ge(o1,o2);
            if(b!=null)
            return b;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field less than or equals function */
    final BinaryFunction leFunction = new LeFunction();

    /** Returns an instance of the field less than or equals function */
    public BinaryFunction getLeFunction() {
        return leFunction;
    }

    private final class LeFunction extends BinaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o1, Object o2) throws EvaluationException {
            Boolean b = field.le(o1,o2);
            if(b!=null)
            return b;
            throw new IllegalParameterException(this, o1, o2);
        }
    }

    /** The field logical AND function */
    final LazyLogical andFunction = new AndFunction();

    /** Returns an instance of the field AND function */
    public LazyLogical getAndFunction() {
        return andFunction;
    }

    /**
     * Inner class for the AND operator/function
     * Calls the equivalent method of the field.
     */
    private final class AndFunction extends LazyLogical {
        private static final long serialVersionUID = 330L;

        public AndFunction() {
            super(0);
        }

        /**
         * Short-circuit AND: when the left operand is false, it is returned and the right child is
         * never evaluated, so side effects in the right operand do not happen. Any other left
         * value, including true, null or a non-Boolean field element, leads to evaluating the
         * right child and asking the field.
         */
        @Override
        public Object evaluate(Node node, @SuppressWarnings("rawtypes") Evaluator evaluator)
                throws EvaluationException {
            Object o,o2;
            o = evaluator.eval(node.jjtGetChild(0));
            // equals is used rather than identity, so any Boolean holding false short-circuits,
            // not only the Boolean.FALSE constant.
            if(o instanceof Boolean) {
                if(((Boolean)o).equals(Boolean.FALSE)) return o;
            }
            o2 = evaluator.eval(node.jjtGetChild(1));
            // A null right operand gives null rather than an exception. The result of field.and is
            // returned without a null check.
            if(o2==null) return null;
            return field.and(o, o2);
        }
    }

    /** The field logical OR function */
    final LazyLogical orFunction = new OrFunction();

    /** Returns an instance of the field OR function */
    public LazyLogical getOrFunction() {
        return orFunction;
    }

    /**
     * Inner class for the OR operator/function
     * Calls the equivalent method of the field.
     */
    private final class OrFunction extends LazyLogical {
        private static final long serialVersionUID = 330L;

        public OrFunction() {
            super(1);
        }

        /**
         * Mirror of AND: a left operand equal to true is returned without evaluating the right
         * child.
         */
        @Override
        public Object evaluate(Node node, @SuppressWarnings("rawtypes") Evaluator evaluator)
                throws EvaluationException {
            Object o,o2;
            o = evaluator.eval(node.jjtGetChild(0));
            if(o instanceof Boolean) {
                if(((Boolean)o).equals(Boolean.TRUE)) return o;
            }
            o2 = evaluator.eval(node.jjtGetChild(1));
            // As in AND, null on the right yields null, and the result of field.or is passed
            // through unchecked.
            if(o2==null) return null;
            return field.or(o, o2);
        }
    }

    /** The field logical NOT function */
    final UnaryFunction notFunction = new NotFunction();
    /** Returns an instance of the field not function */
    public UnaryFunction getNotFunction() {
        return notFunction;
    }

    private final class NotFunction extends UnaryFunction {
        private static final long serialVersionUID = 330L;

        @Override
        public Object eval(Object o) throws EvaluationException {
            // The field must map its element to true or false. A null answer becomes
            // IllegalParameterException.
            Boolean b = field.not(o);
            if(b!=null)
            return b;
            throw new IllegalParameterException(this, 0, o);
        }
    }

    @Override
    public OperatorTableI shallowCopy() {
        // The copy shares this table's field object. The protected constructor does not reinstall
        // the basic operators, so the copy uses whatever functions the copied map holds.
        Map<EmptyOperatorTable.OperatorKey,Operator> map = threadSafeMapCopy();
        return new FieldOperatorTable(field,map);
    }

}
