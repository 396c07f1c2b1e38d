/*
 * Exercises a fast real-number evaluator built from a Jep. compile turns a parsed tree into an
 * RpCommandList, and getVarRef maps a variable to an integer slot that setVarValue and getVarValue
 * use. evaluate then runs the compiled list against the current slot values. The serialization
 * test writes the evaluator, the command list and a slot reference, then reads them back in the
 * same order and evaluates the copy.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.fastreal.RpCommandList;
import com.brarovel.extensions.fastreal.RpEval;
import com.brarovel.extensions.fastreal.RpEvaluator;
import com.brarovel.jep.Jep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class RpeDocTest {
  
  @Test
  public void test1() throws Exception {
    Jep jep = new Jep();
    RpEval reval = new RpEval(jep);
    
    // cos(pi/3) is 0.5, so the printed value is 0.25.
    RpCommandList rpcl = reval.compile(jep.parse("cos(pi/3)^2"));

    double val = reval.evaluate(rpcl);
    System.out.println(val);
    
    reval.cleanUp();
  }
  
  @Test
  public void test2() throws Exception {
    Jep jep = new Jep();
    RpEval reval = new RpEval(jep);
    
    RpCommandList rpcl = reval.compile(jep.parse("10*x"));

    //get access to variables
    int xVarRef = reval.getVarRef("x");
    //could also use a Variable object
    int xVarRef2 = reval.getVarRef(jep.getVariable("x"));

    //in this case 0 as x is the only variable
    reval.setVarValue(xVarRef, 0.1234);
    double x = reval.getVarValue(xVarRef);

    // x is the only variable, so both lookups return slot 0.
    Assertions.assertEquals(0, xVarRef);
    Assertions.assertEquals(0, xVarRef2);
    Assertions.assertEquals(0.1234, x, 1e-9);

    double val = reval.evaluate(rpcl);
    // 10 times 0.1234 is 1.234.
    Assertions.assertEquals(1.234,val,1e-9);
  }
  
  @Test
  public void test3() throws Exception {
    Jep jep = new Jep();
    RpEval reval = new RpEval(jep);
    
    RpCommandList rpcl = reval.compile(jep.parse("a x^2 + b y^2"));

    // References are fetched once, so the loops below only set values before each evaluate.
    int ixx = reval.getVarRef("x");
    int iyy = reval.getVarRef("y");
    int iaa = reval.getVarRef("a");
    int ibb = reval.getVarRef("b");
    
    double a=2.5, b=-3.1;
    reval.setVarValue(iaa, a);
    reval.setVarValue(ibb, b);
    
    for(double x=-1.0; x<=1.0; x+=0.1) {
      reval.setVarValue(ixx, x);
      for(double y=-1.0; y<1.0; y+=0.1) {
        reval.setVarValue(iyy, y);
        // For example, x=1 and y=-1 give 2.5*1 + (-3.1)*1 = -0.6.
        double val = reval.evaluate(rpcl);
        System.out.printf("%4.1f ",val);
      } 
      System.out.println();
    }
  }
  
  @Test
  public void test4() throws Exception {
    new Jep( new RpEvaluator(true));
  }
  
  @Test
  public void test5() throws Exception {
    Jep jep = new Jep();
    RpEval reval = new RpEval(jep);
    
    RpCommandList rpcl = reval.compile(jep.parse("1+2*x/4"));
    int xref = reval.getVarRef("x");

    //serialize
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bos);
    // The write order here must match the read order below.
    oos.writeObject(reval);
    oos.writeObject(rpcl);
    oos.writeInt(xref);
    oos.close();
    byte[] data = bos.toByteArray();

    //deserialize
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    ObjectInputStream ois = new ObjectInputStream(bis);
    RpEval reval2 = (RpEval) ois.readObject();
    RpCommandList rpcl2 = (RpCommandList) ois.readObject();
    // The slot number is carried through the stream rather than looked up again on reval2.
    int xref2  = ois.readInt();
    ois.close();

    reval2.setVarValue(xref2, 5.0);
    double x = reval2.evaluate(rpcl2);
    // 1 + 2*5/4 = 1 + 2.5 = 3.5.
    Assertions.assertEquals(3.5,x, 1e-9);
  }
}
