/*
 * Gathers the string functions into a FunctionSet at construction, putting each one under its
 * name, such as len for Length and concat for Concat.
 */
package com.brarovel.jep.misc;

import com.brarovel.jep.functions.strings.Concat;
import com.brarovel.jep.functions.strings.Left;
import com.brarovel.jep.functions.strings.Length;
import com.brarovel.jep.functions.strings.LowerCase;
import com.brarovel.jep.functions.strings.Mid;
import com.brarovel.jep.functions.strings.Right;
import com.brarovel.jep.functions.strings.Substring;
import com.brarovel.jep.functions.strings.Trim;
import com.brarovel.jep.functions.strings.UpperCase;

/**
 * A {@link FunctionSet} with the string functions.
 */
public class StringFunctionSet extends FunctionSet {

  private static final long serialVersionUID = 330L;

  /**
   * Each put takes a new function object, so two StringFunctionSet objects share no function
   * instances.
   */
  public StringFunctionSet() {
    put("len", new Length());
    put("left", new Left());
    put("right", new Right());
    put("mid", new Mid());
    put("substring", new Substring());
    put("trim", new Trim());
    put("upper", new UpperCase());
    put("lower", new LowerCase());
    put("concat", new Concat());
  }
}
