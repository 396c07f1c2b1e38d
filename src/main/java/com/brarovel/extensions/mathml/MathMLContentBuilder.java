/*
 * Converts Jep parse trees into MathML Content DOM elements. The constructor fills four builders
 * (number, variable, operator, function) with maps from Jep constants, this Jep's operators and
 * function names to MathML content names or to special fragment builders. The buildDocument and
 * buildMathElement methods create a math root and call buildChild, which picks a builder by node
 * type and passes this object back so the builder can recurse and create elements. The
 * namespacePrefix field is shared state: buildMathElement sets it for one build and restores the
 * old value afterwards, and createElement and setAttribute read it to choose between prefixed
 * namespace-aware DOM calls and plain ones.
 */
package com.brarovel.extensions.mathml;

import com.brarovel.extensions.mathml.builder.FunctionBuilder;
import com.brarovel.extensions.mathml.builder.LgBuilder;
import com.brarovel.extensions.mathml.builder.ListBuilder;
import com.brarovel.extensions.mathml.builder.MathMLDocumentBuilder;
import com.brarovel.extensions.mathml.builder.MathMLFragmentBuilder;
import com.brarovel.extensions.mathml.builder.NumberBuilder;
import com.brarovel.extensions.mathml.builder.OperatorBuilder;
import com.brarovel.extensions.mathml.builder.VariableBuilder;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Class for building MathML Content DOM objects from JEP nodes.
 */
public class MathMLContentBuilder implements MathMLDocumentBuilder {
    /**
     * When null, elements and attributes are created without a namespace; when set, for example to
     * "m", they become m:name in the MathML namespace.
     */
    String namespacePrefix = null;
    DocumentBuilderFactory dbf;
    /**
     * Created once in the constructor; the newDocument method and the buildDocument overloads
     * without a DocumentBuilder argument use this instance.
     */
    DocumentBuilder db;

    NumberBuilder numberBuilder;
    VariableBuilder variableBuilder;
    FunctionBuilder functionBuilder;
    OperatorBuilder operatorBuilder;

