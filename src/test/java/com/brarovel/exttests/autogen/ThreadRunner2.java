/*
 * Evaluates one parsed expression on several threads at once. Each EvaluationThread builds a
 * lightweight Jep from the shared one, imports the parent tree into it and adds its own copy of
 * the variable, so each thread sets a value in its own Jep. go creates every thread first, then
 * starts them all, then joins each one in turn and prints its value and result.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.misc.LightWeightComponentSet;
import com.brarovel.jep.misc.threadsafeeval.ThreadSafeRandom;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.ImportationVisitor;

public class ThreadRunner2 {

  public void go(String expr, int n) throws JepException {
    Jep jep = new Jep();
    
    // Registered before parsing, so the parsed tree refers to this rand function.
    jep.addFunction("rand", new ThreadSafeRandom());
    
    Node parent = jep.parse(expr);

    EvaluationThread[] threads = new EvaluationThread[n];

    for(int i=0; i<n; i++) {
      // With n=5 the values are 0, pi/5, 2pi/5, 3pi/5 and 4pi/5.
      double val = Math.PI*i/n;
      threads[i] = new EvaluationThread(
          jep, parent,"x", val);
    }
    
    for(int i=0; i<n; i++) {
      threads[i].start();
    }

    for(int i=0; i<n; i++) {
      // An interrupt is ignored and the result is printed anyway.
      try { threads[i].join(); }
      catch(InterruptedException ie) {}
      System.out.println( "Thread " + i + " value " + threads[i].varValue + " result " + threads[i].result);
    }
  }

  class EvaluationThread extends Thread {
    Jep childJep;
    Node childNode;
    Variable childVar;
    double varValue;
    double result;
    /**
     * Runs on the calling thread, so all imports finish before any thread starts.
     */
    EvaluationThread(Jep jep, Node parent, String varName, double varValue) throws JepException {
      childJep = new Jep(new LightWeightComponentSet(jep));
      childNode = new ImportationVisitor(childJep).importEqn(parent);
      childVar = childJep.addVariable(varName);
      this.varValue = varValue;
    }
    
    @Override
    public void run() {
      try {
        childVar.setValue(varValue);
        // The result is read as a Double; an evaluation error leaves result at 0.0 after printing
        // the message.
        result = (Double)childJep.evaluate(childNode);
      } catch (EvaluationException e) {
        System.out.println(e.getMessage());
      }
    }    
  }

}
