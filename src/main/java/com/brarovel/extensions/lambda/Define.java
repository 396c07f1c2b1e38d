/*
 * Registers a LambdaFunction under a name, either as a plain function or, when an option string is
 * given, as an operator or overloaded function built from keywords in that string. eval reads the
 * name, the lambda and an optional description, then hands the option string to
 * buildOperatorFromOptions or buildFunctionFromOptions. getFlags, getProp and getOperatorProp
 * split that string on the localized separator to read flag keywords and prefixed properties. init
 * must run first because ft and ot come from the Jep instance and are used by every registration
 * path.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedBinaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedNaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedUnaryFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes a string and a function (e.g. LambdaFunction) and adds it to the function table.
 * Optionally takes a description and an options item<br/>
 * eg.
 * <pre>define(twice, fn(x,2*x))
 *   define(identity, fn(x,x), "identity function")</pre>
 */
public class Define extends NaryFunction implements JepComponent {
  private static final long serialVersionUID = 400L;
  
  protected transient FunctionTable ft;
  protected transient OperatorTable2 ot;
  protected transient Jep jep;
  
  /**
   * Maps each localized operator keyword to a bit value that getFlags adds into the Operator
   * flags.
   */
  protected static Map<String,Integer> OpFlags = new HashMap<String, Integer>();
  static {
    OpFlags.put(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Unary"), 1);
    OpFlags.put(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Prefix"), 512);
    OpFlags.put(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Suffix"), 1024);
    OpFlags.put(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Binary"), 2);
    OpFlags.put(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Left"), 4);
    OpFlags.put(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Right"), 8);
    OpFlags.put(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Associative"), 16);
    OpFlags.put(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Commutative"), 32);
  }
  
  public Define() {
    // -1 lets any count through the base class; checkNumberOfParameters below limits calls to two,
    // three or four arguments.
    super(-1);
  }

  @Override
public boolean checkNumberOfParameters(int n) {
    return n==2 ||n==3||n==4;
  }

  @Override
  public Object eval(Object[] param) throws EvaluationException {
    String fname = asString(0, param[0]);
    LambdaFunction pfmc = asType(LambdaFunction.class, 1, param[1]);
    // The third argument, when present, becomes the lambda's description.
    if(curNumberOfParameters>=3) {
	    if(param.length>2) {
	      // add description if there
	      String desc = asString(2, param[2]);
	      pfmc.setDescription(desc);
	    }
    }
    // With four arguments the plain registration in the else branch is skipped, so the lambda is
    // added only by whichever option handler matches the start of the option string.
    if(curNumberOfParameters>=4 && param.length>3) {
	      String opt = asString(3, param[3]);
	      if(opt.startsWith(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Operator"))) {
	        buildOperatorFromOptions(fname, pfmc, opt);
	      }
	      if(opt.startsWith(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Function"))) {
	        buildFunctionFromOptions(fname, pfmc, opt);
	      }
	  } else {
    // add function
    ft.addFunction(fname, pfmc);
  }

    return pfmc;
  }
  

 
  
  /**
   * Sums the value of every keyword that equals an OpFlags key; for example the Binary and Left
   * keywords give 2+4=6, and a repeated keyword adds its value again.
   */
  protected int getFlags(String optS) {
    String keywords[] = optS.split(ExtMessages.getString("com.brarovel.extensions.lambda.Define.sep"));
    int flags = 0;
    for(String word: keywords) {
      for(Map.Entry<String, Integer> e: OpFlags.entrySet()) {
        if(word.equals(e.getKey())) {
          flags += e.getValue();
        }
      }
    }
    return flags;
  }
  
  /**
   * Returns the text after the prefix of the first keyword that starts with pres, or null when no
   * keyword does.
   */
  protected String getProp(String pres, String optS) {
    String keywords[] = optS.split(ExtMessages.getString("com.brarovel.extensions.lambda.Define.sep"));
    int presl = pres.length();
    for(String word: keywords) {
      if(word.startsWith(pres)) {
        return word.substring(presl);
      }
    }
    return null;
  }
  
  protected Operator getOperatorProp(String pres, String optS) {
    String opName = getProp(pres,optS);
    if(opName!=null) {
      return ot.getOperatorByName(opName);
    }
    return null;
  }
  
  protected void buildOperatorFromOptions(String fname, LambdaFunction pfmc, String optS) {
    Signature sig = pfmc.getSignature();
    
    int flags = getFlags(optS);
    
    Operator addTo = getOperatorProp(ExtMessages.getString("com.brarovel.extensions.lambda.Define.AddPrecOption"), optS);
    Operator insBefore = getOperatorProp(ExtMessages.getString("com.brarovel.extensions.lambda.Define.InsertPrecOption"), optS);
    Operator overloadOp = getOperatorProp(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Overload"), optS);

     final Operator op = new Operator(fname, pfmc, flags);
      
      // With an overload target, the existing operator keeps its place and gets a wrapper that
      // chooses between the lambda and its previous command using the lambda's Signature; other
      // signature sizes leave it unchanged, and op is not added.
      if(overloadOp!=null) {
        PostfixMathCommandI fn = overloadOp.getPFMC();
        if(sig.size()==1) {
          OverloadedUnaryFunction f = new OverloadedUnaryFunction(pfmc, fn, (d) -> {return sig.match(d);} );
          overloadOp.setPFMC(f);
        } else if (sig.size()==2) {
          OverloadedBinaryFunction f = new OverloadedBinaryFunction(pfmc, fn, (d,e)-> {return sig.match(d,e);} );
          overloadOp.setPFMC(f);
        }
      } else {
        
        Operator oldOp;
        // Removes every operator already using this name, one lookup at a time, before the new one
        // is placed.
        while((oldOp=ot.getOperatorByName(fname))!=null) {
          ot.removeOperator(oldOp);
        }
  
        // Placement order: join the precedence level of the named operator, else insert before it,
        // else add at a new level.
        if(addTo!=null) {
          ot.addOperator(op, addTo);
        } else if(insBefore!=null) {
          ot.insertOperator(op, insBefore);
        } else {
          // new precedence level under a fresh key
          ot.addOperator(new EmptyOperatorTable.OperatorKey() {}, op);
        }
      }
  }
  
  protected void buildFunctionFromOptions(String fname, LambdaFunction pfmc, String optS) {
    String ovFName = getProp(ExtMessages.getString("com.brarovel.extensions.lambda.Define.Overload"), optS );
    // Overloading wraps the function currently registered under the named function and stores the
    // wrapper under fname; one- and two-element signatures get the unary and binary wrappers, any
    // other size the n-ary one.
    if(ovFName!=null) {
      PostfixMathCommandI fn= ft.getFunction(ovFName);
      Signature sig = pfmc.getSignature();
      if(sig.size()==1) {
        OverloadedUnaryFunction f = new OverloadedUnaryFunction(pfmc, fn, (d) -> {return sig.match(d);} );
        ft.addFunction(fname, f);
      } else if (sig.size()==2) {
        OverloadedBinaryFunction f = new OverloadedBinaryFunction(pfmc, fn, (d,e)-> {return sig.match(d,e);} );
        ft.addFunction(fname, f);
      } else {
        OverloadedNaryFunction f = new OverloadedNaryFunction(pfmc, fn, (args)-> {return sig.matchN(args);} );
        ft.addFunction(fname, f);
      }
    } else {
      // new function
      // add function
      ft.addFunction(fname, pfmc);
    }
  }
   
  @Override
  public void init(Jep jep) {
    ft = jep.getFunctionTable();
    ot = jep.getOperatorTable2();
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new Define();
  }
}
