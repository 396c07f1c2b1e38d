/*
 * Orders monomials first by total degree. When degrees are equal, it looks at the powers of the
 * last-ranked variables, and a smaller power ranks higher. Variable order comes from the inherited
 * variable comparison, either by name or by the given ordered-name list. The overloads that pair a
 * monomial with a bare variable first treat the variable as degree one, then repeat the inherited
 * single-term steps. Degree tests go through the polynomial creator's field, and any
 * ParseException or EvaluationException they raise is rethrown unchecked as JepRuntimeException.
 */
package com.brarovel.extensions.polynomials.comparators;

import com.brarovel.extensions.polynomials.Monomial;
import com.brarovel.extensions.polynomials.PVariable;
import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.ParseException;

/** 
 * Grevlex ordering
 */
public class GrevlexComparator extends LexComparator {

	/**
	 * Constructs the comparator
	 * @param pc the polynomial creator
	 */
	public GrevlexComparator(PolynomialCreator pc) {
		super(pc);
	}
	
	/**
	 * ordernames fixes the variable ranking: a name earlier in the list ranks higher, and any
	 * listed name outranks unlisted ones.
	 */
	public GrevlexComparator(PolynomialCreator pc, String[] ordernames) {
		super(pc, ordernames);
	}

	@Override
	public int compare(Monomial pm1, Monomial pm2) {
			
		try {
			Object deg1 = pm1.totalDegree();
			Object deg2 = pm2.totalDegree();
			if(pc.getField().lt(deg1, deg2)) {
				return -1;
			}
			
			if(pc.getField().gt(deg1, deg2)) {
				return 1;
			}
		}  catch (ParseException | EvaluationException e) {
			throw new JepRuntimeException(e);
		}
		// now do the comparison term by term 
		int i = pm1.getNVars()-1;
		// Both indices start at the last stored variable and step back together. For x*y^2 against
		// x^2*y (both degree 3, stored as x then y), the first pair examined is y, with powers 2
		// and 1.
		int j = pm2.getNVars()-1;
		while( i >= 0 && j >= 0 ) {
			int cres = compare(pm1.getVar(i), pm2.getVar(j));
			if(cres>0) {
				int eres = pc.zeroConstant.compareTo(pm2.getPower(j));
				if(eres!=0)
					return -eres;
			}
			if(cres<0) {
				int eres = pm1.getPower(i).compareTo(pc.zeroConstant);
				if(eres!=0)
					return -eres;
			}
			// Negating the power comparison makes the smaller power rank higher. In the example, 2
			// against 1 gives 1, so the method returns -1 and x*y^2 ranks below x^2*y.
			int eres = compare(pm1.getPower(i), pm2.getPower(j));
			if(eres!=0)
				return -eres;
			i--;
			j--;
		}
		// Only the power at the current leftover index is tested against zero.
		if(i>=0) {
			/* examine the remaining powers */
			int res = pm1.getPower(i).compareTo(pc.zeroConstant);
			if(res!=0)
				return res;
		}
		if(j>=0) {
			/* examine the remaining powers */
			int res = pc.zeroConstant.compareTo(pm2.getPower(j));
			if(res!=0)
				return res;
		}
		return 0;
	}
	
	@Override
	public int compare(Monomial pm, PVariable pvr) {
			
		try {
			Object deg1 = pm.totalDegree();
			// A bare variable counts as total degree one.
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
		if(pm.getNVars()>1)
			return -1;
		return compare(pc.oneConstant, pm.getCoeff());
	}	
	
}
