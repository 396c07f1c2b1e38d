/*
 * Builds polynomials like PolynomialCreator, except that a PartialDerivative with an equation is
 * replaced by the polynomial of that equation.
 */
package com.brarovel.extensions.djep;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.polynomials.PNodeI;
import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTVarNode;

import java.io.Serial;

public class DPolynomialCreator extends PolynomialCreator {

  @Serial
  private static final long serialVersionUID = 410L;

  public DPolynomialCreator() {
  }

  public DPolynomialCreator(FieldI field) {
    super(field);
  }

  public DPolynomialCreator(Jep jep, FieldI field) {
    super(jep, field);
  }

  public DPolynomialCreator(Jep jep) {
    super(jep);
  }

  @Override
  public PNodeI visit(ASTVarNode node, Void data) throws ParseException {
    if (node.getVar() instanceof PartialDerivative pd) {
      if (pd.hasEquation()) {
        // The derivative is expanded rather than kept as a symbol; without an equation the parent
        // treats it like any other variable.
        return createPoly(pd.getEquation());
      }
    }
    return super.visit(node, data);
  }
}
