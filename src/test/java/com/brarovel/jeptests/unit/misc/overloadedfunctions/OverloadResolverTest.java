/*
 * Parses list and atan expressions whose operator or function is overloaded, and checks that they
 * evaluate correctly both before and after an OverloadResolver visit rewrites each node to the
 * alternative picked by a predicate on the node's children. A typical case parses through the
 * shared Jep, asserts that the node holds the overloaded operator or pfmc, calls or.visit, then
 * asserts that the same node now holds the chosen alternative. The outer setUp builds a fresh Jep,
 * operator table and resolver before every test, nested ones included, so each nested setUp layers
 * its own changes on top. Any change to the table or to the functions is followed by
 * reinitializeComponents before parsing.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.ArcTangent;
import com.brarovel.jep.functions.ArcTangent2;
import com.brarovel.jep.functions.Identity;
import com.brarovel.jep.functions.List;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.MacroFunction;
import com.brarovel.jep.misc.functions.Range;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedOperator;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.LightWeightImportationVisitor;
import com.brarovel.jep.walkers.SubstitutionVisitor;
import com.brarovel.jep.walkers.TestingVisitor;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** JUnit test for OverloadResolver
 * Contains tests for overloaded operators and for pfmc overloading of general functions.
 * Nested tests group the tests for an OverloadedOperator created by extendOperator,
 * a manually created OverloadedOperator and an operator with an overloaded pfmc.
 */
public class OverloadResolverTest {

  /**
   * Rebuilt by setUp before each test, so table edits made by one test never reach another; the
   * nested classes read these same outer fields.
   */
  Jep jep;
  /**
   * The table cast to OperatorTable2, so tests can append, add, remove and replace operators and
   * look up special ones such as LIST and the assignment operator.
   */
  OperatorTable2 ot;
  NodeFactory nf;

  /**
   * Used on the same node that was just parsed; the asserts after each visit read that node, so
   * the resolver is expected to rewrite nodes in place rather than return a copy.
   */
  private OverloadResolver or;

  /**
   * Passes an operator node only when the node's pfmc is the very object held by its operator;
   * other kinds of node always pass, so it shows whether a copied or rewritten tree kept node and
   * operator in step.
   */
  private TestingVisitor opPfmcMatchesNodePfmc;

  /**
   * Assigned inside the outer tests that use it; each nested class declares its own idFun, which
   * hides this one.
   */
  private UnaryFunction idFun;

  /**
   * Runs before the outer tests and before every nested test, ahead of the nested class's own
   * setUp.
   */
  @BeforeEach
  public void setUp() throws Exception {
    // The configurable parser reads its operators from the table, which is why the tests that add
    // ".." must reinitialize the components before parsing.
    jep = new Jep(new StandardConfigurableParser());
    // The cast throws ClassCastException unless this Jep's table is an OperatorTable2.
    ot = (OperatorTable2) jep.getOperatorTable();
    nf = jep.getNodeFactory();

    or = new OverloadResolver();

    // A constant or variable node returns true here, so only operator nodes can make the visitor
    // fail.
    opPfmcMatchesNodePfmc = new TestingVisitor( node -> {
      if( node instanceof ASTOpNode ) {
        return node.getOperator().getPFMC() == node.getPFMC();
      }
      return true;
    });
  }
  
