/*
 * Compiles Jep expression trees into command lists with MrpEval and runs them. Each expression
 * goes through parse, then DimensionVisitor.visit, then compile, then evaluate. The results are
 * read as doubles, primitive or boxed arrays, or matrix objects, or copied into zero matrices made
 * by the matrix factory. MrpVarRef handles let the test set and read variables inside the compiled
 * evaluator, whose values stay apart from Jep's until updateToJepVariables or
 * updateFromJepVariables copies them across.
 */
package com.brarovel.exttests.autogen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpRes;
import com.brarovel.extensions.fastmatrix.MrpVarRef;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.jep.Jep;
import com.brarovel.jep.Variable;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

//docgen:MrpeDTest
@SuppressWarnings({ "rawtypes", "unused" })
public class MrpeDocTest {

  @Test
  public void test1() throws Exception {
    //docgen:MrpeDTestCodeStart
    DoubleMatrixComponents dmc = new DoubleMatrixComponents();
    StandardConfigurableParser cp = new StandardConfigurableParser();
    Jep jep = new Jep(dmc, cp);
    // Every tree in this test is visited by this object before it is compiled.
    DimensionVisitor dv = new DimensionVisitor(jep);
    MrpEval me = new MrpEval(jep);

    {
      // [[1,2],[3,4]] times [1,2] is [5,11]. The result is not used.
      Node t = jep.parse("[[1,2],[3,4]] *[1,2]");
      dv.visit(t);
      MrpCommandList cl = me.compile(t);
      MrpRes res = me.evaluate(cl);
    }
    {
      // The dot product is 1+1*2+1*3 = 6, read as a plain double.
      Node t = jep.parse("[1,2,3].[1,1,1]");
      dv.visit(t);
      MrpCommandList cl = me.compile(t);
      MrpRes res = me.evaluate(cl);
      double r = res.doubleValue();
      System.out.println(r);        
    }
    
    MrpRes res1;
    {
      Node t = jep.parse("[1,2,3]+[1,1,1]");
      dv.visit(t);
      MrpCommandList cl = me.compile(t);
      res1 = me.evaluate(cl);
      double[] r = res1.toArrayVec();
      System.out.println(Arrays.toString(r)); 
      Double[] rr = res1.toDoubleVec();
      System.out.println(Arrays.toString(rr)); 
    }

    MrpRes res2;
    {
      // [[1,0],[0,-1]] times [[1,2],[3,4]] is [[1,2],[-3,-4]], printed as primitive, boxed and
      // flattened arrays.
      Node t = jep.parse("[[1,0],[0,-1]]*[[1,2],[3,4]]");
      dv.visit(t);
      MrpCommandList cl = me.compile(t);
      res2 = me.evaluate(cl);      
      double[][] r = res2.toArrayMat();
      System.out.println(Arrays.deepToString(r));
      Double[][] rr = res2.toDoubleMat();
      System.out.println(Arrays.deepToString(rr));
      double[] flat = res2.toFlattenedArray();
      System.out.println(Arrays.toString(flat));   
    }
    //docgen:MrpeDTestCodeConvert
    { //=.
      // These calls turn an MrpRes into the matrix package's VectorI and MatrixI types.
      // convertResult returns a value that needs a cast.
      VectorI r = me.convertToVector(res1);
      System.out.println(r);
    }

    { //=.
      MatrixI r = me.convertToMatrix(res2);
      System.out.println(r);
    }

    {
      MatrixI r = (MatrixI) me.convertResult(res2);
    }

    MatrixFactoryI 
      mf = dmc.getMatrixFactory();
    // Each copy target is a zero vector or matrix from the same factory, sized with the result's
    // own dimensions.
    res1.copyToVec(mf.zeroVec(res1.getDimensions()));
    res1.copyToVec(mf.zeroVec(res1.getDimensions()));
    res2.copyToMat(mf.zeroMat(res2.getDimensions()));

    res2.copyToMat(mf.zeroMat(res2.getDimensions()));

    //=.
    Variable jepU = jep.addVariable("u", mf.newVector(1.0,2.0,2.0));
    // u is [1,2,2], so u.u = 9 and len = 3.
    Node t = jep.parse("len = sqrt(u.u)");
    dv.visit(t);
    MrpCommandList cl = me.compile(t);
    // References are taken after compile, by Variable or by name. They are the handles that
    // setVarValue and getVarValue use.
    MrpVarRef uVR = me.getVarRef(jepU);
    MrpVarRef lenVR = me.getVarRef("len");
    me.evaluate(cl); //updates the value of 'len'
    MrpRes r = me.getVarValue(lenVR);
    System.out.println(r.doubleValue()); //'u' still has its initial value so 'len' is 3

    // 4+9+36 = 49, so len becomes 7. The next two cases give 4+16+16 = 36 for 6, and 16+16+49 = 81
    // for 9.
    me.setVarValue(uVR, 2.0, 3.0, 6.0); //u is now length 7
    me.evaluate(cl);
    assertEquals(7.0, me.getVarValue(lenVR).doubleValue(), 1.0e-9);

   me.setVarValue(uVR, 2.0, 4.0, 4.0);
   me.evaluate(cl);
   assertEquals(6.0, me.getVarValue(lenVR).doubleValue(), 1.0e-9);
   
   // This time u is set from a factory vector rather than from separate doubles.
   me.setVarValue(uVR, mf.newVector(4.0, 4.0, 7.0)); //different way of setting 'u'
   me.evaluate(cl);
   assertEquals(9.0, me.getVarValue(lenVR).doubleValue(), 1.0e-9);

    //docgen:MrpeDTestCodeJepVar
  
    jep.addVariable("x", 1.0); //initial value
    Variable jepY = jep.addVariable("y", 0.0);
    // Right after compile, the references read Jep's current values: x is 1 and y is 0.
    t = jep.parse("y=x+10");
    dv.visit(t);
    cl = me.compile(t);
    MrpVarRef xVR = me.getVarRef("x");
    assertEquals(1.0, me.getVarValue(xVR).doubleValue(), 1.0e-9);
    MrpVarRef yVR = me.getVarRef("y");
    assertEquals(0.0, me.getVarValue(yVR).doubleValue(), 1.0e-9);
    {
      // x = 1 gives y = 11.
      MrpRes res = me.evaluate(cl);
      assertEquals(11, res.doubleValue(), 1.0e-9);
    }

    // With x set through its reference, y = 12, and y's compiled value is 12 too.
    me.setVarValue(xVR, 2.0); //updates 'x'
    {
      MrpRes res = me.evaluate(cl);
      assertEquals(12, res.doubleValue(), 1.0e-9);
      assertEquals(12, me.getVarValue(yVR).doubleValue(), 1.0e-9);
    }
    
    //=.
    assertEquals(Double.valueOf(0.0), jepY.getValue());
    // Before this call Jep's y is still 0.0, so compiled assignments do not reach Jep by
    // themselves. This call copies them across.
    me.updateToJepVariables();
    assertEquals(12, ((Double) jepY.getValue()).doubleValue(), 1.0e-9);
    
    //=.
    jep.setVariable("x", 3.0);
    // jep.setVariable does not reach the compiled evaluator, so the result stays 12.
    assertEquals(12, me.evaluate(cl).doubleValue(), 1.0e-9);
    //=.
    me.updateFromJepVariables();
    // This pulls x = 3 from Jep, so y = 13.
    assertEquals(13, me.evaluate(cl).doubleValue(), 1.0e-9);

    // With implicit multiplication, d = 1 gives 3+4-5 = 2 and d = 9 gives 243+36-5 = 274. The loop
    // runs d from 1 to 9.
    t = jep.parse("3 x^2 + 4 x - 5");
    dv.visit(t);
    cl = me.compile(t);
    MrpVarRef xref = me.getVarRef("x"); //retrieve the reference for the variable
    for(double d=1; d<10; d = d+1) {
      me.setVarValue(xref, d);
      MrpRes res = me.evaluate(cl);
      System.out.println(res);
    }
    
    //=.
    jep.addVariable("p0", mf.newVector(1.0, 2.0,0.0));
    // The result is the point p0 + r*(cos phi sin theta, sin phi sin theta, cos theta), which lies
    // at distance r from p0.
    t = jep.parse("p0+r*[cos(phi) sin(theta), sin(phi) sin(theta), cos(theta)]");
    dv.visit(t);
    cl = me.compile(t);
    MrpVarRef tVR = me.getVarRef("theta");
    MrpVarRef pVR = me.getVarRef("phi");
    MrpVarRef rVR = me.getVarRef("r");
    MrpVarRef p0VR = me.getVarRef("p0");

    // r is set once and stays 2.5 for every point.
    me.setVarValue(rVR, 2.5);

    // A 21x21 grid: theta runs from 0 to pi in steps of pi/20, and phi runs from -pi to pi in
    // steps of 2pi/20. For i = j = 10, theta = pi/2 and phi = 0, which gives [1,2,0] + 2.5*[1,0,0]
    // = [3.5,2,0].
    double[][][] allPoints = new double[21][21][3];
    for(int i=0; i<21; i++) {
      me.setVarValue(tVR, 1.0*Math.PI*i/20);
      for(int j=0; j<21; j++) {
        me.setVarValue(pVR, -Math.PI + 2.0*Math.PI*j/20);
        MrpRes p = me.evaluate(cl);
        // Three doubles are copied because the expression yields a 3-element vector.
        System.arraycopy(p.toArrayVec(), 0, allPoints[i][j], 0, 3);
      }
    }
    
    System.out.println(Arrays.deepToString(allPoints));
    //docgen:MrpeDTestCodeEnd



  }

}
//docgen:MrpeDTestEnd