    /**
     * Needs the Jep instance because operator mappings are keyed by the Operator objects of its
     * operator table; ParserConfigurationException comes from creating the DOM document builder.
     */
    public MathMLContentBuilder(Jep jep) throws ParserConfigurationException {
        dbf = DocumentBuilderFactory.newInstance();
        db = dbf.newDocumentBuilder();

        numberBuilder = new NumberBuilder();
        variableBuilder = new VariableBuilder();
        functionBuilder = new FunctionBuilder();
        operatorBuilder = new OperatorBuilder();

        variableBuilder.putConstant("pi", "pi");
        variableBuilder.putConstant("e", "ExponentialE");
        variableBuilder.putConstant("i", "ImaginaryI");
        variableBuilder.putConstant("true", "true");
        variableBuilder.putConstant("false", "false");

        // Registers an entity mapping for pi, the Greek small letter pi, alongside the constant
        // mapping above.
        variableBuilder.putEntity("pi", "\u03c0"); // entity "pi"
        variableBuilder.putConstant("e", "ExponentialE");
        variableBuilder.putConstant("i", "ImaginaryI");
        variableBuilder.putConstant("true", "true");
        variableBuilder.putConstant("false", "false");

        // Each key below is an Operator object taken from this Jep's table, not an operator
        // symbol.
        OperatorTableI os = jep.getOperatorTable();

        operatorBuilder.put(os.getAdd(), "plus");
        operatorBuilder.put(os.getSubtract(), "minus");
        // Binary subtraction and unary minus both map to "minus"; in MathML content markup, minus
        // accepts one or two arguments.
        operatorBuilder.put(os.getUMinus(), "minus");

        operatorBuilder.put(os.getMultiply(), "times");
        operatorBuilder.put(os.getDivide(), "divide");
        operatorBuilder.put(os.getMod(), "rem");
        operatorBuilder.put(os.getPower(), "power");

        operatorBuilder.put(os.getEQ(), "eq");
        operatorBuilder.put(os.getNE(), "neq");
        operatorBuilder.put(os.getLE(), "leq");
        operatorBuilder.put(os.getLT(), "lt");
        operatorBuilder.put(os.getGE(), "geq");
        operatorBuilder.put(os.getGT(), "gt");

        operatorBuilder.put(os.getAnd(), "and");
        operatorBuilder.put(os.getOr(), "or");
        operatorBuilder.put(os.getNot(), "not");

        operatorBuilder.put(os.getDot(), "scalarproduct");
        operatorBuilder.put(os.getCross(), "vectorproduct");

        // Assignment is written as "equivalent", and element access as "selector".
        operatorBuilder.put(os.getAssign(), "equivalent");
        operatorBuilder.put(os.getEle(), "selector");

        // List nodes use a fragment builder rather than a fixed element name, so their markup is
        // produced by ListBuilder, which is also given the Jep instance.
        operatorBuilder.put(os.getList(), new ListBuilder(jep));

        putFunction("sin", "sin");
        putFunction("cos", "cos");
        putFunction("tan", "tan");
        putFunction("sec", "sec");
        putFunction("csc", "csc");
        putFunction("cot", "cot");
        putFunction("sinh", "sinh");
        putFunction("cosh", "cosh");
        putFunction("tanh", "tanh");
        putFunction("sech", "sech");
        putFunction("csch", "csch");
        putFunction("coth", "coth");
        putFunction("arcsin", "arcsin");
        putFunction("arccos", "arccos");
        putFunction("arctan", "arctan");
        putFunction("arccosh", "arccosh");
        putFunction("arccot", "arccot");
        putFunction("arccoth", "arccoth");
        putFunction("arccsc", "arccsc");
        putFunction("arccsch", "arccsch");
        putFunction("arcsec", "arcsec");
        putFunction("arcsech", "arcsech");
        putFunction("arcsinh", "arcsinh");
        putFunction("arctanh", "arctanh");
        putFunction("exp", "exp");
        // default is natural log
        putFunction("ln", "ln");
        // log base 10
        putFunction("log", "log");
        // lg is registered as a special function, so LgBuilder produces its markup instead of a
        // plain name.
        putFunction("lg", new LgBuilder());
        // Jep's sqrt is written with the MathML "root" element.
        putFunction("sqrt", "root");

        // These short Jep names map to the same MathML names as the arc forms above, so atan and
        // arctan give identical markup.
        putFunction("atan", "arctan");
        putFunction("asin", "arcsin");
        putFunction("acos", "arccos");
        putFunction("atanh", "arctanh");
        putFunction("asinh", "arcsinh");
        putFunction("acosh", "arccosh");

        putFunction("floor", "floor");
        putFunction("ceil", "ceiling");

        putFunction("re", "real");
        putFunction("im", "imaginary");
        putFunction("conj", "conjugate");
        putFunction("arg", "arg");
        // cmod and abs both map to "abs".
        putFunction("cmod", "abs");

        putFunction("pow", "power");
        putFunction("abs", "abs");
        putFunction("min", "min");
        putFunction("max", "max");

        // The mod function maps to "rem", the same name as the Mod operator above.
        putFunction("mod", "rem");
    }

    public Document newDocument() {
        return db.newDocument();
    }

    /**
     * Returns a document that already has a math root in the MathML namespace and a MathML 2.0
     * doctype; buildDocument does not use it and creates its own empty document.
     */
    public Document newDocumentMathMLDTD() {
        DocumentType dt = db.getDOMImplementation().createDocumentType("math", "-//W3C//DTD MathML 2.0//EN",
                "http://www.w3.org/Math/DTD/mathml2/mathml2.dtd");
        return db.getDOMImplementation().createDocument("http://www.w3.org/1998/Math/MathML", "math", dt);
    }

    /**
     * Same as the overload above, with a caller-supplied system identifier in the doctype.
     */
    public Document newDocumentMathMLDTD(String systemID) {
        DocumentType dt = db.getDOMImplementation().createDocumentType("math", "-//W3C//DTD MathML 2.0//EN", systemID);
        return db.getDOMImplementation().createDocument("http://www.w3.org/1998/Math/MathML", "math", dt);
    }

