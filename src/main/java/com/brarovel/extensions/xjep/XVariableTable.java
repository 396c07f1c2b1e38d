package com.brarovel.extensions.xjep;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableTable;

import java.util.Collection;

/**
 * Sub-class of {@link VariableTable} that works with the XVariable type.
 *
 */
public class XVariableTable extends VariableTable {

	private static final long serialVersionUID = 350L;

	@Override
	public void init(Jep parser) {
		// Variables are made by the parser's factory; print below casts every variable to
		// XVariable.
		this.setVariableFactory(parser.getVariableFactory());
	}
	
	public VariableTable newInstance() throws JepException {
		XVariableTable copy = new XVariableTable();
		copy.setVariableFactory(getVariableFactory());
		// Only constants are copied; other variables are not carried into the new table.
		copy.copyConstantsFrom(this);
		return copy;
	}
	
	/**
	 * Nicely printed version of the variable table.
	 *  - uses the print method on the {@link PrintVisitor}
	 *  
	 * @param visitor the printvisitor used, which may be configured
	 * 			with extra option, prefix, commands or tokens
	 */
	public void print(PrintVisitor visitor) {
		@SuppressWarnings("unchecked")
		Collection<Variable> vars = this.getVariables();
		for (Variable v : vars) {
			// Throws ClassCastException if the table holds any variable that is not an XVariable.
			XVariable xv=(XVariable)v;
			visitor.append(xv.toString(visitor)+"\n");
		}
	}
	

}
