package com.brarovel.jep;

import java.util.Map;

/**
 * A table of operators that are defined.
 * This class contains the operators that are
 * implemented by the parser.
 * Only the operators contained within this table can be parsed.
 * For finer control inherit from
 * the {@link EmptyOperatorTable} class.
 *
 * The enumerations {@link PsudoOperators}, {@link BasicOperators} and
 * {@link SpecialOperators} detail the keys that the OperatorTables must support
 * if they are to create a parser that correctly parses a string into an
 * Abstract Syntax Tree.
 *
 * <p>Operators are defined by
 * an {@link com.brarovel.jep.Operator#Operator(String, String, Evaluator, int)} object.
 * The integer values given
 * in the constructor for this object determine the operator precedence and
 * associativity. The standard precedence rules
 * can be set up using {@link #setStandardOperatorRelations()}.</p>
 *
 * <p>For infix operators the associatively defines the precedence rules in cases
 * of ambiguity ie. whether a-b+c is evaluated as a-(b+c) or (a-b)+c.
 * For left association we get (a-b)+c, for right association
 * a-(b+c).</p>
 *
 * <p>Associativity of prefix and postfix operators is
 * similarly defined.</p>
 *
 * @see OperatorTableI
 * @see EmptyOperatorTable
 * @see Operator
 *
 */
public class OperatorTable2 extends EmptyOperatorTable {

  /** Version number for serialisation.*/
  private static final long serialVersionUID = 300L;

  /** Enumeration of the 'special' operators parsed in the grammar
   *  that are 'special' in that they can contain statements etc. as arguments*/
  public enum SpecialOperators implements EmptyOperatorTable.OperatorKey {
    /** The assignment statement or (a=b). */
    ASSIGN,    
    
    /** The dot product (a.b). */
    DOT,    
    
    /** The cross product (a^^b). */
    CROSS,    
    
    /** List of subexpressions {a,b,c,....}. */
    LIST,    
    
    /** Get the n-th element of a list or array (a[n]). */
    ELEMENT,    
    
    /** A mathematical range a..b. */
    RANGE    
  }

  /** Enumeration of operators in the grammar that
   *  are never output directly by the parser.*/
  public enum PsudoOperators implements EmptyOperatorTable.OperatorKey {
    /** No operation - only for use internally. */
    NOP,     
    
    /** Unary plus operator. */
    UPLUS,    
    
    /** Reciprocal - equivalent to x^(-1). */
    RECIP,    
    
    /** Prefix operator. */
    PREFIX,    
    
    /** Postfix operator. */
    POSTFIX    
  }

  /** Enumeration of the basic operators
   *  that are output as nodes by the parser.
   *
   *  One Operator instance is needed for each of these */
  public enum BasicOperators implements EmptyOperatorTable.OperatorKey {
    /** Binary +. */
    ADD,    
    
    /** Binary -. */
    SUB,    
    
    /** Unary minus. */
    NEG,    
    
    /** Multiplication operator. */
    MUL,    
    
    /** Division operator. */
    DIV,    
    
    /** Modulus operator. */
    MOD,    
    
    /** Power operator: x^y. */
    POW,    
    
    /** Equals operator: x==y. */
    EQ,    
    
    /** NotEquals operator: x!=y. */
    NE,    
    
    /** Less Than operator: x<y. */
    LT,    
    
    /** Greater than operator: x>y. */
    GT,    
    
    /** Less than or equal to: x<=y. */
    LE,    
    
    /** Greater than or equal to: x>=y. */
    GE,    
    
    /** And (shortcut) logical operator. */
    AND,    
    
    /** Or (shortcut) logical operator. */
    OR,    
    
    /** Not logical operator. */
    NOT,

  }


