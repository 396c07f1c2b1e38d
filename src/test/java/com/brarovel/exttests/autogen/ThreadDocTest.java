/*
 * Runs each thread demo on x^2 with five threads; results are printed, not asserted.
 */
package com.brarovel.exttests.autogen;

import org.junit.jupiter.api.Test;

public class ThreadDocTest {
  
  @Test
  public void test0() throws Exception {
    ThreadRunner tr = new ThreadRunner();
    tr.go("x^2", 5);
  }
  
  @Test
  public void test1() throws Exception {
    ThreadRunner2 tr2 = new ThreadRunner2();
    tr2.go("x^2", 5);
  }
}
