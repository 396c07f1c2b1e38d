/*
 * Base class for polynomial tree nodes. It gives default arithmetic that builds Monomial,
 * MutablePolynomial and Polynomial results through the shared PolynomialCreator, which also
 * supplies the zero, one, two, minus-one and infinity constants. Each operation first short-cuts
 * zero, one and equal operands, then delegates when the other operand is a Monomial or Polynomial.
 * Ordering uses the creator's comparator when one is set, and otherwise ranks constants below
 * variables, variables below operators and operators below functions.
 */
package com.brarovel.extensions.polynomials;

import com.brarovel.jep.ParseException;

import java.util.Map;

public abstract class AbstractPNode implements PNodeI {

	private static final long serialVersionUID = 400;
	protected final PolynomialCreator pc;
	
	public AbstractPNode(PolynomialCreator pc) {this.pc=pc;}
	
	
	public PNodeI add(PNodeI o) throws ParseException {
		if( o.isZero() ) return this;
		
		if(this.isZero()) return o;
	
		// Delegating to the Polynomial lets it place this node among its own terms.
		if( o instanceof Polynomial )
			return o.add(this);

		MutablePolynomial mp = new MutablePolynomial(pc,new PNodeI[]{this});
		mp.add(o);
		return mp.toPNode();
	}

	public PNodeI sub(PNodeI o) throws ParseException {
		if( o.isZero() ) return this;
		
		if(this.isZero())
			return o.negate();

		// Equal operands cancel to the shared zero, so x - x gives zeroConstant.
		if( this.equalsPNode(o)) return pc.zeroConstant;
		
		if( o instanceof Polynomial) {
			return o.negate().add(this);
		} else if( o instanceof PConstant) {
			return this.add(o.negate());
		} else if( o instanceof Monomial) {
			Monomial neg = (Monomial) o.negate();
			MutablePolynomial mp = new MutablePolynomial(pc,new PNodeI[]{this});
			mp.add(neg);
			return mp.toPNode();
		}

		// The fallback builds the two-term polynomial this + (-1)*o.
		return Polynomial.valueOf(pc,new PNodeI[]{this,Monomial.valueOf(pc, pc.minusOneConstant, o)});
	}
	

	public PNodeI mul(PNodeI o) throws ParseException {
		if( o.isZero() ) return pc.zeroConstant;

		if( o.isOne() ) return this;

		// A node multiplied by itself, such as x*x, becomes a monomial with coefficient one and
		// power two.
		if( this.equalsPNode(o) )
			return Monomial.valueOf(pc,pc.oneConstant, this, pc.twoConstant);
		
		if( o instanceof PConstant) {
			return Monomial.valueOf(pc,(PConstant) o,this);
		} else if( o instanceof Monomial ) {
			return o.mul(this);
		} else if( this instanceof PConstant)
			return Monomial.valueOf(pc,(PConstant) this, o);
		
		// Factor order depends on compareTo: with a comparator the larger factor goes first, and
		// without one the smaller factor goes first.
		if( pc.comparator != null) {
			if( this.compareTo(o) < 0 ) {
				return Monomial.valueOf(pc,pc.oneConstant, new PNodeI[]{o,this}, new PNodeI[]{pc.oneConstant,pc.oneConstant});
			}

		} else if( this.compareTo(o) > 0 ) {
			return Monomial.valueOf(pc,pc.oneConstant, new PNodeI[]{o,this}, new PNodeI[]{pc.oneConstant,pc.oneConstant});
		}
			
		return Monomial.valueOf(pc,pc.oneConstant, new PNodeI[]{this,o}, new PNodeI[]{pc.oneConstant,pc.oneConstant});
	}

	public PNodeI div(PNodeI o) throws ParseException {
		if( this.equalsPNode(o) ) return pc.oneConstant;
		// Division by zero yields the creator's infinity constant instead of throwing.
		if( o.isZero() ) return pc.infConstant;

		if( o.isOne() ) return this;
		
		if( o instanceof Monomial) {
			// A monomial divisor is inverted and then multiplied. A constant numerator c gives
			// c*o^-1, a constant divisor scales this node by its inverse, and every other case
			// gives this^1 * o^-1.
			return o.invert().mul(this);
		} else if( this instanceof PConstant)
			return Monomial.valueOf(pc,(PConstant) this, o,pc.minusOneConstant);
		else if( o instanceof PConstant) {
			return Monomial.valueOf(pc,(PConstant) o.invert(), this);
		}

		return Monomial.valueOf(pc,pc.oneConstant, new PNodeI[]{this,o}, new PNodeI[]{pc.oneConstant,pc.minusOneConstant});
	}
	
	/**
	 * Inverse
	 * @throws ParseException
	 */
	public PNodeI invert() throws ParseException {
		// x.invert() therefore becomes the monomial x^-1.
		return pow(pc.minusOneConstant);
	}
	
	public PNodeI pow(PNodeI o) throws ParseException {
		if( o.isZero() ) return pc.oneConstant;
		if( o.isOne() ) return this;
		return Monomial.valueOf(pc,pc.oneConstant, this, o);
	}	

	public boolean equals(Object o ){
		if(o instanceof PNodeI) return equalsPNode((PNodeI) o );
		return false;
	}

	/**
	 * These tests default to false here, so the zero, one and equality short-cuts only fire for
	 * subclasses that override them.
	 */
	public boolean equalsPNode(PNodeI o) {return false;}
	
	
	public boolean isZero() {return false;}
	public boolean isOne() {return false;}

	public int compareTo(PNodeI o) {
		if( pc.comparator != null)
			return pc.comparator.compare(this, o);
		
		if(this instanceof PConstant) {
			if(o instanceof PConstant)
				return ((PConstant) this).compareToPConstant((PConstant) o);
			else
				return -1;
		}
		
		if(this instanceof PVariable) {
			if(o instanceof PConstant)
				return 1;
			else if(o instanceof PVariable)
				return ((PVariable) this).compareTo((PVariable) o);
			else if(o instanceof PFunction || o instanceof POperator)
				return -1;
		}
		
		if( this instanceof POperator) {
			if(o instanceof PConstant || o instanceof PVariable)
				return 1;
			else if(o instanceof POperator)
				return ((POperator) this).compareTo((POperator) o);
			else if(o instanceof PFunction )
				return -1;
		}
		
		if( this instanceof PFunction) {
			if(o instanceof PConstant || o instanceof PVariable || o instanceof POperator)
				return 1;
			else if(o instanceof PFunction )
				return ((PFunction) this).compareTo((PFunction) o);
		}
		

		// Monomial or Polynomial arguments are compared from their own side and the sign is
		// flipped; a pairing the cases above did not decide throws.
		if( !(this instanceof Monomial) && !(this instanceof Polynomial)) { 
			if( o instanceof Monomial ) 
				return -o.compareTo(this);
			if( o instanceof Polynomial) 
				return -o.compareTo(this);
			throw new IllegalArgumentException("Comparison failed "+getClass().getName()+" "+o.getClass().getName());
		}

		throw new IllegalStateException("Comparison failed "+getClass().getName()+" "+o.getClass().getName());
	}

	
	/**
	 * Collects terms by integer key; a value for a key that is already present is added to the
	 * stored term rather than replacing it.
	 */
	void addToMap(Map<Integer,PNodeI> m, int p, PNodeI v) throws ParseException {
		PNodeI tv = m.get(p);
		if( tv == null) {
			m.put(p, v);
		} else {
			tv = tv.add(v);
			m.put(p,tv);
		}
	}


}
