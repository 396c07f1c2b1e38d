/*
 * Turns the left-hand side of a lambda definition into a tree of signature nodes, and later uses
 * that tree to bind call values to the lambda's variables. calcSig and calcInnerSig walk the parse
 * tree once. They append each variable name to vbls in left-to-right order, building Vbl or
 * ListSig at the outer level and PVbl or Pat inside. At call time the match methods test whether
 * values have the right shape. calculateArgs pops values from the evaluation stack, destructures
 * them and appends the bound values to args last-first, the reverse of the vbls order. For a
 * ListSig of two PVbls with 2 then 3 pushed, args becomes [3,2].
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Represents the signature of a lambda function definition.
 * Lambda functions with simple argument lists passed in reverse polish order on the stack,
 * for example `lambda(x,y,x*y)(2,3)` and arguments are passed as an array.
 *
 * A lambda function can be defined with complex structured arguments,
 * for example `lambda([x,y],x*y)(2,3)` or `lambda([[a,b],[c,d]],a*d-b*c)([[1,2],[3,4]])`.
 * Here the arguments are passed as a single object, in the last case a matrix.
 */
public sealed abstract class Signature permits Signature.OuterSig, Signature.InnerSig {

    /**
     * Is this a simple signature where arguments can be passed on the stack
     *
     * @return boolean indicating simple signature
     */
    public abstract boolean isSimple();

    /**
     *
     * @return size of list
     */
    public abstract int size();

    /**
     * Top level of a signature: either one variable that takes the whole argument (Vbl) or a list
     * of inner signatures, one per argument of the call (ListSig).
     */
    public sealed static abstract class OuterSig extends Signature permits Signature.Vbl, Signature.ListSig {}

    /**
     * Element of a list signature. Besides popping from the stack, it can bind a single value that
     * has already been taken out of a list, vector or matrix; this is how nested arguments are
     * destructured.
     */
    public sealed static abstract class InnerSig extends Signature permits Signature.PVbl, Signature.Pat {
        protected abstract void calculateArgs(Object arg, List<Object> args) throws EvaluationException;
        /**
         * Narrowed to InnerSig so the nested loops in Pat can call calculateArgs(Object, List) on
         * the children without casts.
         */
        @Override
        public abstract List<InnerSig> getSigs();
    }

    /**
     * Calculates arguments  to a simple signature.
     * @param stack evaluation stack
     * @param args bound arguments
     * @throws EvaluationException if signatures do not match
     */
    protected abstract void calculateArgs(Stack<Object> stack, List<Object> args) throws EvaluationException;

    /**
     * Child signatures in definition order; the variable kinds return an empty list.
     */
    public abstract List<? extends Signature> getSigs();

    /**
     * Tests an input against the sig.
     *
     * @param a input
     * @return whether the input matches
     */
    protected abstract boolean match(Object a);

    /**
     * Tests a pair of inputs against the sig.
     * Assumes that the outer level of the signature is a list of length 2
     * @param a first input
     * @param b second input
     * @return whether both inputs match
     */
    protected abstract boolean match(Object a, Object b);

    /**
     * Tests n inputs against the signature.
     * Assumes that the outer level of the signature is a list, not a Vbl
     * @param a inputs
     * @return whether all inputs match
     */
    public abstract boolean matchN(Object[] a);

