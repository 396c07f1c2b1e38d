/*
 * Rebuilds a polynomial tree node by node, dispatching on the concrete node type and creating
 * fresh nodes bound to this rewriter's PolynomialCreator. Composite nodes are rewritten bottom-up:
 * function and operator arguments, monomial factors and powers, and polynomial terms are rewritten
 * first. Monomials and polynomials are then reassembled through their mutable forms. Overriding a
 * single overload, such as the mutable-monomial or mutable-polynomial hook, changes the output,
 * and node types not matched are returned unchanged.
 */
package com.brarovel.extensions.polynomials;

import com.brarovel.jep.ParseException;

public class AbstrctPolynomialRewriter {
	PolynomialCreator pc;
	
	public AbstrctPolynomialRewriter(PolynomialCreator pc) {
		this.pc = pc;
	}


	public PNodeI rewrite(PNodeI p) throws ParseException {
		// Each case calls the overload for the matched static type; in the constant case the
		// pattern variable pc hides the field of the same name only within that case.
		return switch (p) {
			case PFunction pf -> rewrite(pf);
			case PConstant pc -> rewrite(pc);
			case Polynomial pp -> rewrite(pp);
			case PVariable pv -> rewrite(pv);
			case POperator pop -> rewrite(pop);
			case Monomial pm -> rewrite(pm);
			default -> p;
		};
	}

	protected PNodeI rewrite(PFunction f) throws ParseException {
		PNodeI[] nargs = new PNodeI[f.args.length];
		for( int i=0; i<nargs.length; ++i ) 
			nargs[i] = rewrite(f.args[i]);
		return new PFunction(pc,f.name,f.pfmc,nargs);
	}

	
	protected PConstant rewrite(PConstant c) throws ParseException {
		// The copy keeps the value but binds it to this rewriter's creator.
		return new PConstant(pc,c.value);
	}

	
	protected PNodeI rewrite(Monomial m) throws ParseException {
		PConstant c = rewrite(m.coeff);
		PNodeI[] pp = new PNodeI[0];
		PNodeI[] vv = new PNodeI[0];
		// The monomial starts from the rewritten coefficient with no factors, multiplies in each
		// rewritten variable at its rewritten power, and is then passed to the overridable
		// MutableMonomial hook.
		MutableMonomial mm = new MutableMonomial(pc,c,pp,vv);
		for(int i=0; i<m.vars.length; ++i) {
			PNodeI v = rewrite(m.vars[i]);
			PNodeI p = rewrite(m.powers[i]);
			mm.mul(v, p);
		}
		return rewrite(mm);
	}
	
	protected PNodeI rewrite(MutableMonomial mm) throws ParseException {
		return mm.toPNode();
	}
	
	protected PNodeI rewrite(POperator p) throws ParseException {
		PNodeI[] nargs = new PNodeI[p.args.length];
		for( int i=0; i<nargs.length; ++i ) 
			nargs[i] = rewrite(p.args[i]);
		return new POperator(pc,p.op,nargs);
	}

	
	protected PNodeI rewrite(PVariable v) throws ParseException {
		return new PVariable(pc,v.getVariable());
	}

	protected PNodeI rewrite(Polynomial p) throws ParseException {
		PNodeI[] tt = new PNodeI[0];
		// Terms are rewritten and added one by one to an empty mutable polynomial, which is then
		// passed to the overridable MutablePolynomial hook.
		MutablePolynomial mp = new MutablePolynomial(pc,tt);
		for(int i=0; i<p.terms.length; ++i) {
			PNodeI t = rewrite(p.terms[i]);
			mp.add(t);
		}
		return rewrite(mp);
	}
	
	protected PNodeI rewrite(MutablePolynomial mp) throws ParseException {
		return mp.toPNode();
	}
}