    public Document buildDocument(Node node) throws JepException {
        return buildDocument(node, false, db);
    }

    public Document buildDocument(Node node, boolean useNamespace) throws JepException {
        return buildDocument(node, useNamespace, db);
    }

    /**
     * The docb argument lets a caller choose the DOM builder; the whole tree ends up under one
     * math root element.
     */
    public Document buildDocument(Node node, boolean useNamespace, DocumentBuilder docb) throws JepException {
        Document d = docb.newDocument();
        Element e = buildMathElement(node, d, useNamespace);
        // The math element becomes the document element, so the document returned has exactly one
        // root.
        d.appendChild(e);
        return d;
    }

    public Document buildDocument(Node node, String prefix) throws JepException {
        return buildDocument(node, prefix, db);
    }

    public Document buildDocument(Node node, String prefix, DocumentBuilder docb) throws JepException {
        Document d = docb.newDocument();
        Element e = buildMathElement(node, d, prefix);
        d.appendChild(e);
        return d;
    }

    public Element buildMathElement(Node node, Document d, boolean useNamespace) throws JepException {
        String oldPrefix = getNamespacePrefix();
        // Plain mode clears the prefix so the builders use non-namespaced createElement; the
        // previous prefix is put back after the children are built.
        setNamespacePrefix(null);
        Element e = d.createElement("math");
        // xmlns is added as an ordinary attribute, so the math element itself has no namespace in
        // the DOM; only a serialized form carries the declaration.
        if (useNamespace)
            e.setAttribute("xmlns", "http://www.w3.org/1998/Math/MathML");
        Element c = buildChild(node, d);
        e.appendChild(c);
        // The prefix is restored only on normal return; if a child builder throws, the value set
        // above stays in the field.
        setNamespacePrefix(oldPrefix);
        return e;
    }

    /**
     * Each node becomes a sibling child of math, in array order; an empty array gives an empty
     * math element.
     */
    public Element buildMathElement(Node nodes[], Document d, boolean useNamespace) throws JepException {
        String oldPrefix = getNamespacePrefix();
        setNamespacePrefix(null);
        Element e = d.createElement("math");
        if (useNamespace)
            e.setAttribute("xmlns", "http://www.w3.org/1998/Math/MathML");
        for (Node node : nodes) {
            Element c = buildChild(node, d);
            e.appendChild(c);
        }
        setNamespacePrefix(oldPrefix);
        return e;
    }

    public Element buildMathElement(Node node, Document d, String prefix) throws JepException {
        String oldPrefix = getNamespacePrefix();
        setNamespacePrefix(prefix);
        // Because the prefix was set just above, the root itself is created as prefix:math in the
        // MathML namespace.
        Element e = createElement("math", d);
        // Declares the prefix on the root so that the prefixed elements created by the child
        // builders are bound to the MathML namespace.
        e.setAttribute("xmlns:" + prefix, "http://www.w3.org/1998/Math/MathML");
        Element c = buildChild(node, d);
        e.appendChild(c);
        setNamespacePrefix(oldPrefix);
        return e;
    }

    public Element buildMathElement(Node nodes[], Document d, String prefix) throws JepException {
        String oldPrefix = getNamespacePrefix();
        setNamespacePrefix(prefix);
        Element e = createElement("math", d);
        e.setAttribute("xmlns:" + prefix, "http://www.w3.org/1998/Math/MathML");
        for (Node node : nodes) {
            Element c = buildChild(node, d);
            e.appendChild(c);
        }
        setNamespacePrefix(oldPrefix);
        return e;
    }