  /**
   * Builds the overloaded list operator by hand: a range operator, a sequence operator with
   * Identity, and an OverloadedOperator bound to the LIST key that chooses between them.
   */
  @Test
  public void test_OverloadedOperator() throws JepException {
    //  add range operator x .. y
    Operator rangeOp = new Operator("..", new Range(), Operator.BINARY);
    // The range operator has to be in the table before reinitializeComponents, so that "1..3"
    // inside brackets parses as a single binary child, which is what the predicate below looks
    // for.
    ot.appendOperator(rangeOp, ot.getAssign());
  
    // The flags and precedence are captured before NOT_IN_PARSER is set, so overOp is built
    // without that flag and stays visible to the parser.
    Operator listOp = ot.getList();
    int flags = listOp.getFlags();
    int precedence = listOp.getPrecedence();

    // create new sequence operator
    idFun = new Identity();
    // Setting NOT_IN_PARSER on listOp keeps the parser from picking the plain list, so "[...]"
    // always parses to the overloaded operator.
    listOp.setFlag(Operator.NOT_IN_PARSER, true);
    // Identity returns its one argument, so [1..3] resolved to seqOp yields the range's own
    // result, which the asserts expect to print as [1.0, 2.0, 3.0] instead of a list wrapped in a
    // list.
    Operator seqOp = new Operator("seq", idFun , flags|Operator.NOT_IN_PARSER, precedence);
    // seqOp goes into the table so that a node rewritten to it still carries an operator the table
    // knows.
    ot.addOperator(seqOp, listOp);

    // create overloaded operator
    OverloadedOperator overOp = new OverloadedOperator("listoverride", listOp.getSymbol(),
                seqOp, 
                listOp, 
                n -> (n.jjtGetChild(0).getOperator()) == rangeOp , 
                flags, precedence);

    // replace the special LIST operator or we can't parse it 
    ot.replaceOperator(OperatorTable2.SpecialOperators.LIST, overOp);
    // keep the list operator in the table
    ot.addOperator(listOp, overOp);

    // reinitialise the parser as we've updated the table
    jep.reinitializeComponents();
  
  
    // parse [1..3]
    Node rnode = jep.parse("[1..3]");
    // overload operator should be used
    Assertions.assertSame(overOp, rnode.getOperator());
    // Before resolution, overOp evaluates both forms itself: its predicate checks whether child
    // 0's operator is rangeOp, so [1..3] goes to seqOp's Identity.
    Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rnode).toString());
    // Child 0 is the ".." node, so the predicate is true and the first alternative, seqOp,
    // replaces overOp on this node.
    or.visit(rnode);
    Assertions.assertSame(seqOp, rnode.getOperator());
    // The result is unchanged after resolution, which shows overOp and seqOp agree on this input.
    Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rnode).toString());

    // Here child 0 is the constant 1, not a range node, so the predicate is false.
    Node rnode2 = jep.parse("[1,3]");
    Assertions.assertSame(overOp, rnode2.getOperator());
    Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(rnode2).toString());
    or.visit(rnode2);
    // A false predicate selects the second alternative, the original listOp.
    Assertions.assertSame(listOp, rnode2.getOperator());
    Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(rnode2).toString());
  }

 
  /**
   * Keeps listOp as the operator and overloads only its pfmc; resolution then swaps the node's
   * pfmc while its operator stays listOp.
   */
  @Test
  public void test_Operator_with_overloaded_pfmc() throws JepException {
    // create range operator x .. y
    Operator rangeOp = new Operator("..", new Range(), Operator.BINARY);

    Operator listOp = ot.getList();
    // The original list function is captured before it is replaced, so it can serve as the
    // false-branch alternative and be compared by identity later.
    PostfixMathCommandI listPfmc = listOp.getPFMC();

    // create overload function
    idFun = new Identity();
    // Argument order fixes the branches: idFun is used when the predicate is true, listPfmc when
    // it is false.
    OverloadedFunctionByStructure overloadedPfmc = 
        new OverloadedFunctionByStructure(
                idFun, 
                listPfmc, 
                n -> (n.jjtGetChild(0).getOperator() == rangeOp));
    // Nodes parsed after this line take overloadedPfmc from listOp, as the assertSame below
    // expects.
    listOp.setPFMC(overloadedPfmc);
    // add range operator
    ot.appendOperator(rangeOp, ot.getAssign());
  
    // reinitialise the parser as we've updated the table
    jep.reinitializeComponents();
  
  
    // parse [1..3]
    Node rnode = jep.parse("[1..3]");

    // Before resolution the node's pfmc is the overloaded one and its operator is the list
    // operator.
    Assertions.assertSame(overloadedPfmc, rnode.getPFMC());
    Assertions.assertSame(listOp, rnode.getOperator());
    or.visit(rnode);
    // [1..3] has a range node as child 0, so the node's pfmc becomes idFun while its operator is
    // left alone.
    Assertions.assertSame(idFun, rnode.getPFMC());
    Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rnode).toString());

    // The constant first child makes the predicate false, so after the visit the node gets
    // listPfmc back.
    Node rnode2 = jep.parse("[1,3]");
    Assertions.assertSame(overloadedPfmc, rnode2.getPFMC());
    Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(rnode2).toString());
    or.visit(rnode2);
    Assertions.assertSame(listPfmc, rnode2.getPFMC());
    Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(rnode2).toString());

  }  
  

  /**
   * AlternateFunctions is given no predicate; the asserts expect atan(1) to resolve to atan1 and
   * two-argument calls to resolve to atan2.
   */
  @Test
  public void testAlternateFunctions() throws JepException {
    ArcTangent atan1 = new ArcTangent();
    ArcTangent2 atan2 = new ArcTangent2();

    AlternateFunctions af = new AlternateFunctions(atan1, atan2);
    // The new atan replaces the standard one under the same name, and the parser only sees it
    // after reinitializeComponents.
    jep.addFunction("atan", af);
    jep.reinitializeComponents();
    
    Node rn1 = jep.parse("atan(1)");
    Assertions.assertSame(af, rn1.getPFMC());
    or.visit(rn1);
    Assertions.assertSame(atan1, rn1.getPFMC());
    Object answer1 = jep.evaluate(rn1);
    // atan(1) is pi/4, about 0.7854, checked to within 1e-9.
    Assertions.assertEquals(Math.PI/4d, ((Double) answer1).doubleValue(), 1e-9);
    
    Node rn2 = jep.parse("atan(1,2)");
    Assertions.assertSame(af, rn2.getPFMC());
    or.visit(rn2);
    Assertions.assertSame(atan2, rn2.getPFMC());
    Object answer2 = jep.evaluate(rn2);
    // ArcTangent2 takes the first argument as y and the second as x, as Math.atan2 does:
    // atan2(1,2) = atan(0.5), about 0.4636.
    Assertions.assertEquals(Math.atan2(1d, 2d), ((Double) answer2).doubleValue(), 1e-9);

    // Both arguments here are operator nodes rather than constants, yet atan2 is still chosen;
    // atan2(sqrt(3)/2, 1/2) = atan(sqrt(3)) = pi/3.
    Node rn3 = jep.parse("atan(sqrt(3)/2,1/2)");
    Assertions.assertSame(af, rn3.getPFMC());
    or.visit(rn3);
    Assertions.assertSame(atan2, rn3.getPFMC());
    Object answer3 = jep.evaluate(rn3);
    Assertions.assertEquals(Math.PI/3d, ((Double) answer3).doubleValue(), 1e-9);
  }

  /**
   * Same three cases as above, but the choice is made by an explicit predicate on the number of
   * children.
   */
  @Test
  public void testOverloadedFunctionByStructure() throws JepException {
    ArcTangent atan1 = new ArcTangent();
    ArcTangent2 atan2 = new ArcTangent2();

    // One child makes the predicate true and selects atan1; any other count selects atan2.
    OverloadedFunctionByStructure mf = new OverloadedFunctionByStructure(atan1, atan2, n -> n.jjtGetNumChildren() == 1);
    jep.addFunction("atan", mf);
    jep.reinitializeComponents();
    
    Node rn1 = jep.parse("atan(1)");
    Assertions.assertSame(mf, rn1.getPFMC());
    or.visit(rn1);
    Assertions.assertSame(atan1, rn1.getPFMC());
    Object answer1 = jep.evaluate(rn1);
    Assertions.assertEquals(Math.PI/4d, ((Double) answer1).doubleValue(), 1e-9);
    
    Node rn2 = jep.parse("atan(1,2)");
    Assertions.assertSame(mf, rn2.getPFMC());
    or.visit(rn2);
    Assertions.assertSame(atan2, rn2.getPFMC());
    Object answer2 = jep.evaluate(rn2);
    Assertions.assertEquals(Math.atan2(1d, 2d), ((Double) answer2).doubleValue(), 1e-9);

    // Two children, each a division node, give a count of 2, so the predicate is false and atan2
    // is used.
    Node rn3 = jep.parse("atan(sqrt(3)/2,1/2)");
    Assertions.assertSame(mf, rn3.getPFMC());
    or.visit(rn3);
    Assertions.assertSame(atan2, rn3.getPFMC());
    Object answer3 = jep.evaluate(rn3);
    Assertions.assertEquals(Math.PI/3d, ((Double) answer3).doubleValue(), 1e-9);
  }
  
  /**
   * Passes null as the false-branch function, to show what resolution and evaluation do when that
   * branch is chosen.
   */
  @Test
  public void test_with_null_functions() throws Exception {
    ArcTangent atan1 = new ArcTangent();

    // The predicate is true only when the first argument is a literal constant node.
    OverloadedFunctionByStructure mf = new OverloadedFunctionByStructure(atan1, null, n -> n.jjtGetChild(0) instanceof ASTConstant);
    jep.addFunction("atan", mf);
    jep.reinitializeComponents();
    
    Node rn1 = jep.parse("atan(1)");
    Assertions.assertSame(mf, rn1.getPFMC());
    or.visit(rn1);
    Assertions.assertSame(atan1, rn1.getPFMC());
    Object answer1 = jep.evaluate(rn1);
    Assertions.assertEquals(Math.PI/4d, ((Double) answer1).doubleValue(), 1e-9);
    
    // The variable must be declared before parsing, so that atan(x) parses with x as a variable
    // node rather than a constant.
    jep.addVariable("x", 5d);
    Node rn2 = jep.parse("atan(x)");
    Assertions.assertSame(mf, rn2.getPFMC());
    or.visit(rn2);
    // x is not an ASTConstant, so the false branch is taken and the resolver writes its null
    // function onto the node.
    Assertions.assertNull( rn2.getPFMC());
    // A node whose pfmc is null cannot be evaluated; the assert expects EvaluationException.
    Assertions.assertThrows(EvaluationException.class, () -> {
      jep.evaluate(rn2);
    });
    
    
  }

  
  /**
   * Runs the same checks as the manual setup, but with the three operators produced by
   * extendOperator.
   */
  @Nested
  /** Test that the extendOperator method works */
  public class ExtendOperatorTest {
    OverloadedOperator overOp;
    Operator listOp;
    Operator sequenceOp;
    private UnaryFunction idFun;

    @BeforeEach
    public void setUp() throws Exception {
      // The print symbol and alt symbol are set on the list operator before it is extended, so the
      // tests below can see them carried onto the new operators.
      ot.getList().setPrintSymbol("foo");
      ot.getList().addAltSymbol("!!!");
      // add range operator x .. y
      Operator rangeOp = new Operator("..", new Range(), Operator.BINARY);
      // Added before extendOperator and reinitializeComponents, so "[1..3]" parses with a range
      // child.
      ot.appendOperator(rangeOp, ot.getAssign());
    
      idFun = new Identity();
      
      // Extends the LIST operator: idFun is used when child 0 is the range operator. Each
      // anonymous OperatorKey is a distinct new object, passed as a key for the operators that
      // extendOperator creates.
      overOp = OverloadedOperator.extendOperator(jep, idFun, ot.getList(), n -> (n.jjtGetChild(0).getOperator()) == rangeOp,
          OperatorTable2.SpecialOperators.LIST, new EmptyOperatorTable.OperatorKey() {},
          new EmptyOperatorTable.OperatorKey() {});
      // op2 is the original list operator, taken when the predicate is false; op1 is the new
      // operator built on idFun, taken when it is true.
      listOp = overOp.getOp2();
      sequenceOp = overOp.getOp1();
      
      // Needed after extendOperator so the parser picks up the table in which LIST now maps to
      // overOp.
      jep.reinitializeComponents();
    
    }
    
    @Test
    public void name_of_operator_from_default_properties() {
      // The expected names come from the LIST key's name with the suffixes ":overloaded" and
      // ":alt".
      Assertions.assertEquals("LIST:overloaded", overOp.getName());
      Assertions.assertEquals("LIST", listOp.getName());
      Assertions.assertEquals("LIST:alt", sequenceOp.getName());
    }
    
    @Test
    public void all_three_operators_in_operator_table() {
   // in operator table
      Assertions.assertTrue( ot.getOperators().contains(listOp) );
      Assertions.assertTrue( ot.getOperators().contains(overOp) );
      Assertions.assertTrue( ot.getOperators().contains(sequenceOp) );
    }

    
    /**
     * After extendOperator, the LIST key resolves to the overloaded operator instead of the
     * original list operator.
     */
    @Test
    public void primary_key_in_operator_table_gives_overloaded_op() {
      // primary key in operatorTable
      Assertions.assertSame( ot.getList(), overOp);
    }
    
    /**
     * Extends unary minus through the table-only overload of extendOperator, with a predicate that
     * always holds and three fresh keys.
     */
    @Test
    public void for_parser_ops_only_overOp_has_NOT_IN_PARSER_flag_unset() {
      // check NOT_IN_PARSER flag. overOp has it unset
      OverloadedOperator eo = OverloadedOperator.extendOperator(ot, new Identity(), ot.getUMinus(), n -> true,
          new EmptyOperatorTable.OperatorKey() {}, new EmptyOperatorTable.OperatorKey() {},
          new EmptyOperatorTable.OperatorKey() {});
      
      // The overloaded operator is the only one the parser may produce, so its NOT_IN_PARSER bit
      // is 0.
      Assertions.assertEquals( eo.getFlags() & Operator.NOT_IN_PARSER, 0);
      // Both alternatives carry NOT_IN_PARSER, so the parser never emits them directly; they only
      // appear on nodes after resolution.
      Assertions.assertNotEquals( eo.getOp1().getFlags() & Operator.NOT_IN_PARSER, 0);
      Assertions.assertNotEquals( eo.getOp2().getFlags() & Operator.NOT_IN_PARSER, 0);
    }


    
    @Test
    public void all_three_operators_have_matching_flags() {
      // Operators share flags of original list
      Assertions.assertEquals(listOp.getFlags(), overOp.getFlags());
      Assertions.assertEquals(listOp.getFlags(), sequenceOp.getFlags());
    }

    
    @Test
    public void all_three_operators_have_matching_precedence() {
      // Operators share precedence of original list
      Assertions.assertEquals(listOp.getPrecedence(), overOp.getPrecedence());
      Assertions.assertEquals(listOp.getPrecedence(), sequenceOp.getPrecedence());
    }

    
    @Test
    public void all_three_operators_have_matching_printSymbols() {
      // Operators share printSymbol of original list
      Assertions.assertEquals(listOp.getPrintSymbol(), overOp.getPrintSymbol());
      Assertions.assertEquals(listOp.getPrintSymbol(), sequenceOp.getPrintSymbol());
    }

    
    /**
     * Special print rules are fetched per operator and compared by identity, so all three must
     * share one rule object.
     */
    @Test
    public void all_three_operators_have_matching_printRules() {
      // Operators share printRules of original list
      PrintVisitor.PrintRulesI specialDefault = jep.getPrintVisitor().getSpecialRule(listOp);
      PrintVisitor.PrintRulesI specialOver = jep.getPrintVisitor().getSpecialRule(overOp);
      PrintVisitor.PrintRulesI specialSequence = jep.getPrintVisitor().getSpecialRule(sequenceOp);
      Assertions.assertSame( specialDefault, specialOver );
      Assertions.assertSame( specialDefault, specialSequence );
    }
    
    @Test
    public void all_three_operators_have_matching_altSymbols() {
      // Operators share altSymbols of original list
      Assertions.assertEquals(listOp.getAltSymbols(), overOp.getAltSymbols());
      Assertions.assertEquals(listOp.getAltSymbols(), sequenceOp.getAltSymbols());
    }

    
    /**
     * The overloaded operator's pfmc is an OverloadedFunctionByStructure, the list operator keeps
     * the plain List function, and the sequence operator holds idFun itself.
     */
    @Test
    public void operators_have_correct_pfmcs() throws Exception {
      // check pfmcs
      Assertions.assertInstanceOf(OverloadedFunctionByStructure.class, overOp.getPFMC());
      Assertions.assertSame(List.class, listOp.getPFMC().getClass());
      Assertions.assertSame(idFun, sequenceOp.getPFMC());
    }

    
    /**
     * Without resolution, overOp delegates through its own pfmc and produces the right value for
     * each form.
     */
    @Test
    public void can_evaluate_the_overloaded_operator() throws Exception {
      // initially the overloaded operator is used
      Node n1 = jep.parse("[1..3]");
      Assertions.assertSame(overOp, n1.getOperator() );
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(n1).toString());

      Node n2 = jep.parse("[1,3]");
      Assertions.assertSame(overOp, n2.getOperator());
      Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(n2).toString());
      
      // Three elements with a constant first child take the list branch, giving [1.0, 2.0, 3.0] as
      // a plain list.
      Node n3 = jep.parse("[1,2,3]");
      Assertions.assertSame(overOp, n3.getOperator());
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(n3).toString());
    }

    
    /**
     * The resolver picks sequenceOp for the range form and listOp for the comma form.
     */
    @Test
    public void OverloadResolver_gives_correct_operator() throws Exception {
      // The overload resolver gives the correct result
      Node n1 = jep.parse("[1..3]");
      or.visit(n1);
      Assertions.assertSame( sequenceOp, n1.getOperator() );

      Node n2 = jep.parse("[1,3]");
      or.visit(n2);
      Assertions.assertSame( listOp, n2.getOperator() );
    }

    /**
     * Built from a string, the macro parses its own expression without a resolver, so its top node
     * keeps the overloaded function, yet it still evaluates: macro(3,5) expands to [3..5], giving
     * [3.0, 4.0, 5.0].
     */
    @Test
    public void MacroFunction_with_expression_with_OverloadedOperator_is_not_resolved() throws Exception {
      // a macro built from an expression keeps the overloaded function
      MacroFunction xyseq = new MacroFunction("macro", new String[] {"x", "y"}, "[x..y]");
      jep.addFunction("macro", xyseq);
      jep.reinitializeComponents();
      Node mn1 = xyseq.getTopNode();
      Assertions.assertInstanceOf( OverloadedFunctionByStructure.class, mn1.getPFMC());
      Node f1 = jep.parse("macro(3,5)");
      Assertions.assertEquals("[3.0, 4.0, 5.0]", jep.evaluate(f1).toString());
    }
    

    /**
     * Given an already resolved node, the macro keeps that node's operator and pfmc.
     */
    @Test
    public void MacroFunction_with_node_with_OverloadedOperator_is_resolved() throws Exception {
      // a macro built from a resolved node keeps the resolved operator
      Node n1 = jep.parse("[x..y]");
      or.visit(n1);
      Assertions.assertEquals(sequenceOp, n1.getOperator());
      MacroFunction xyseq = new MacroFunction("macro", new String[] {"x", "y"}, "[x..y]", n1);
      jep.addFunction("macro", xyseq);
      jep.reinitializeComponents();
      Node mn1 = xyseq.getTopNode();
      Assertions.assertEquals( sequenceOp, mn1.getOperator() );
      Assertions.assertEquals( idFun, mn1.getPFMC());
      Node f1 = jep.parse("macro(3,5)");
      Assertions.assertEquals("[3.0, 4.0, 5.0]", jep.evaluate(f1).toString());
    }
    
    
    /**
     * After resolution, the node's pfmc is identical to the pfmc of the operator it was resolved
     * to.
     */
    @Test
    public void OverloadResolver_gives_correct_PFMC() throws Exception {
      // The node has the correct pfmc
      Node n1 = jep.parse("[1..3]");
      or.visit(n1);
      Assertions.assertSame( sequenceOp.getPFMC(), n1.getPFMC() );

      Node n2 = jep.parse("[1,3]");
      or.visit(n2);
      Assertions.assertSame( listOp.getPFMC(), n2.getPFMC() );
    }

    
    @Test
    public void can_evaluate_resolved_formula() throws Exception {
      // can evaluate resolved formula
      Node n1 = jep.parse("[1..3]");
      or.visit(n1);
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(n1).toString());

      Node n2 = jep.parse("[1,3]");
      or.visit(n2);
      Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(n2).toString());
    }

    
    /**
     * The unresolved form prints with the list's brackets and the range's "..", since overOp
     * shares the list's special print rule.
     */
    @Test
    public void printing_of_unresolved_formula() throws Exception {
      // print formula The print rules have to be updated to handle the operators
      Node n1 = jep.parse("[1..3]");
      Assertions.assertEquals("[1.0..3.0]", jep.toString(n1));

      Node n2 = jep.parse("[1,3]");
      Assertions.assertEquals("[1.0,3.0]", jep.toString(n2));
    }
    
    
    /**
     * The output matches the unresolved form because sequenceOp and listOp use the same print
     * rule.
     */
    @Test
    public void printing_of_resolved_formula() throws Exception {
      // print formula The print rules have to be updated to handle the operators
      Node n1 = jep.parse("[1..3]");
      or.visit(n1);
      Assertions.assertEquals("[1.0..3.0]", jep.toString(n1));

      Node n2 = jep.parse("[1,3]");
      or.visit(n2);
      Assertions.assertEquals("[1.0,3.0]", jep.toString(n2));
    }

    /**
     * Copies trees with LightWeightImportationVisitor before and after resolution, to check that
     * the copy carries whichever operator and pfmc the source node held.
     */
    @Test
    public void lightweightImportationVisitor_gives_identical_operators_and_pfmcs() throws Exception {
      LightWeightImportationVisitor lwi = new LightWeightImportationVisitor(jep);
      
      // light weight importation visitor
      Node n1 = jep.parse("[1..3]");
      // An unresolved source yields a copy that still holds overOp.
      Node ln1 = lwi.importEqn(n1);
      Assertions.assertSame(overOp, ln1.getOperator());
      
      or.visit(n1);
      Node ln2 = lwi.importEqn(n1);
      Assertions.assertSame(sequenceOp, ln2.getOperator());
      Assertions.assertSame(idFun, ln2.getPFMC());
      // The copied node's pfmc matches its operator's pfmc, so the copy stays in step after
      // resolution.
      Assertions.assertTrue( opPfmcMatchesNodePfmc.test(ln2) );
      
      Node n2 = jep.parse("[1,3]");
      Node rn2 = lwi.importEqn(n2);
      Assertions.assertSame(overOp, rn2.getOperator());
      
      or.visit(n2);
      // Printing the resolved list node gives the same text as before resolution.
      Assertions.assertEquals("[1.0,3.0]", jep.toString(n2));
      
      Node rn1 = lwi.importEqn(n2);
      Assertions.assertSame(listOp, rn1.getOperator());
      Assertions.assertSame(listOp.getPFMC(), rn1.getPFMC());
      Assertions.assertTrue( opPfmcMatchesNodePfmc.test(rn1) );
    }

    /**
     * Substitutes x=1.0 and y=3.0 into resolved trees and checks that the operator and pfmc set by
     * the resolver survive.
     */
    @Test
    public void substitutionVisitor_preserves_PFMC() throws Exception {
      SubstitutionVisitor sv = new SubstitutionVisitor(jep);
      Node n1 = jep.parse("[x..y]");
      or.visit(n1);
      // The names and values arrays are matched by position.
      Node sn1 = sv.substitute(n1, new String[] {"x", "y"}, new Double[] {1.0, 3.0});
      Assertions.assertSame(sequenceOp, sn1.getOperator());
      Assertions.assertSame(idFun, sn1.getPFMC());
      Assertions.assertTrue( opPfmcMatchesNodePfmc.test(sn1) );
      
      Node n2 = jep.parse("[1,3]");
      or.visit(n2);
      // [1,3] has no x or y, so substitution has nothing to replace, but the resolved listOp and
      // its pfmc must still be there.
      Node sn2 = sv.substitute(n2, new String[] {"x", "y"}, new Double[] {1.0, 3.0});
      Assertions.assertSame(listOp, sn2.getOperator());
      Assertions.assertSame(listOp.getPFMC(), sn2.getPFMC());
      Assertions.assertTrue( opPfmcMatchesNodePfmc.test(sn2) );
    }
  }


  /**
   * Sets up by hand the same three operators that extendOperator builds, and runs the same
   * assertions on them.
   */
  @Nested
  /** Test that the manually created OverloadedOperator test which must be equivalent
   * to the one produced by extendOperator
   */
  public class ManualOverloadedOperatorTest {
    OverloadedOperator overOp;
    Operator listOp;
    Operator sequenceOp;
    private UnaryFunction idFun;

    @BeforeEach
    public void setUp() throws Exception {
      // add range operator x .. y
      Operator rangeOp = new Operator("..", new Range(), Operator.BINARY);
      ot.appendOperator(rangeOp, ot.getAssign());
    
      listOp = ot.getList();
      int flags = listOp.getFlags();
      
      // hide listOp from the parser, sequenceOp gets the list flags plus NOT_IN_PARSER
      listOp.setFlag(Operator.NOT_IN_PARSER, true);
      // sequenceOp gets the list's flags plus NOT_IN_PARSER, so only overOp is visible to the
      // parser.
      int copyFlags = flags | Operator.NOT_IN_PARSER;
      
      // create new sequence operator
      idFun = new Identity();
      // The name "LIST:alt" and the shared symbol are chosen to match the names extendOperator
      // produces.
      sequenceOp = new Operator("LIST:alt", listOp.getSymbol() , idFun , copyFlags );

      // overOp is built with the flags captured before NOT_IN_PARSER was set, so the parser can
      // produce it. sequenceOp is the true branch and listOp the false branch.
      overOp = new OverloadedOperator("LIST:overloaded", listOp.getSymbol(),
          sequenceOp, 
          listOp, 
          n -> (n.jjtGetChild(0).getOperator()) == rangeOp , 
          flags, 
          listOp.getPrecedence());
      
      // listOp is removed before LIST is bound to overOp and then added back, so the LIST key
      // points at overOp while listOp stays in the table.
      ot.removeOperator(listOp);
      
      // replace the special LIST operator or we can't parse it 
      ot.addOperator(OperatorTable2.SpecialOperators.LIST, overOp);
      // keep the list and sequence operators in the table
      ot.addOperator(listOp, overOp);
      // sequenceOp is added as well, so a resolved node's operator is one the table holds.
      ot.addOperator(sequenceOp, overOp);

      // The parser holds onto the same operator table
      // once modified default values are set
      jep.reinitializeComponents();
  
      // copy the special print rule of listOp
      // applies automatically to those created by extendOperator
      PrintVisitor.PrintRulesI specialRule = jep.getPrintVisitor().getSpecialRule( listOp );
      // If listOp has no special print rule, nothing is copied and all three operators fall back
      // to the default printing.
      if (specialRule != null) {
        jep.getPrintVisitor().addSpecialRule(overOp, specialRule);
        jep.getPrintVisitor().addSpecialRule(sequenceOp, specialRule);
      }

      // update printSymbol - this is a special rule for overloaded operator
      // applies automatically to those created by extendOperator
      String lsymb = listOp.getPrintSymbol();
      // A null print symbol is not copied, which leaves each operator with the print symbol it was
      // constructed with.
      if (lsymb != null) {
        overOp.setPrintSymbol(lsymb);
        sequenceOp.setPrintSymbol(lsymb);
      }
      
      // copy the alt symbols of listOp
      java.util.List<String> altSymb = listOp.getAltSymbols();
      // Every alt symbol of the list operator is added to both new operators, so symbol lookups
      // find all three; a null list copies nothing.
      if( altSymb != null) {
        for(String s: altSymb) {
          overOp.addAltSymbol(s);
          sequenceOp.addAltSymbol(s);
        }
      }
    
    }
    
    @Test
    public void name_of_operator_from_default_properties() {
      Assertions.assertEquals(overOp.getName(), "LIST:overloaded");
      Assertions.assertEquals(listOp.getName(), "LIST");
      Assertions.assertEquals(sequenceOp.getName(), "LIST:alt");
    }

    @Test 
    public void all_three_operators_in_operator_table() {
   // in operator table
      Assertions.assertTrue( ot.getOperators().contains(listOp) );
      Assertions.assertTrue( ot.getOperators().contains(overOp) );
      Assertions.assertTrue( ot.getOperators().contains(sequenceOp) );
    }

    
    @Test 
    public void primary_key_in_operator_table_gives_overloaded_op() {
      // primary key in operatorTable
      Assertions.assertSame( ot.getList(), overOp);
    }

    
    @Test 
    public void for_parser_ops_only_overOp_has_NOT_IN_PARSER_flag_unset() {
      // check NOT_IN_PARSER flag. overOp has it unset
      OverloadedOperator eo = OverloadedOperator.extendOperator(ot, new Identity(), ot.getUMinus(), n -> true,
          new EmptyOperatorTable.OperatorKey() {}, new EmptyOperatorTable.OperatorKey() {},
          new EmptyOperatorTable.OperatorKey() {});

      Assertions.assertEquals( eo.getFlags() & Operator.NOT_IN_PARSER, 0);
      Assertions.assertNotEquals( eo.getOp1().getFlags() & Operator.NOT_IN_PARSER, 0);
      Assertions.assertNotEquals( eo.getOp2().getFlags() & Operator.NOT_IN_PARSER, 0);
    }

    
    @Test 
    public void all_three_operators_have_matching_flags() {
      // Operators share flags of original list
      Assertions.assertEquals(listOp.getFlags(), overOp.getFlags());
      Assertions.assertEquals(listOp.getFlags(), sequenceOp.getFlags());
    }
    
    @Test 
    public void all_three_operators_have_matching_precedence() {
      // Operators share precedence of original list
      Assertions.assertEquals(listOp.getPrecedence(), overOp.getPrecedence());
      Assertions.assertEquals(listOp.getPrecedence(), sequenceOp.getPrecedence());
    }

    @Test 
    public void all_three_operators_have_matching_printSymbols() {
      // Operators share printSymbol of original list
      Assertions.assertEquals(listOp.getPrintSymbol(), overOp.getPrintSymbol());
      Assertions.assertEquals(listOp.getPrintSymbol(), sequenceOp.getPrintSymbol());
    }

    @Test 
    public void all_three_operators_have_matching_printRules() {
      // Operators share printRules of original list
      PrintVisitor.PrintRulesI specialDefault = jep.getPrintVisitor().getSpecialRule(listOp);
      PrintVisitor.PrintRulesI specialOver = jep.getPrintVisitor().getSpecialRule(overOp);
      PrintVisitor.PrintRulesI specialSequence = jep.getPrintVisitor().getSpecialRule(sequenceOp);
      Assertions.assertSame( specialDefault, specialOver );
      Assertions.assertSame( specialDefault, specialSequence );
    }

    @Test 
    public void all_three_operators_have_matching_altSymbols() {
      // Operators share altSymbols of original list
      Assertions.assertEquals(listOp.getAltSymbols(), overOp.getAltSymbols());
      Assertions.assertEquals(listOp.getAltSymbols(), sequenceOp.getAltSymbols());
    }

    
    @Test 
    public void operators_have_correct_pfmcs() throws Exception {
      // check pfmcs
      Assertions.assertInstanceOf(OverloadedFunctionByStructure.class, overOp.getPFMC());
      Assertions.assertSame(List.class, listOp.getPFMC().getClass());
      Assertions.assertSame(idFun, sequenceOp.getPFMC());      
    }

    
    @Test 
    public void can_evaluate_the_overloaded_operator() throws Exception {
      // initially the overloaded operator is used
      Node rnode = jep.parse("[1..3]");
      // overload operator should be used
      Assertions.assertSame(  overOp, rnode.getOperator() );
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rnode).toString());
  
      Node rnode2 = jep.parse("[1,3]");
      Assertions.assertSame(  overOp, rnode2.getOperator() );
      Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(rnode2).toString());
  
      Node rnode3 = jep.parse("[1,2,3]");
      Assertions.assertSame(  overOp, rnode3.getOperator() );
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rnode3).toString());
    }

    
    /**
     * A local resolver hides the outer field; a new instance gives the same result, so no state is
     * carried between visits.
     */
    @Test 
    public void OverloadResolver_gives_correct_operator() throws Exception {
      // The overload resolver gives the correct result
      OverloadResolver or = new OverloadResolver();
      
      Node rn1 = jep.parse("[1..3]");
      or.visit(rn1);
      Assertions.assertSame( sequenceOp, rn1.getOperator() );
  
      Node rn2 = jep.parse("[1,3]");
      or.visit(rn2);
      Assertions.assertSame( listOp, rn2.getOperator() );
    }

    
    @Test 
    public void OverloadResolver_gives_correct_PFMC() throws Exception {
      // The node has the correct pfmc
      OverloadResolver or = new OverloadResolver();
      Node rn1 = jep.parse("[1..3]");
      or.visit(rn1);
      Assertions.assertSame( sequenceOp.getPFMC(), rn1.getPFMC() );
  
      Node rn2 = jep.parse("[1,3]");
      or.visit(rn2);
      Assertions.assertSame( listOp.getPFMC(), rn2.getPFMC() );
    }

    
    @Test 
    public void can_evaluate_resolved_formula() throws Exception {
      // can evaluate resolved formula
      OverloadResolver or = new OverloadResolver();
      Node rn1 = jep.parse("[1..3]");
      or.visit(rn1);
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rn1).toString());
  
      Node rn2 = jep.parse("[1,3]");
      or.visit(rn2);
      Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(rn2).toString());  
    }

    
    @Test 
    public void printing_of_unresolved_formula() throws Exception {
      // print formula The print rules have to be updated to handle the operators
      Node rn1 = jep.parse("[1..3]");
      Assertions.assertEquals("[1.0..3.0]", jep.toString(rn1));
  
      Node rn2 = jep.parse("[1,3]");
      Assertions.assertEquals("[1.0,3.0]", jep.toString(rn2));  
    }

    
    @Test 
    public void printing_of_resolved_formula() throws Exception {
      // print formula The print rules have to be updated to handle the operators
      OverloadResolver or = new OverloadResolver();
  
      Node rn1 = jep.parse("[1..3]");
      or.visit(rn1);
      Assertions.assertEquals("[1.0..3.0]", jep.toString(rn1));
  
      Node rn2 = jep.parse("[1,3]");
      or.visit(rn2);
      Assertions.assertEquals("[1.0,3.0]", jep.toString(rn2));  
  
    }

    
    /**
     * Same importation checks as with extendOperator, on the hand-built operators.
     */
    @Test 
    public void lightweightImportationVisitor_gives_identical_operators() throws Exception {
      OverloadResolver or = new OverloadResolver();
      
      // light weight importation visitor
      LightWeightImportationVisitor lwi = new LightWeightImportationVisitor(jep);
      Node rn1 = jep.parse("[1..3]");
      
      Node ln1 = lwi.importEqn(rn1);
      Assertions.assertSame(overOp, ln1.getOperator());
      
      or.visit(rn1);
      Node ln2 = lwi.importEqn(rn1);
      Assertions.assertSame(sequenceOp, ln2.getOperator());
      
      Node rn2 = jep.parse("[1,3]");
      Node rn2a = lwi.importEqn(rn2);
      Assertions.assertSame(overOp, rn2a.getOperator());
      
      or.visit(rn2);
      Assertions.assertEquals("[1.0,3.0]", jep.toString(rn2));
      
      Node rn2c = lwi.importEqn(rn2);
      Assertions.assertSame(listOp, rn2c.getOperator());
    }

  }
  
  /**
   * Leaves the LIST operator in place and swaps only its pfmc for an overloaded function, so
   * resolution changes a node's pfmc while its operator stays listOp.
   */
  @Nested
  /** Test operator with overloaded function */
  public class OperatorWithOverloadedFunctionTest {
    Operator listOp;
    private PostfixMathCommandI listFun;
    private OverloadedFunctionByStructure overFun;
    private UnaryFunction idFun;

    @BeforeEach
    public void setUp() throws Exception {
      // add range operator x .. y
      Operator rangeOp = new Operator("..", new Range(), Operator.BINARY);
      ot.appendOperator(rangeOp, ot.getAssign());
    
      // listOp is the table's own LIST operator, so setting its pfmc affects every list the parser
      // creates from now on.
      listOp = ot.getList();
      // create identity function
      idFun = new Identity();

      // create overload function
      listFun = listOp.getPFMC();
      // The original list function is kept as the false branch, and identity is checked against it
      // after resolution.
      overFun = new OverloadedFunctionByStructure(idFun, listFun, n -> (n.jjtGetChild(0).getOperator()) == rangeOp );
      listOp.setPFMC(overFun);

      // The parser holds onto the same operator table
      // once modified default values are set
      jep.reinitializeComponents();
    }
    
    
    /**
     * Each form evaluates through the overloaded function while every node still holds listOp.
     */
    @Test
    public void can_evaluate_the_overloaded_operator() throws Exception {
      // initially the overloaded function is used
      Node rnode = jep.parse("[1..3]");
      Assertions.assertSame(  listOp, rnode.getOperator() );
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rnode).toString());
  
      Node rnode2 = jep.parse("[1,3]");
      Assertions.assertSame(  listOp, rnode2.getOperator() );
      Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(rnode2).toString());
  
      Node rnode3 = jep.parse("[1,2,3]");
      Assertions.assertSame(  listOp, rnode3.getOperator() );
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rnode3).toString());
    }
  
    
    /**
     * After resolution the node's pfmc differs from its operator's pfmc: idFun for the range form,
     * listFun for the comma form.
     */
    @Test 
    public void OverloadResolver_gives_correct_PFMC() throws Exception {
      // The node has the correct pfmc
      OverloadResolver or = new OverloadResolver();
      Node rn1 = jep.parse("[1..3]");
      or.visit(rn1);
      Assertions.assertSame( idFun, rn1.getPFMC() );
  
      Node rn2 = jep.parse("[1,3]");
      or.visit(rn2);
      Assertions.assertSame( listFun, rn2.getPFMC() );
    }
  
    
    @Test 
    public void can_evaluate_resolved_formula() throws Exception {
      // can evaluate resolved formula
      OverloadResolver or = new OverloadResolver();
      Node rn1 = jep.parse("[1..3]");
      or.visit(rn1);
      Assertions.assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(rn1).toString());
  
      Node rn2 = jep.parse("[1,3]");
      or.visit(rn2);
      Assertions.assertEquals("[1.0, 3.0]", jep.evaluate(rn2).toString());  
    }
  
    
    @Test 
    public void printing_of_unresolved_formula() throws Exception {
      // print formula The print rules have to be updated to handle the operators
      Node rn1 = jep.parse("[1..3]");
      Assertions.assertEquals("[1.0..3.0]", jep.toString(rn1));
  
      Node rn2 = jep.parse("[1,3]");
      Assertions.assertEquals("[1.0,3.0]", jep.toString(rn2));  
    }
  
    
    @Test 
    public void printing_of_resolved_formula() throws Exception {
      // print formula The print rules have to be updated to handle the operators
      OverloadResolver or = new OverloadResolver();
  
      Node rn1 = jep.parse("[1..3]");
      or.visit(rn1);
      Assertions.assertEquals("[1.0..3.0]", jep.toString(rn1));
  
      Node rn2 = jep.parse("[1,3]");
      or.visit(rn2);
      Assertions.assertEquals("[1.0,3.0]", jep.toString(rn2));  
  
    }
  
    
    /**
     * Copies trees with LightWeightImportationVisitor and checks that each copy keeps the node's
     * pfmc instead of taking it from the operator.
     */
    @Test 
    public void lightweightImportationVisitor_gives_overloaded_PFMC() throws Exception {
      OverloadResolver or = new OverloadResolver();
      
      // light weight importation visitor
      TestingVisitor  checkPfmcValidity = new TestingVisitor( node -> {
        if( node instanceof ASTOpNode ) {
          return node.getOperator().getPFMC() == node.getPFMC();
        }
        return true;
      });
      
      LightWeightImportationVisitor lwi = new LightWeightImportationVisitor(jep);
      Node rn1 = jep.parse("[1..3]");
      Assertions.assertSame(overFun, rn1.getPFMC());
      
      Node ln1 = lwi.importEqn(rn1);
      // Before resolution, only the class of the copy's pfmc is compared, not its identity with
      // overFun.
      Assertions.assertSame( overFun.getClass(), ln1.getPFMC().getClass() );
      
      or.visit(rn1);
      Assertions.assertSame( idFun, rn1.getPFMC());
      
      Node ln2 = lwi.importEqn(rn1);
      Assertions.assertSame(idFun, ln2.getPFMC());
      // The copy holds idFun while listOp still holds overFun, so node and operator disagree and
      // the check returns false.
      Assertions.assertFalse( checkPfmcValidity.test(ln2) );
      
      
      Node rn2 = jep.parse("[1,3]");
      Node rn2a = lwi.importEqn(rn2);
      Assertions.assertSame(overFun.getClass(), rn2a.getPFMC().getClass());
      
      or.visit(rn2);
      Assertions.assertEquals("[1.0,3.0]", jep.toString(rn2));
      
      Node rn2c = lwi.importEqn(rn2);
      Assertions.assertSame(listFun, rn2c.getPFMC());
      // Likewise, the copy of the resolved comma form holds listFun, not the operator's overFun,
      // and fails the check.
      Assertions.assertFalse( checkPfmcValidity.test(rn2c) );
    }
    
    /**
     * A macro built from a resolved node ends up with the operator's overloaded function, unlike
     * the case where the overloaded operator itself is resolved.
     */
    @Test 
    public void MacroFunction_with_node_with_Operator_with_overloaded_function_is_not_resolved() throws Exception {
      OverloadResolver or = new OverloadResolver();
      Node rn1 = jep.parse("[x..y]");
      or.visit(rn1);
      Assertions.assertEquals(idFun, rn1.getPFMC());
      // MacroFunction with a node passed in
      MacroFunction xyseq = new MacroFunction("macro", new String[] {"x", "y"}, "[x..y]", rn1);
      jep.addFunction("macro", xyseq);
      jep.reinitializeComponents();
      
      Node mn1 = xyseq.getTopNode();
      
      Node f1 = jep.parse("macro(3,5)");
      // The overloaded function still picks the range branch for the substituted arguments, giving
      // [3.0, 4.0, 5.0].
      Assertions.assertEquals("[3.0, 4.0, 5.0]", jep.evaluate(f1).toString());
      
      // the macro's top node holds the overloaded function again
      Assertions.assertEquals(overFun, mn1.getPFMC());
    }
    
    
    /**
     * SubstitutionVisitor rebuilds operator nodes with the operator's pfmc, so resolution done
     * before substitution is lost; resolving after substitution is what keeps the chosen function.
     */
    @Test 
    public void substitutionVisitor_does_not_preserves_PFMC() throws Exception {
      SubstitutionVisitor sv = new SubstitutionVisitor(jep);
      Node n1 = jep.parse("[x..y]");
      // Uses the outer resolver field, which the outer setUp created fresh for this test.
      or.visit(n1);
      Node sn1 = sv.substitute(n1, new String[] {"x", "y"}, new Double[] {1.0, 3.0});
      Assertions.assertSame(listOp, sn1.getOperator());
      // Despite the earlier visit, the substituted node holds overFun again, matching listOp's
      // pfmc.
      Assertions.assertSame(overFun, sn1.getPFMC());
      Assertions.assertTrue( opPfmcMatchesNodePfmc.test(sn1) );
      
      Node n2 = jep.parse("[x,y]");
      or.visit(n2);
      Node sn2 = sv.substitute(n2, new String[] {"x", "y"}, new Double[] {1.0, 3.0});
      Assertions.assertSame(listOp, sn2.getOperator());
      Assertions.assertSame(overFun, sn2.getPFMC());
      Assertions.assertTrue( opPfmcMatchesNodePfmc.test(sn2) );
      
      // resolving after substitution gives the list function
      Node n3 = jep.parse("[x,y]");
      // Substitution runs first and the resolver second, so the node's pfmc is listFun.
      Node sn3 = sv.substitute(n3, new String[] {"x", "y"}, new Double[] {1.0, 3.0});
      or.visit(sn3);
      Assertions.assertSame(listOp, sn3.getOperator());
      Assertions.assertSame(listFun, sn3.getPFMC());
      // After resolution the node's listFun no longer matches listOp's overFun, so the consistency
      // check fails as expected.
      Assertions.assertFalse( opPfmcMatchesNodePfmc.test(sn3) );
    }
  }


}
