/*
 * Plugs a generic ObjectMatrixFactory and a FieldMatrixField built over a DoubleField into the
 * shared base test class. setUp builds the parts as locals and only then stores them in the
 * inherited fields.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.BeforeEach;

public class FieldObjectMatrixTest extends MatrixFieldBaseTest {

  @BeforeEach
  public void setUp() {
    numf = new DoubleNumberFactory();
    DoubleField field = new DoubleField();
    ObjectMatrixFactory factory = new ObjectMatrixFactory();
    FieldMatrixField mfield = new FieldMatrixField(factory, field);
    MatrixComponents mc = new MatrixComponents(factory, mfield);
    jep = new Jep(mc, numf, new StandardConfigurableParser());
    mfac = factory;
    // Needs this. because the local mfield declared above hides the inherited field of the same
    // name.
    this.mfield = mfield;
  }

}
