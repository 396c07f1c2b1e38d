package com.brarovel.exttests.autogen;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.misc.LightWeightComponentSet;
import com.brarovel.jep.misc.threadsafeeval.ThreadSafeEvaluator;
import com.brarovel.jep.parser.Node;

/**
 * Evaluates one parsed expression on several threads. Unlike {@link ThreadRunner2} the node is
 * shared: each thread has its own light-weight Jep whose {@link ThreadSafeEvaluator} reads the
 * variables by name from that Jep's own table.
 */
public class ThreadRunner {

  public void go(String expr, int n) throws JepException {
    Jep jep = new Jep(new ThreadSafeEvaluator());
    Node node = jep.parse(expr);

    EvaluationThread[] threads = new EvaluationThread[n];
    for(int i=0; i<n; i++) {
      threads[i] = new EvaluationThread(jep, node, "x", Math.PI*i/n);
    }
    for(int i=0; i<n; i++) {
      threads[i].start();
    }
    for(int i=0; i<n; i++) {
      try { threads[i].join(); }
      catch(InterruptedException ie) {}
      System.out.println( "Thread " + i + " value " + threads[i].varValue + " result " + threads[i].result);
    }
  }

  class EvaluationThread extends Thread {
    Jep childJep;
    Node node;
    String varName;
    double varValue;
    double result;
    EvaluationThread(Jep jep, Node node, String varName, double varValue) {
      childJep = new Jep(new LightWeightComponentSet(jep));
      this.node = node;
      this.varName = varName;
      this.varValue = varValue;
    }

    @Override
    public void run() {
      try {
        childJep.addVariable(varName, varValue);
        result = (Double)childJep.evaluate(node);
      } catch (JepException e) {
        System.out.println(e.getMessage());
      }
    }
  }
}
