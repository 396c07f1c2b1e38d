/*
 * Extends the inherited lightweight-component tests to the extension library. The two overridden
 * tests build function and operator tables over several number fields and a double matrix factory,
 * then pass each table to the inherited check helpers. Two new tests pin down what
 * getLightWeightInstance returns. Matrix factories, matrix fields and the field collection must
 * return the very same object, while a DimensionVisitor must return a distinct non-null instance.
 * Each test builds its own objects, so no state is shared between tests.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.BigDecimalFunctionTable;
import com.brarovel.extensions.field.functions.ComplexFunctionTable;
import com.brarovel.extensions.field.functions.IntegerFunctionTable;
import com.brarovel.extensions.field.functions.RationalFunctionTable;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.ComplexField;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.IntegerField;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixFactory;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixField;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.extensions.matrix.sequencemat.SequenceMatrixFactory;
import com.brarovel.extensions.matrix.sequencemat.SequenceMatrixField;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.jep.JepComponent;
import com.brarovel.jeptests.unit.misc.LightWeightComponentSetTest;

import java.math.MathContext;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class XLightWeightComponentSetTest extends LightWeightComponentSetTest {


	@Override
	@Test
    public void testFunctionTables() {
        // Runs the superclass's table checks first, so this override adds the extension tables to
        // them rather than replacing them.
        super.testFunctionTables();

        // The same DECIMAL32 MathContext is given both to the table and to the field it wraps.
        checkFunctionTable(new BigDecimalFunctionTable(MathContext.DECIMAL32, new BigDecimalField(MathContext.DECIMAL32)));

        checkFunctionTable(new ComplexFunctionTable(true, new ComplexField()));

        checkFunctionTable(new IntegerFunctionTable(new IntegerField()));

        // One factory instance is passed both to the matrix function table and to the matrix field
        // that table is built with.
        DoubleMatrixFactory factory = new DoubleMatrixFactory();
        checkFunctionTable(new MatrixFunctionTable(factory, new DoubleMatrixField(factory)));

        checkFunctionTable(new RationalFunctionTable(new RationalField()));
    }

    @Override
    @Test
    public void testOperatorTables() {
        // There is no super call here, so only these three operator tables are checked by this
        // override.
        checkOperatorTable(new FieldOperatorTable(new DoubleField()));

        DoubleMatrixFactory factory = new DoubleMatrixFactory();
        checkOperatorTable(new MatrixOperatorTable(factory, new DoubleMatrixField(factory)));

        checkOperatorTable(new XOperatorTable());
    }


    /**
     * Each factory or field is built with its collaborators and then checked with assertSame,
     * which tests identity rather than equality.
     */
    @Test
    public void lightWeight_instances_of_Matrix_Factories_And_Fields_return_this() {
        DoubleMatrixFactory df = new DoubleMatrixFactory();
        DoubleMatrixField dmf = new DoubleMatrixField(df);
        Assertions.assertSame(df, df.getLightWeightInstance());
        Assertions.assertSame(dmf, dmf.getLightWeightInstance());

        ComplexMatrixFactory cf = new ComplexMatrixFactory();
        ComplexMatrixField cmf = new ComplexMatrixField(cf);
        Assertions.assertSame(cf, cf.getLightWeightInstance());
        Assertions.assertSame(cmf, cmf.getLightWeightInstance());

        RationalField rf0 = new RationalField();
        MatrixFactoryI mf0 = new ObjectMatrixFactory();
        MatrixFieldI mfi = new FieldMatrixField(mf0, rf0);
        Assertions.assertSame(mf0, mf0.getLightWeightInstance());
        Assertions.assertSame(mfi, mfi.getLightWeightInstance());

        MatrixFactoryI mf1 = new SequenceMatrixFactory();
        MatrixFieldI mf1a = new SequenceMatrixField(mf1);
        Assertions.assertSame(mf1, mf1.getLightWeightInstance());
        Assertions.assertSame(mf1a, mf1a.getLightWeightInstance());

        // The same RationalField, rf0, backs the object-matrix field, the generic factory and
        // field, and the collection below.
        MatrixFactoryI mf2 = new GenericMatrixFactory<>(rf0);
        MatrixFieldI mf2a = new GenericFieldMatrixField<>(mf2, rf0);
        Assertions.assertSame(mf2, mf2.getLightWeightInstance());
        Assertions.assertSame(mf2a, mf2a.getLightWeightInstance());

        // The collection combines a scalar field with a matrix field, and it too must return
        // itself.
        MatrixFieldCollection mfc = new MatrixFieldCollection(rf0, dmf);
        Assertions.assertSame(mfc, mfc.getLightWeightInstance());
    }

    @Test
    public void lightWeight_instances_of_DimensionVisitor_return_new_instance() {
        // Unlike the matrix objects, the visitor must produce a separate instance. assertNotNull
        // is needed because assertNotSame alone would also pass if null were returned.
        DimensionVisitor jc = new DimensionVisitor();
        JepComponent jclw = jc.getLightWeightInstance();
        Assertions.assertNotSame(jc, jclw);
        Assertions.assertNotNull(jclw);
    }
}