    /**
     * Dispatches on the node's class; each builder receives this object so it can call buildChild
     * for child nodes and use createElement and setAttribute. Any other node type gives null.
     */
    @Override
    public Element buildChild(Node n, Document d) throws JepException {
        if (n instanceof ASTConstant) {
            return numberBuilder.build(n, d, this);
        } else if (n instanceof ASTVarNode) {
            return variableBuilder.build(n, d, this);
        } else if (n instanceof ASTOpNode) {
            return operatorBuilder.build(n, d, this);
        } else if (n instanceof ASTFunNode) {
            return functionBuilder.build(n, d, this);
        }
        return null;
    }

    @Override
    public Element createElement(String name, Document doc) {
        if (namespacePrefix != null) {
            return doc.createElementNS("http://www.w3.org/1998/Math/MathML", namespacePrefix + ":" + name);
        } else {
            return doc.createElement(name);
        }
    }

    @Override
    public void setAttribute(Element e, String name, String value) {
        // Attributes follow the same rule as elements, so in prefixed mode they are prefixed and
        // namespaced as well.
        if (namespacePrefix != null) {
            e.setAttributeNS("http://www.w3.org/1998/Math/MathML", namespacePrefix + ":" + name, value);
        } else {
            e.setAttribute(name, value);
        }
    }

    public NumberBuilder getNumberBuilder() {
        return numberBuilder;
    }

    /**
     * Replacing a builder drops the mappings the constructor registered in the old one; buildChild
     * reads these fields on every call, so later builds use the new builder.
     */
    public void setNumberBuilder(NumberBuilder numberBuilder) {
        this.numberBuilder = numberBuilder;
    }

    public VariableBuilder getVariableBuilder() {
        return variableBuilder;
    }

    public void setVariableBuilder(VariableBuilder variableBuilder) {
        this.variableBuilder = variableBuilder;
    }

    /**
     * Delegates to the current variable builder; the mapping affects builds started after this
     * call.
     */
    public String putConstant(String key, String value) {
        return variableBuilder.putConstant(key, value);
    }

    public String putEntity(String key, String value) {
        return variableBuilder.putEntity(key, value);
    }

    /**
     * Routes to the operator builder, where a fragment builder takes the place of a fixed element
     * name for that operator.
     */
    public MathMLFragmentBuilder putOperator(Operator key, MathMLFragmentBuilder value) {
        return operatorBuilder.put(key, value);
    }

    public String putOperator(Operator key, String value) {
        return operatorBuilder.put(key, value);
    }

    /**
     * Function keys are Jep function names; fragment builders go to the special-function map and
     * strings to the plain-name map.
     */
    public MathMLFragmentBuilder putFunction(String key, MathMLFragmentBuilder value) {
        return functionBuilder.putSpecialFunction(key, value);
    }

    public String putFunction(String key, String value) {
        return functionBuilder.putFunction(key, value);
    }

    public DocumentBuilderFactory getDocumentBuilderFactory() {
        return dbf;
    }

    public void setDocumentBuilderFactory(DocumentBuilderFactory dbf) {
        this.dbf = dbf;
    }

    public String getNamespacePrefix() {
        return namespacePrefix;
    }

    /**
     * Calls to buildMathElement overwrite this for the duration of each build and then restore it.
     */
    public void setNamespacePrefix(String namespacePrefix) {
        this.namespacePrefix = namespacePrefix;
    }

    public FunctionBuilder getFunctionBuilder() {
        return functionBuilder;
    }

    public void setFunctionBuilder(FunctionBuilder functionBuilder) {
        this.functionBuilder = functionBuilder;
    }

    public OperatorBuilder getOperatorBuilder() {
        return operatorBuilder;
    }

    public void setOperatorBuilder(OperatorBuilder operatorBuilder) {
        this.operatorBuilder = operatorBuilder;
    }

    /**
     * The setting is stored in the current number builder, so replacing that builder with
     * setNumberBuilder leaves this setting with the old builder.
     */
    public NumberBuilder.DoubleBehaviour getDoubleBehaviour() {
        return numberBuilder.getDoubleBehaviour();
    }

    public void setDoubleBehaviour(NumberBuilder.DoubleBehaviour doubleBehaviour) {
        numberBuilder.setDoubleBehaviour(doubleBehaviour);
    }

}