    /**
     * Generate signatures from the complex expression used in the lambda definition.
     * @param node ASTNode tree
     * @param vbls names of bound variables (output)
     * @param pfmc lambda operator
     * @return the outer signature
     * @throws EvaluationException if the node cannot be used as a lambda argument
     */
    protected static OuterSig calcSig(Node node, List<String> vbls, PostfixMathCommandI pfmc) throws EvaluationException {
        // A bare variable binds the whole argument. An application of pfmc becomes a list whose
        // children are parsed with calcInnerSig. A constant list or vector gives an empty ListSig
        // with no variables, and any other node is rejected.
        switch (node) {
            case ASTVarNode vn -> {
                String name = node.getName();
                vbls.add(name);
                return new Vbl();
            }
            default -> {
                if( pfmc.equals(node.getPFMC())){
                    // not sub-scripting
                    ListSig sig = new ListSig();
                    // Children are visited left to right, so vbls receives names in source order;
                    // for example, [[a,b],[c,d]] adds a, b, c, d.
                    for(Node n: node.children()){
                        var innerSig = calcInnerSig(n, vbls, pfmc);
                        sig.add(innerSig);
                    }
                    return sig;
                }
                // An empty ListSig has size 0, so it matches only an empty argument array and
                // binds nothing.
                if( node.getValue() instanceof List<?> ){
                    return new ListSig();
                }
                if( node.getValue() instanceof VectorI) {
                    return new ListSig();
                }
                throw new EvaluationException(MessageFormat.format(ExtMessages.getString("com.brarovel.extensions.lambda.LambdaFunGenerator.lhsArgError"), node));
            }
        }
    }

    /**
     * Inner signature
     * @param node ASTNode tree
     * @param vbls names of bound variables (output)
     * @param pfmc lambda operator
     * @return the inner signature
     * @throws EvaluationException if the node cannot be used as a lambda argument
     */
    protected static InnerSig calcInnerSig(Node node, List<String> vbls, PostfixMathCommandI pfmc) throws EvaluationException {
        // Same walk as calcSig, but for nested levels: variables become PVbl and pfmc applications
        // become Pat. Constants are not accepted here, so any other node reaches the throw after
        // the switch.
        switch (node) {
            case ASTVarNode vn -> {
                String name = node.getName();
                vbls.add(name);
                return new PVbl();
            }
            default -> {
                if( pfmc.equals(node.getPFMC())){
                    // not sub-scripting
                    Pat sig = new Pat();
                    for(Node n: node.children()){
                        var innerSig = calcInnerSig(n, vbls, pfmc);
                        sig.add(innerSig);
                    }
                    return sig;
                }
            }
        }
        throw new EvaluationException(MessageFormat.format(ExtMessages.getString("com.brarovel.extensions.lambda.LambdaFunGenerator.lhsArgError"), node));
    }


    /**
     * Binds the complete argument, whatever its shape, to one name.
     */
    public final static class Vbl extends OuterSig {
        public boolean isSimple(){ return true; }

        @Override
        public int size() {
            return 1;
        }

        /**
         * Pops exactly one value, the one on top of the stack.
         */
        protected void calculateArgs(Stack<Object> stack, List<Object> args){
            var a = stack.pop();
            args.add(a);
        }
        public String toString(){ return "Vbl"; };

        @Override
        public List<Signature> getSigs(){ return Collections.emptyList(); }

        @Override
        protected boolean match(Object a) {
            return true;
        }
        /**
         * A single name never takes two or more separate inputs, so both the pair test and the
         * n-ary test fail.
         */
        @Override
        protected boolean match(Object a, Object b){ return false; }


        @Override
        public boolean matchN(Object[] a) { return false; }
    };

    public final static class ListSig extends OuterSig {

        public ListSig(){
        }
        /**
         * Filled by calcSig in definition order, read by index in the match methods and in reverse
         * by calculateArgs.
         */
        List<InnerSig> sigs = new ArrayList<>();

        public void add(InnerSig sig){
            sigs.add(sig);
        }

        public List<InnerSig> getSigs() {
            return sigs;
        }
        /**
         * Simple when every child is a PVbl, and also when there are no children; then each
         * argument can be popped straight off the stack. A single Pat child makes the signature
         * complex.
         */
        public boolean isSimple(){
            for(var s: sigs){
                switch(s){
                    case Pat p -> {
                        return false;
                    }
                    case PVbl pvbl -> {

                    }
                }
            }
            return true;
        }

        @Override
        public int size() {
            return sigs.size();
        }