  /**
   * Creates the table with all operators needed. Adds Operator instances to associate syntax
   * and precedence rules to resolve ambiguity; no evaluators are attached.
   */
  public OperatorTable2() {
    // Starts from the parent's empty table. Every operator below is added with a null evaluator,
    // so this table holds only syntax and precedence.
    super();

    // Standard operators; the integer flags encode operator type, associativity and printing

    addOperator(BasicOperators.GT,  new Operator(">", null, 262));
    // GT and LT share one flag value and LE and GE another, so each pair has the same type,
    // associativity and printing settings.
    addOperator(BasicOperators.LT,  new Operator("<", null, 262));
    addOperator(BasicOperators.EQ,  new Operator("==", null, 454));
    addOperator(BasicOperators.LE,  new Operator("<=", null, 326));
    addOperator(BasicOperators.GE,  new Operator(">=", null, 326));
    addOperator(BasicOperators.NE,  new Operator("!=", null, 134));
    addOperator(BasicOperators.AND, new Operator("&&", null, 8246));
    addOperator(BasicOperators.OR,  new Operator("||", null, 54));
    addOperator(BasicOperators.NOT, new Operator("!", null, 2569));

    addOperator(BasicOperators.ADD, new Operator("+", null, 54));
    addOperator(BasicOperators.SUB, new Operator("-", null, 12294));
    // Unary minus is named UMinus but uses the symbol "-", the same as SUB. A lookup by symbol can
    // therefore return both, and the name tells them apart.
    addOperator(BasicOperators.NEG, new Operator("UMinus", "-", null, 2569));
    // Unary plus likewise shares the symbol "+" with ADD and is told apart by its name UPlus.
    addOperator(PsudoOperators.UPLUS, new Operator("UPlus", "+", null, 521));

    addOperator(BasicOperators.MUL, new Operator("*", null, 54));
    addOperator(BasicOperators.DIV, new Operator("/", null, 4102));
    addOperator(BasicOperators.MOD, new Operator("%", null, 6));
    // The reciprocal's symbol "^-1" mirrors its definition as x^(-1).
    addOperator(PsudoOperators.RECIP, new Operator("UDivide", "^-1", null, 18953));

    addOperator(BasicOperators.POW, new Operator("^", null, 10));
    addOperator(SpecialOperators.ASSIGN, new Operator("=", null, 10));

    addOperator(SpecialOperators.DOT,   new Operator(".", null, 6));
    addOperator(SpecialOperators.CROSS, new Operator("^^", null, 6));

    // LIST and ELEMENT share one flag value.
    addOperator(SpecialOperators.LIST, new Operator("LIST", null, 16395));
    addOperator(SpecialOperators.ELEMENT, new Operator("[]", null, 16395));
    // The parser never outputs PREFIX or POSTFIX, yet both keys appear in the precedence table
    // below alongside the real operators.
    addOperator(PsudoOperators.PREFIX, new Operator("PREFIX", null, 16897));
    addOperator(PsudoOperators.POSTFIX, new Operator("POSTFIX", null, 17409));

    // Establish precedence rules, from highest to lowest
    setPrecedenceTable(
        new EmptyOperatorTable.OperatorKey[][] {
            {PsudoOperators.POSTFIX},
            {BasicOperators.POW},
            {BasicOperators.NEG,PsudoOperators.UPLUS,BasicOperators.NOT,PsudoOperators.PREFIX},
            {BasicOperators.MUL,BasicOperators.DIV,BasicOperators.MOD,SpecialOperators.DOT,SpecialOperators.CROSS},
            {BasicOperators.ADD,BasicOperators.SUB},
            {BasicOperators.LT,BasicOperators.LE,BasicOperators.GT,BasicOperators.GE},
            {BasicOperators.EQ,BasicOperators.NE},{BasicOperators.AND},
            {BasicOperators.OR},{SpecialOperators.ASSIGN}
        });

    // The table above lists rows from highest to lowest, and operators in one row share a
    // precedence. So a*b+c groups as (a*b)+c, -2^2 as -(2^2), a||b&&c as a||(b&&c), and a=b||c
    // assigns the value of b||c. This call comes last, once every operator and every row is in
    // place.
    setStandardOperatorRelations();
  }

  /**
   * Copies the old table.
   * @param oldTable the table to copy
   */
  public OperatorTable2(OperatorTable2 oldTable) {
    // Skips the operator and precedence setup of the default constructor; all content comes from
    // the operator map of oldTable.
    super(oldTable.getOperatorMap());
  }

  /**
   * Protected constructor needed by shallowCopy()
   * @param oldMap the operator map to use
   */
  protected OperatorTable2(Map<OperatorKey, Operator> oldMap) {
    // Open to subclasses and used by shallowCopy, which passes in a map made by threadSafeMapCopy.
    super(oldMap);
  }

  /**
   * Each getter is a plain lookup by key, so replacing the operator stored under a key changes
   * what its getter returns.
   */
  public Operator getNop()	{
    return getOperator(PsudoOperators.NOP);
  }
  public Operator getAdd() {
    return getOperator(BasicOperators.ADD);
  }
  public Operator getSubtract() {
    return getOperator(BasicOperators.SUB);
  }
  public Operator getUMinus() {
    return getOperator(BasicOperators.NEG);
  }
  public Operator getUPlus() {
    return getOperator(PsudoOperators.UPLUS);
  }
  public Operator getMultiply() {
    return getOperator(BasicOperators.MUL);
  }
  public Operator getDivide() {
    return getOperator(BasicOperators.DIV);
  }
  public Operator getMod() {
    return getOperator(BasicOperators.MOD);
  }
  public Operator getUDivide() {
    return getOperator(PsudoOperators.RECIP);
  }
  public Operator getPower() {
    return getOperator(BasicOperators.POW);
  }
  public Operator getGT() {
    return getOperator(BasicOperators.GT);
  }
  public Operator getLT() {
    return getOperator(BasicOperators.LT);
  }
  public Operator getEQ() {
    return getOperator(BasicOperators.EQ);
  }
  public Operator getLE() {
    return getOperator(BasicOperators.LE);
  }
  public Operator getGE() {
    return getOperator(BasicOperators.GE);
  }
  public Operator getNE() {
    return getOperator(BasicOperators.NE);
  }
  public Operator getAnd() {
    return getOperator(BasicOperators.AND);
  }
  public Operator getOr() {
    return getOperator(BasicOperators.OR);
  }
  public Operator getNot() {
    return getOperator(BasicOperators.NOT);
  }
  public Operator getAssign() {
    return getOperator(SpecialOperators.ASSIGN);
  }
  public Operator getDot() {
    return getOperator(SpecialOperators.DOT);
  }
  public Operator getCross() {
    return getOperator(SpecialOperators.CROSS);
  }
  public Operator getList() {
    return getOperator(SpecialOperators.LIST);
  }
  public Operator getEle() {
    return getOperator(SpecialOperators.ELEMENT);
  }

  public Operator getRange() {
    return getOperator(SpecialOperators.RANGE);
  }

  @Override
  public OperatorTableI shallowCopy() {
    // The new table gets the map from threadSafeMapCopy and is built through the map constructor,
    // so the default operator setup does not run again.
    Map<OperatorKey,Operator> map = threadSafeMapCopy();
    return new OperatorTable2(map);
  }
}
