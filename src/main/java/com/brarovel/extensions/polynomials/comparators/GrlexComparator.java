/*
 * Orders monomials by total degree and breaks ties lexicographically from the first stored
 * variable onward. At each index it compares the variable and then the power, then the variable
 * count, then the coefficient. The overloads that mix a monomial with a variable first compare the
 * monomial's degree with one, then repeat the inherited single-term steps. Degree tests use the
 * creator's field, and any ParseException or EvaluationException they raise is rethrown as
 * JepRuntimeException.
 */
package com.brarovel.extensions.polynomials.comparators;

import com.brarovel.extensions.polynomials.Monomial;
import com.brarovel.extensions.polynomials.PVariable;
import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.ParseException;

/** 
 * Grlex ordering
 */
public class GrlexComparator extends LexComparator {

	/**
	 * Constructs the comparator
	 * @param pc the polynomial creator
	 */
	public GrlexComparator(PolynomialCreator pc) {
		super(pc);
	}
	
	public GrlexComparator(PolynomialCreator pc, String[] ordernames) {
		super(pc, ordernames);
	}

	@Override
	public int compare(Monomial pm1, Monomial pm2) {
			
		try {
			Object deg1 = pm1.totalDegree();
			Object deg2 = pm2.totalDegree();
			// A degree difference decides the order before any variable is examined, so x*y*z
			// ranks above x^2 whatever the variable order.
			if(pc.getField().lt(deg1, deg2)) {
				return -1;
			}
			
			if(pc.getField().gt(deg1, deg2)) {
				return 1;
			}
		}  catch (ParseException | EvaluationException e) {
			throw new JepRuntimeException(e);
		}
		
		// Fall back on lexiographic ordering for equal degrees
		for(int i=0; i < pm1.getNVars(); i++) {
			if(i>=pm2.getNVars())
				return 1;
			
			int cres = compare(pm1.getVar(i), pm2.getVar(i));
			if(cres!=0)
				return cres;
			// With equal degrees, x*y against x^2 stops at index 0: the variable matches, and
			// power 1 against 2 gives -1, so x*y ranks below x^2.
			int eres = compare(pm1.getPower(i), pm2.getPower(i));
			if(eres!=0)
				return eres;
		}
		// If pm2 has more variables after a matching prefix, pm1 ranks lower. Equal shapes leave
		// the coefficients to decide.
		if(pm2.getNVars()>pm1.getNVars())
			return -1;
		return compare(pm1.getCoeff(), pm2.getCoeff());
	}
	
	@Override
	public int compare(Monomial pm, PVariable pvr) {
			
		try {
			Object deg1 = pm.totalDegree();
			if(pc.getField().lt(deg1, pc.getTu().getOne())) {
				return -1;
			}
			
			if(pc.getField().gt(deg1, pc.getTu().getOne())) {
				return 1;
			}
		}  catch (ParseException | EvaluationException e) {
			throw new JepRuntimeException(e);
		}
		// Fall back on lexiographic for single terms
		for(int i=0; i < pm.getNVars(); i++) {
			if(i>=1)
				return 1;
			
			int cres = compare(pm.getVar(i), pvr);
			if(cres!=0)
				return cres;
			int eres = compare(pm.getPower(i), pc.oneConstant);
			if(eres!=0)
				return eres;
		}
		return compare(pm.getCoeff(), pc.oneConstant);
	}
	
	@Override
	public int compare(PVariable pvr, Monomial pm) {
			
		try {
			Object deg2 = pm.totalDegree();
			// The variable counts as degree one here as well, tested against the field's one.
			if(pc.getField().lt(pc.getField().getOne(), deg2)) {
				return -1;
			}
			
			if(pc.getField().gt(pc.getField().getOne(), deg2)) {
				return 1;
			}
		}  catch (ParseException | EvaluationException e) {
			throw new JepRuntimeException(e);
		}
		
		// Fall back on lexiographic for single terms
		for(int i=0; i < 1; i++) {
			if(i>=pm.getNVars())
				return 1;
			
			int cres = compare(pvr, pm.getVar(i));
			if(cres!=0)
				return cres;
			int eres = compare(pc.oneConstant, pm.getPower(i));
			if(eres!=0)
				return eres;
		}
		// Once the first variable and power match, any extra variables in pm make the bare
		// variable rank lower.
		if(pm.getNVars()>1)
			return -1;
		return compare(pc.oneConstant, pm.getCoeff());
	}	
	
}