        @Override
        protected void calculateArgs(Stack<Object> stack, List<Object> args) throws EvaluationException {
            // Iterates last to first because the last argument is on top of the stack. A Pat child
            // first pops its whole argument and then destructures it, while a PVbl child pops one
            // value directly.
            for (InnerSig sig : sigs.reversed()) {
                switch (sig) {
                    case PVbl pvbl -> {
                        pvbl.calculateArgs(stack, args);
                    }
                    case Pat pat -> {
                        var a = stack.pop();
                        pat.calculateArgs(a, args);
                    }
                }
            }
        }
        /**
         * Rendered with square brackets around the children, e.g. [PVbl,(PVbl,PVbl)].
         */
        public String toString(){
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for(int i=0; i<sigs.size(); i++){
                if( i>0 ) sb.append(",");
                sb.append(sigs.get(i).toString());
            }
            sb.append("]");
            return sb.toString();
        }

        @Override
        protected boolean match(Object a) {
            // A single input can only match a one-element list.
            if( size()!=1 ) return false;
            return sigs.get(0).match(a);
        }

        @Override
        protected boolean match(Object a, Object b){
            // Pair test for an outer list of exactly two entries; both children are evaluated
            // before the results are combined.
            if( size()!=2 ) return false;
            boolean mat1 = sigs.get(0).match(a);
            boolean mat2 = sigs.get(1).match(b);
            return mat1 && mat2;
        }

        @Override
        public boolean matchN(Object[] a) {
            // Inputs are compared position by position with the children and the counts must be
            // equal, so an empty array matches only an empty ListSig.
            if( size() != a.length) return false;
            for(int i=0; i<a.length; i++){
                if( ! sigs.get(i).match(a[i]) ) return false;
            }
            return true;
        }

    }

    // PVbl is a single Vbl 'packed' into a list
    public final static class PVbl extends InnerSig {
        /**
         * A packed variable sits inside a list pattern, so it is never treated as simple on its
         * own.
         */
        public boolean isSimple(){ return false; }
        @Override
        public int size() {
            return 1;
        }
        /**
         * Used by ListSig for a variable argument: pops one value.
         */
        protected void calculateArgs(Stack<Object> stack, List<Object> args){
            var a = stack.pop();
            args.add(a);
        }

        @Override
        protected void calculateArgs(Object a, List<Object> args) {
            args.add(a);
        }

        public String toString(){ return "PVbl"; };


        @Override
        public List<InnerSig> getSigs(){ return Collections.emptyList(); }

        @Override
        protected boolean match(Object a) {
            // Only non-structured values match. A List, VectorI or MatrixI needs a Pat of the
            // right size, so a plain variable cannot swallow a structured element.
            if( a instanceof List
                    || a instanceof VectorI
                    || a instanceof MatrixI ) {
                return false;
            }
            return true;
        }

        @Override
        protected boolean match(Object a, Object b){
            return false;
        }

        @Override
        public boolean matchN(Object[] a) { return false; }
    }

    // Inner signature
    public final static class Pat extends InnerSig {
        /**
         * Children in definition order; for a matrix pattern each child describes one row.
         */
        List<InnerSig> sigs = new ArrayList<>();
        public void add(InnerSig sig){
            sigs.add(sig);
        }

        public List<InnerSig> getSigs() {
            return sigs;
        }
        public boolean isSimple(){
            return false;
        }

        @Override
        public int size() {
            return sigs.size();
        }

        @Override
        protected void calculateArgs(Stack<Object> stack, List<Object> args) throws EvaluationException {
            // A Pat never reads the stack directly: ListSig pops the value and calls the Object
            // overload. Reaching this method is therefore reported as a mismatch, showing the
            // value on top.
            throw new EvaluationException(MessageFormat.format(ExtMessages.getString("com.brarovel.extensions.lambda.Signature.missmatch"), toString(), stack.peek().toString()));
        }

