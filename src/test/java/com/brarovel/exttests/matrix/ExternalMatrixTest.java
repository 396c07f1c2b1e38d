/*
 * Plugs a hand-written factory and field, built on ExternalMatrixFactory and ExternalMatrixField
 * with DoubleMatrix and DoubleVector as storage, into the shared base test class. The factory
 * casts each incoming Object to Double and copies it into plain double arrays. The field does
 * element-wise arithmetic, products, comparisons, transpose, dot, cross and trace with direct
 * loops over those arrays. It passes det, inv and solve to a DoubleMatrixField built over the same
 * factory. Unlike DoubleMatrixTest, jep is built from the components alone, with no matrix
 * operator or function tables.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrix;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;
import com.brarovel.extensions.matrix.externalmat.ExternalMatrixFactory;
import com.brarovel.extensions.matrix.externalmat.ExternalMatrixField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.BeforeEach;

public class ExternalMatrixTest extends MatrixFieldBaseTest {

  @BeforeEach
  public void setUp() {
    numf = new DoubleNumberFactory();
    // The cast is needed because MyMatrixField's constructor takes the external factory type, and
    // mfac is declared more generally. DoubleField serves as the base field for scalar values.
    mfac = new MyMatrixFactory();
    mfield = new MyMatrixField((MyMatrixFactory) mfac, new DoubleField());
    MatrixComponents mc = new MatrixComponents(mfac, mfield);
    jep = new Jep(mc, numf, new StandardConfigurableParser());
  }

  static class MyMatrixFactory
      extends ExternalMatrixFactory<DoubleMatrix, DoubleVector> {

    private static final long serialVersionUID = 1L;

    public MyMatrixFactory() {
    }

    @Override
    public void init(Jep jep) {
    }

    /**
     * This returns the same instance rather than a copy; the factory keeps no fields, so sharing
     * it holds no per-evaluation state.
     */
    @Override
    public JepComponent getLightWeightInstance() {
      return this;
    }

    /**
     * Every argument must be a boxed Double: an Integer or Boolean fails the cast with a
     * ClassCastException. An empty argument list gives a zero-length vector.
     */
    @Override
    public DoubleVector newVector(Object...objs) {
      double[] d=new double[objs.length];
      for (int i=0; i<objs.length;i++)
        d[i]=(Double) objs[i];
      return new DoubleVector(d);
    }

    @Override
    public DoubleVector zeroVec(int n) {
      // Java zero-fills new double arrays, so no loop is needed for a zero vector; zeroMat relies
      // on the same rule.
      double[] d=new double[n];
      return new DoubleVector(d);
    }

    @Override
    public DoubleMatrix newMatrix(Object[][] objs) {
      // The column count comes from the first row, so later rows are read only up to that length.
      int nrows=objs.length;
      int ncols=objs[0].length;
      double[][] d=new double[nrows][ncols];
      for (int i=0; i<nrows; i++)
        for (int j=0; j<ncols; j++)
          d[i][j]=(Double) objs[i][j];
      return new DoubleMatrix(d);
    }

    @Override
    public DoubleMatrix zeroMat(int rows, int cols) {
      double[][] d=new double[rows][cols];
      return new DoubleMatrix(d);
    }

    @Override
    public DoubleMatrix identity(int n) {
      // Starts from an all-zero n by n array and sets the n diagonal entries to 1.0.
      double[][] d=new double[n][n];
      for (int i=0; i<n;i++)
          d[i][i]=1.0d;
      return new DoubleMatrix(d);
    }

    @Override
    public DoubleMatrix identity(int rows, int cols) {
      // For example, identity(2, 3) yields a 2x3 matrix with ones on the leading diagonal.
      int min=Math.min(rows, cols);
      // Looping only to min keeps k inside both dimensions; for 3x2, k runs over 0 and 1.
      double[][] d=new double[rows][cols];
      for (int k=0; k<min;k++)
          d[k][k]=1.0d;
      return new DoubleMatrix(d);

    }

  }

  static class MyMatrixField
      extends ExternalMatrixField<DoubleMatrix, DoubleVector> {
    private static final long serialVersionUID = 1L;
    /**
     * This DoubleMatrixField is built over the same factory and handles det, inv and both solve
     * forms.
     */
    final DoubleMatrixField dmf;

    public MyMatrixField(ExternalMatrixFactory<DoubleMatrix, DoubleVector> emf,
        FieldI baseField) {
      super(emf, baseField);
      // It is created after super, so it shares the factory passed in as emf.
      dmf = new DoubleMatrixField(emf);
    }

    @Override
    public Object getZero() {
      return 0.0;
    }

    @Override
    public Object getOne() {
      return 1.0;
    }

    @Override
    public Integer convertToInt(Object obj) {
      // intValue truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
      return ((Double) obj).intValue();
    }

    @Override
    public Object convertFromInt(Integer i) {
      return (double) i;
    }

    @Override
    public void init(Jep jep) {
    }

    @Override
    public JepComponent getLightWeightInstance() {
      return this;
    }

    @Override
    protected DoubleVector addVV(DoubleVector v1, DoubleVector v2) {
      // The result length comes from v1, and v2 is read at the same indices. subVV follows the
      // same pattern.
      double[] d=new double[v1.nrows];
      for (int i=0; i<v1.nrows;i++)
        d[i]=v1.data[i]+v2.data[i];
      return new DoubleVector(d);
    }

    @Override
    protected DoubleMatrix addMM(DoubleMatrix m1, DoubleMatrix m2)
        throws EvaluationException {
      // The result dimensions come from m1, and m2 is read at the same positions. subMM, negM and
      // the scalar forms size their results the same way.
      double[][] d=new double[m1.getNRows()][m1.getNCols()];
      for (int i=0; i<m1.getNRows(); i++)
        for (int j=0; j<m1.getNCols();j++)
          d[i][j]=m1.getDEle(i, j)+m2.getDEle(i, j);
      return new DoubleMatrix(d);
    }

    @Override
    protected DoubleVector subVV(DoubleVector v1, DoubleVector v2) {
      double[] d=new double[v1.nrows];
      for (int i=0; i<v1.nrows;i++)
        d[i]=v1.data[i]-v2.data[i];
      return new DoubleVector(d);
    }

    @Override
    protected DoubleMatrix subMM(DoubleMatrix m1, DoubleMatrix m2)
        throws EvaluationException {
      double[][] d=new double[m1.getNRows()][m1.getNCols()];
      for (int i=0; i<m1.getNRows(); i++)
        for (int j=0; j<m1.getNCols();j++)
          d[i][j]=m1.getDEle(i, j)-m2.getDEle(i, j);
      return new DoubleMatrix(d);
    }

    @Override
    protected DoubleVector negV(DoubleVector m1) {
      double[] d=new double[m1.nrows];
      for (int i=0; i<m1.nrows;i++)
        d[i]=- m1.data[i];
      return new DoubleVector(d);
    }

    @Override
    protected DoubleMatrix negM(DoubleMatrix m1) throws EvaluationException {
      double[][] d=new double[m1.getNRows()][m1.getNCols()];
      for (int i=0; i<m1.getNRows(); i++)
        for (int j=0; j<m1.getNCols();j++)
          d[i][j]=- m1.getDEle(i, j);
      return new DoubleMatrix(d);
    }

    @Override
    protected DoubleVector mulVO(DoubleVector v1, Object o) {
      // The scalar must be a Double. Each entry is multiplied by it, so [1,2] times 3 gives [3,6].
      double f=(Double) o;
      double[] d=new double[v1.nrows];
      for (int i=0; i<v1.nrows;i++)
        d[i]= v1.data[i] * f;
      return new DoubleVector(d);
    }

    @Override
    protected DoubleMatrix mulMO(DoubleMatrix m, Object o) throws EvaluationException {
      double f=(Double) o;
      double[][] d=new double[m.getNRows()][m.getNCols()];
      for (int i=0; i<m.getNRows(); i++)
        for (int j=0; j<m.getNCols();j++)
          d[i][j]=m.getDEle(i, j) * f;
      return new DoubleMatrix(d);
    }

    @Override
    protected DoubleMatrix mulVV(DoubleVector v1, DoubleVector v2) {
      // This is an outer product: v1's length gives the rows and v2's length gives the columns.
      // For example, [1,2] and [3,4] give [[3,4],[6,8]].
      double[][] d=new double[v1.nrows][v2.nrows];
      for (int i=0; i<v1.nrows;i++)
        for (int j=0; j<v2.nrows; j++)
          d[i][j]= v1.data[i] * v2.data[j];
      return new DoubleMatrix(d);
    }

    @Override
    protected DoubleVector mulVM(DoubleVector v, DoubleMatrix m) throws EvaluationException {
      // Treats v as a row vector: entry i is the sum over j of v[j]*m[j][i], with one result entry
      // per column. For v=[1,2] and m=[[1,2],[3,4]], this gives [1+6, 2+8] = [7,10].
      double[] d=new double[m.getNCols()];
      for (int i=0; i<m.getNCols();i++) {
        double t=0.0d;
        for (int j=0; j<m.getNRows(); j++) {
          t+=v.data[j] * m.getDEle(j, i);
        }
        d[i]=t;
      }
      return new DoubleVector(d);
    }

    @Override
    protected DoubleVector mulMV(DoubleMatrix m, DoubleVector v)
        throws EvaluationException {
      // Treats v as a column vector: entry i is the dot product of row i with v. For
      // m=[[1,2],[3,4]] and v=[1,2], this gives [5,11].
      double[] d=new double[m.getNRows()];
      for (int i=0; i<m.getNRows();i++) {
        double t=0.0d;
        for (int j=0; j<m.getNCols(); j++) {
          t+=m.getDEle(i, j) * v.data[j];
        }
        d[i]=t;
      }
      return new DoubleVector(d);
    }

    @Override
    protected DoubleMatrix mulMM(DoubleMatrix m2, DoubleMatrix m1)
        throws EvaluationException {
      // The first parameter, m2, is the left operand. The result has m2's rows and m1's columns,
      // and entry (i,j) is the sum over k of m2[i][k]*m1[k][j].
      double[][] d=new double[m2.getNRows()][m1.getNCols()];
      for (int i=0; i<m2.getNRows();i++)
        for (int j=0; j<m1.getNCols(); j++) {
          double t=0;
          for (int k=0; k<m2.getNCols(); k++)
            t+=m2.getDEle(i, k) * m1.getDEle(k, j);
          d[i][j]=t;
        }
      return new DoubleMatrix(d);
    }

    @Override
    protected DoubleVector divVO(DoubleVector v1, Object o) {
      // Division by 0.0 follows IEEE rules and yields infinities or NaN rather than an exception;
      // divMO behaves the same way.
      double f=(Double)o;
      double[] d=new double[v1.nrows];
      for (int i=0; i<v1.nrows;i++)
        d[i]= v1.data[i] / f;
      return new DoubleVector(d);
    }

    @Override
    protected DoubleMatrix divMO(DoubleMatrix m, Object o)
        throws EvaluationException {
      double f=(Double) o;
      double[][] d=new double[m.getNRows()][m.getNCols()];
      for (int i=0; i<m.getNRows(); i++)
        for (int j=0; j<m.getNCols();j++)
          d[i][j]=m.getDEle(i, j) / f;
      return new DoubleMatrix(d);
    }

    @Override
    protected Boolean eqVV(DoubleVector v1, DoubleVector v2) {
      // A length mismatch returns false before any element is read. After that, entries are
      // compared with exact double !=, so a NaN entry is never equal, and 0.0 equals -0.0.
      if (v1.getNEles() != v2.getNEles())
        return Boolean.FALSE;

      DoubleVector dmv1 = v1;
      DoubleVector dmv2 = v2;
      for (int i = dmv1.getNEles() - 1; i >= 0; i--) {
        if (dmv1.data[i] != dmv2.data[i])
          return Boolean.FALSE;
      }
      return Boolean.TRUE;
    }

    @Override
    protected Boolean eqMM(DoubleMatrix m1, DoubleMatrix m2)
        throws EvaluationException {
      // Both row and column counts are checked before the loop, so getDEle is called only at
      // positions that exist in both matrices.
      if (m1.getNRows() != m2.getNRows())
        return Boolean.FALSE;
      if (m1.getNCols() != m2.getNCols())
        return Boolean.FALSE;

      DoubleMatrix dmv1 = m1;
      DoubleMatrix dmv2 = m2;

      for (int i = dmv1.getNRows() - 1; i >= 0; i--) {
        for (int j = dmv1.getNCols() - 1; j >= 0; j--) {
          if (dmv1.getDEle(i, j) != dmv2.getDEle(i, j))
            return Boolean.FALSE;
        }
      }
      return Boolean.TRUE;
    }
    
    @Override
    protected Boolean neVV(DoubleVector v1, DoubleVector v2) {
      // Mirrors eqVV, returning the opposite answer in each branch; neMM mirrors eqMM in the same
      // way.
      if (v1.getNEles() != v2.getNEles())
        return Boolean.TRUE;

      DoubleVector dmv1 = v1;
      DoubleVector dmv2 = v2;
      for (int i = dmv1.getNEles() - 1; i >= 0; i--) {
        if (dmv1.data[i] != dmv2.data[i])
          return Boolean.TRUE;
      }
      return Boolean.FALSE;
    }

    @Override
    protected Boolean neMM(DoubleMatrix m1, DoubleMatrix m2)
        throws EvaluationException {
      if (m1.getNRows() != m2.getNRows())
        return Boolean.TRUE;
      if (m1.getNCols() != m2.getNCols())
        return Boolean.TRUE;

      DoubleMatrix dmv1 = m1;
      DoubleMatrix dmv2 = m2;

      for (int i = dmv1.getNRows() - 1; i >= 0; i--) {
        for (int j = dmv1.getNCols() - 1; j >= 0; j--) {
          if (dmv1.getDEle(i, j) != dmv2.getDEle(i, j))
            return Boolean.TRUE;
        }
      }
      return Boolean.FALSE;
    }

    

    @Override
    protected Object transM(DoubleMatrix m) throws EvaluationException {
      // The array is allocated with the dimensions swapped, and d[j][i] takes m[i][j], so a 2x3
      // matrix becomes 3x2.
      double[][] d=new double[m.getNCols()][m.getNRows()];
      for(int i=0; i < m.getNRows(); i++) 
        for (int j=0; j<m.getNCols(); j++)
          d[j][i]=m.getDEle(i, j);
      return new DoubleMatrix(d);
    }

    @Override
    protected Object dotVV(DoubleVector m1, DoubleVector m2) {
      // Sums products over m1's length, so [1,2]·[3,4] = 3 + 8 = 11.
      double d=0;
      for (int i=0; i< m1.nrows; i++) 
        d+=m1.data[i]*m2.data[i];
      return Double.valueOf(d);
    }

    @Override
    protected DoubleVector crossVV(DoubleVector m1, DoubleVector m2)
        throws EvaluationException {
      // Only 3-element vectors are handled; any other length throws an EvaluationException that
      // names the length. For example, [1,0,0]×[0,1,0] gives [0,0,1].
      if (m1.nrows == 3) {
        double[] d=new double[3];
        d[0]=m1.data[1]*m2.data[2] - m1.data[2]*m2.data[1];
        d[1]=m1.data[2]*m2.data[0] - m1.data[0]*m2.data[2];
        d[2]=m1.data[0]*m2.data[1] - m1.data[1]*m2.data[0];
        return new DoubleVector(d);
      }
      throw new EvaluationException("Wrong dimensions for cross product "+m1.getNEles());
    }

    @Override
    public Object traceM(DoubleMatrix m) throws EvaluationException {
      // The diagonal runs to the smaller dimension, so for a 2x3 matrix only (0,0) and (1,1) are
      // summed. The sum starts from (0,0), and the loop begins at 1.
      int n = m.getNRows() < m.getNCols() ? m.getNRows() : m.getNCols();

      double sum= m.getDEle(0, 0);
      for(int i=1; i < n; i++)
        sum += m.getDEle(i, i);
      return sum;
    }

    @Override
    protected Object detM(DoubleMatrix m) throws EvaluationException {
      // Returns whatever value dmf.det produces for the matrix.
      return dmf.det(m);
    }

    @Override
    protected DoubleMatrix invM(DoubleMatrix m) throws EvaluationException {
      // The cast holds because dmf shares this field's factory. The same applies to both solve
      // methods.
      return (DoubleMatrix) dmf.inv(m);
    }

    @Override
    protected DoubleMatrix solveMM(DoubleMatrix m1, DoubleMatrix m2)
        throws EvaluationException {
      return (DoubleMatrix) dmf.solve(m1, m2);
    }

    @Override
    protected DoubleVector solveMV(DoubleMatrix m, DoubleVector v)
        throws EvaluationException {
      return (DoubleVector) dmf.solve(m, v);
    }

  }

}
