package com.brarovel.jep.misc;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.LightWeightImportationVisitor;
import com.brarovel.jep.walkers.SubstitutionVisitor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * This class provides functionality of the Macro command.
 * It uses the substitution utility to replace macro parameters with
 * local variables. The macro body is pre-compiled and is stored and replicated
 * when light weight instances are created.
 * A Macro command maintains a set of parameter variables, whose values are set
 * from the arguments when the command is run.
 *
 */
public class MacroFunction extends PostfixMathCommand implements JepComponent {
    /**
     * Bump this value whenever the serialized fields change, so that older streams are rejected.
     */
    private static final long serialVersionUID = 300L;
    
    /** The evaluator used to run the command. */
    protected transient Evaluator ev;
    
    /** The number of parameters of th macro. */
    protected final int nParam;
    
    /** The names of the parameter variable names. */
    protected final String[] varNames;
    
    /** The body expression. */
    protected final String expression;
     
    /** Substituted AST. */
    protected final Node preCompiled;
    
    /** Modified AST. */
    protected transient Node topNode;
    
    /** New variables. */
    protected transient Variable[] vars;

    /**
     * Create a macro command with a single parameter.
     * @param jep and instance of Jep
     * @param funName the name of the function
     * @param parameter parameter name
     * @param expression expression to evaluate
     */
    public MacroFunction(Jep jep, String funName, String parameter, String expression) {
        super();
        numberOfParameters =1;
        this.name = funName;
        this.varNames = new String[] {parameter};
        this.expression = expression;
        this.nParam = 1;
        vars = new Variable[nParam];
        preCompiled = null;
        init(jep);
    }

    /**
     * Create a macro command with more than one parameter.
     * @param jep and instance of Jep
     * @param funName the name of the function
     * @param parameters parameter names
     * @param expression expression to evaluate
     */
    public MacroFunction(Jep jep, String funName, String[] parameters, String expression) {
        this(funName, parameters, expression);
        init(jep);
    }
    
    /**
     * Create a macro command but do not process the expression yet.
     * @param funName the name of the function
     * @param parameters parameter names
     * @param expression expression to evaluate
     */
    public MacroFunction(String funName, String[] parameters, String expression) {
        super();
        nParam = parameters.length;
        numberOfParameters =nParam;
        name = funName;
        // The names are copied, so later changes to the caller's array do not alter this macro.
        this.varNames = Arrays.copyOf(parameters, parameters.length);
        this.expression = expression;
        vars = new Variable[nParam];
        preCompiled = null;
    }

    /**
     * Clone MacroFunction.
     * @param funName function name
     * @param parameters parameter names
     * @param expression expression
     * @param root topNode
     */
    public MacroFunction(
            String funName, String[] parameters, String expression,
            Node root) {
        super();
        nParam = parameters.length;
        numberOfParameters =nParam;
        name = funName;
        this.varNames = Arrays.copyOf(parameters,parameters.length);
        this.expression = expression;
        vars = new Variable[nParam];
        // When root is non-null, init deep-copies it instead of parsing the expression text.
        preCompiled = root;
    }
    
    /**
     * Initialization method called after command is instatiated with
     * a non-null instance of Jep. Sets up the evaluator, the parameter
     * variables and the substituted macro body.
     * 
     * @param jep The instance of Jep using this component
     */
    public void init(Jep jep) {
        // Each macro evaluates its body with its own light weight evaluator rather than the Jep's
        // main one.
        ev = (Evaluator) jep.getEvaluator().getLightWeightInstance();
        ev.init(jep);
        String expr = expression;
        
        try {
            String[] newNames = new String[varNames.length];
            for(int i=0; i<nParam; i++) {
                // Parameter variables are prefixed with the macro name, e.g. macro "f" with
                // parameter "x" uses variable "f::x".
                newNames[i] = name +"::"+varNames[i];
                vars[i]  = jep.addVariable(newNames[i]);
            }
            
            Node node;
            if(preCompiled!=null) {
                LightWeightImportationVisitor iv = new LightWeightImportationVisitor(jep);
                // Substitution works on a copy, so the shared precompiled tree is left as it is.
                node = iv.deepCopy(preCompiled);
            } else {
                node = jep.parse(expr);
            }
            SubstitutionVisitor sv = new SubstitutionVisitor(jep);
            // References to the parameter names in the body are replaced by the prefixed
            // variables.
            topNode = sv.substitute(node, varNames, newNames);
        } catch(ParseException ex) {
            // ParseException is checked, so it is wrapped because init cannot declare it.
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    public void run(Stack<Object> stack) throws EvaluationException {
        // topNode is transient and only set by init, so it is null after deserialization or after
        // the unprocessed constructor.
        if(topNode==null) {
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("misc.MacroFunction.InitMethodMustBeCalledBeforeEvaluation"), getName()));
        }
        Object[] oldVals = new Object[nParam];
        //pop param values
        for(int i=nParam-1; i>=0; i--) {
            // Previous values are kept so the variables can be put back after evaluation, e.g. for
            // a nested call to the same macro.
            oldVals[i] = vars[i].getValue();
            try {
                vars[i].setValue(stack.pop());
            }catch(EmptyStackException ex){
                // By this point nParam-i-1 arguments have been popped. With 3 parameters and an
                // empty stack at i=0, 2 were found.
                throw new EvaluationException(
                        JepMessages.format("FunctionRequiresNArgumentsFoundN", 
                                getName(), nParam, nParam-i-1));
            }
        }
        
        //evaluate
        Object res = ev.eval(topNode);
        stack.push( res );
        
        //reset old param values
        for(int i=nParam-1; i>=0; i--) {
            // Only non-null previous values are restored, so a variable that held null keeps the
            // argument value.
            if(oldVals[i]!=null) {vars[i].setValue(oldVals[i]);}
        }
    }
    
    /**
     * Instantiate Variable array manually, called during deserialization.
     * 
     * @param in the input stream
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        //need to instantiate new variables after deserialization
        vars = new Variable[nParam];
    }
    
    /**
     * @return the top node of the macro body
     */
    public Node getTopNode() {
        return topNode;
    }

    /**
     * @return the parameter names
     */
    public String[] getParameterNames() {
        return varNames;
    }
    
    /**
     * @return the table of parameter variables
     */
    public Variable[] getVars() {
        // This returns the internal array, so changes to it affect this macro.
        return vars;
    }

    /**
     * @return string form of macro function
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name);
        sb.append("(");
        for(int i=0;i<nParam;i++) {
            if(i>0) {sb.append(",");}
            sb.append(varNames[i]);
        }
        // The result has the form "f(x,y):=x+y".
        sb.append("):=");
        sb.append(expression);
        return sb.toString();
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // The substituted tree is passed as the precompiled body, and the copy's init deep-copies
        // it. If init was never called, topNode is null and the copy parses the expression
        // instead.
        return new MacroFunction(name, varNames, expression, topNode);
    }
    
}