        @Override
        protected void calculateArgs(Object a, List<Object> args) throws EvaluationException {
            // Lists and vectors need exactly size() elements. Child i receives element i, walked
            // from the end so that args keeps the last-first order.
            if( a instanceof List l){
                if( size() == l.size() ) {
                    int j = size() -1;
                    for(InnerSig sig: sigs.reversed() ){
                        sig.calculateArgs(l.get(j), args);
                        j--;
                    }
                } else {
                    throw new EvaluationException(MessageFormat.format(ExtMessages.getString("com.brarovel.extensions.lambda.Signature.missmatch"), toString(), l.toString()));
                }
            } else if( a instanceof VectorI v ){
                if( size() == v.getNEles() ) {
                    int j = size() -1;
                    for(InnerSig sig: sigs.reversed() ){
                        sig.calculateArgs( v.getEle(j), args);
                        j--;
                    }
                } else {
                    throw new EvaluationException(MessageFormat.format(ExtMessages.getString("com.brarovel.extensions.lambda.Signature.missmatch"), toString(), v.toString()));
                }
            } else if( a instanceof MatrixI m && size() == m.getNRows() ){
                int cols = m.getNCols();
                int j = size() -1;
                for(InnerSig sig: sigs.reversed() ){
                    if( sig.size() != cols ) {
                        throw new EvaluationException(MessageFormat.format(ExtMessages.getString("com.brarovel.extensions.lambda.Signature.missmatch"), toString(), m.toString()));
                    }
                    int k = sig.size() -1;
                    for(InnerSig isig: sig.getSigs().reversed()){
                        isig.calculateArgs( m.getEle(j, k), args);
                        k--;
                    }
                    j--;
                }
            } else {
                // Any other value, including a matrix with the wrong row count, is a mismatch.
                throw new EvaluationException(MessageFormat.format(ExtMessages.getString("com.brarovel.extensions.lambda.Signature.missmatch"), toString(), a.toString()));
            }
        }
        /**
         * Round brackets distinguish nested patterns from the square-bracket outer ListSig.
         */
        public String toString(){
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for(int i=0; i<sigs.size(); i++){
                if( i>0 ) sb.append(",");
                sb.append(sigs.get(i).toString());
            }
            sb.append(")");
            return sb.toString();
        }

        @Override
        protected boolean match(Object a){
            // Mirrors the Object overload of calculateArgs, but returns false on any shape
            // mismatch instead of throwing.
            if( a instanceof List l){
                if( size() == l.size() ) {
                    int j = size() -1;
                    for(InnerSig sig: sigs.reversed() ){
                        if( ! sig.match(l.get(j)) ) return false;
                        j--;
                    }
                    return true;
                }
            } else if( a instanceof VectorI v ){
                if( size() == v.getNEles() ) {
                    int j = size() -1;
                    for(InnerSig sig: sigs.reversed() ){
                        // Element access can throw a checked EvaluationException, which is
                        // rethrown unchecked because match declares none.
                        try {
                            if( !sig.match( v.getEle(j)) ) return false;
                        } catch (EvaluationException e) {
                            throw new JepRuntimeException(e);
                        }
                        j--;
                    }
                    return true;
                }
            } else if( a instanceof MatrixI m ){
                if( size() == m.getNRows() ) {
                    int cols = m.getNCols();
                    int j = size() -1;
                    for(InnerSig sig: sigs.reversed() ){
                        // A row whose child count differs from the column count fails the match.
                        if( sig.size() != cols ) return false;
                        int k = sig.size() -1;
                        for(InnerSig isig: sig.getSigs().reversed()){
                            try {
                                if( ! isig.match( m.getEle(j, k)) ) return false;
                            } catch (EvaluationException e) {
                                throw new JepRuntimeException(e);
                            }
                            k--;
                        }
                        j--;
                    }
                    return true;
                }
            }
            // Reached for unsupported types and for lists or vectors of the wrong length.
            return false;
        }

        @Override
        protected boolean match(Object a, Object b){
            if( size() != 2 ) return false;
            boolean mat1 = sigs.get(0).match(a);
            boolean mat2 = sigs.get(1).match(b);
            return mat1 && mat2;
        }

        @Override
        public boolean matchN(Object[] a) {
            if( size() != a.length) return false;
            for(int i=0; i<a.length; i++){
                if( ! sigs.get(i).match(a[i]) ) return false;
            }
            return true;
        }

    }

}
