package com.brarovel.extensions.matrix.genericmat;

import com.brarovel.extensions.field.implementations.GenericField;
import com.brarovel.extensions.field.implementations.GenericPowerField;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

/** Generic implementation of MatrixField for object element types.
 * 
 * @param <E> element type
 * @jep.internal
 */
public class GenericFieldMatrixField<E>
	extends GenericMatrixField<E>
{
	private static final long serialVersionUID = 350L;
	
	/** the base field */
	protected final GenericField<E> base;

	/**
	 * Create a new matrix field based on the supplied matrix factory and base field
	 * @param facts {@link GenericMatrixFactory} the GenericMatrixFactory to use
	 * @param base {@link GenericField} the base field
	 */
	public GenericFieldMatrixField(GenericMatrixFactory<E> facts, GenericField<E> base) {
		super(facts);
		this.base = base;
	}

	/**
	 * Create a new matrix field based on the supplied matrix factory and base field
	 * @param facts the factory to use, must be a {@link GenericMatrixFactory}
	 * @param base {@link GenericField} the base field
	 */
	public GenericFieldMatrixField(MatrixFactoryI facts, GenericField<E> base) {
		// The unchecked cast fails with ClassCastException when the factory is not a
		// GenericMatrixFactory.
		this((GenericMatrixFactory<E>)facts, base);
	}

	
	/**
	 * Constructor specifying if the elements can be added and
	 * subtracted in place without copying
	 * @param facts the GenericMatrixFactory to use
	 * @param base the GenericPowerField to use
	 * @param noCopy whether inplace operations allowed
	 */
	public GenericFieldMatrixField(GenericMatrixFactory<E> facts, GenericPowerField<E> base,
			boolean noCopy) {
		super(facts,noCopy);
		this.base = base;
	}

	// element operation implementation
	@Override
	protected E addEle(E el1, E el2) throws EvaluationException {
		// An ArithmeticException from the base field is wrapped, so callers only deal with
		// EvaluationException. Each arithmetic method below follows the same pattern.
		try {
		return base.addG(el1,el2);
		}
		catch(ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	@Override
	protected E subEle(E el1, E el2) throws EvaluationException {
		try {
			return base.subG(el1,el2);
		}
		catch(ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	@Override
	protected E negEle(E el1) throws EvaluationException {
		try {
			return base.negG(el1);
		}
		catch(ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	@Override
	protected E mulEle(E el1, E el2) throws EvaluationException {
		try {
			return base.mulG(el1,el2);
		}
		catch(ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	@Override
	protected E modEle(E el1, E el2) throws EvaluationException {
		try {
			return base.modG(el1,el2);
		}
		catch(ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	@Override
	protected E divEle(E el1, E el2) throws EvaluationException {
		try {
			return base.divG(el1,el2);
		}
		catch(ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	@Override
	protected E powEle(E el1, E el2) throws EvaluationException {
		try {
			return base.powG(el1,el2);
		}
		catch(ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	@Override
	protected Boolean eqEle(E el1, E el2) throws EvaluationException {
		// When the base field gives no comparison result, the answer is null rather than false.
		// The other comparison methods below do the same.
		Integer cmp = base.cmp(el1,el2);
		if (cmp==null)
			return null;
		return (cmp==0);
	}

	@Override
	public Boolean neEle(E el1, E el2) throws EvaluationException {
		Integer cmp = base.cmp(el1,el2);
		if (cmp==null)
			return null;
		return (cmp!=0);
	}

	@Override
	public Boolean gtEle(E el1, E el2) throws EvaluationException {
		Integer cmp = base.cmp(el1,el2);
		if (cmp==null)
			return null;
		return (cmp>0);
	}

	@Override
	public Boolean geEle(E el1, E el2) throws EvaluationException {
		Integer cmp = base.cmp(el1,el2);
		if (cmp==null)
			return null;
		return (cmp>=0);
	}

	@Override
	public Boolean ltEle(E el1, E el2) throws EvaluationException {
		Integer cmp = base.cmp(el1,el2);
		if (cmp==null)
			return null;
		return (cmp<0);
	}

	@Override
	public Boolean leEle(E el1, E el2) throws EvaluationException {
		Integer cmp = base.cmp(el1,el2);
		if (cmp==null)
			return null;
		return (cmp<=0);
	}

	@Override
	protected Boolean andEle(E el1, E el2) throws EvaluationException {
		// The logical operations pass straight through to the base field, with no wrapping of
		// exceptions.
		return base.and(el1,el2);
	}

	@Override
	protected Boolean orEle(E el1, E el2) throws EvaluationException {
		return base.or(el1,el2);
	}

	@Override
	protected Boolean notEle(E el1) throws EvaluationException {
		return base.not(el1);
	}

	@Override
	public E getZero() {
		return base.getZero();
	}

	@Override
	public E getOne() {
		return base.getOne();
	}

	@Override
	public Object convertFromInt(Integer image) throws EvaluationException {
		return base.convertFromInt(image);
	}

	@Override
	public Integer convertToInt(Object obj) throws EvaluationException {
		return base.convertToInt(obj);
	}

	@Override
	public void init(Jep jep) {
		// do nothing
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// The same instance is shared, since init keeps no per-Jep state.
		return this;
	}
}
