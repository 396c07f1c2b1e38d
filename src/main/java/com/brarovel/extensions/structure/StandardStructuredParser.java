/*
 * Builds a structured parser with C-like statements on top of the base tokenizer's comments,
 * strings, numbers, brackets, function calls, lists and array access. One StatementRule holds the
 * statement rules, and the block, if and loop rules refer back to it, so statements nest to any
 * depth. The top-level SequenceRule passed to setStructuredRules reads statements until input
 * ends.
 */
package com.brarovel.extensions.structure;

import com.brarovel.jep.configurableparser.tokens.SymbolToken;

public class StandardStructuredParser extends StructuredParser
{
    private static final long serialVersionUID = 340;

    public StandardStructuredParser() {
        // build on basic definitions
        addSlashComments();
        addDoubleQuoteStrings();
        addWhiteSpace();
        addExponentNumbers();
        // The keywords are registered as symbols so that getSymbolToken can look them up below for
        // the grammar rules.
        addSymbols("(",")", "[", "]", "{", "}", ",", ";", "for", "while", "break", "continue", "if", "else");
        setImplicitMultiplicationSymbols("(", "[");


        // add operator token matcher
        addOperatorTokenMatcher();

        addIdentifiers();

        addWhiteSpaceCommentFilter();

        addBracketMatcher("(", ")");
        addFunctionMatcher("(", ")", ",");
        addListMatcher("[", "]", ",");
        addArrayAccessMatcher("[","]");

        SymbolToken ropen = getSymbolToken("(");
        SymbolToken rclose = getSymbolToken(")");
        SymbolToken copen = getSymbolToken("{");
        SymbolToken cclose = getSymbolToken("}");
        SymbolToken forTok = getSymbolToken("for");
        SymbolToken whileTok = getSymbolToken("while");
        SymbolToken breakTok = getSymbolToken("break");
        SymbolToken continueTok = getSymbolToken("continue");
        SymbolToken ifTok = getSymbolToken("if");
        SymbolToken elseTok = getSymbolToken("else");
        SymbolToken semi = getSymbolToken(";");
        ExpressionRule expr = new ExpressionRule();
        PossiblyTerminatedExpressionRule pexpr = new PossiblyTerminatedExpressionRule(expr, semi);
        StatementRule statement = new StatementRule();
        SequenceRule seq = new SequenceRule(statement);

        BlockRule blockRule = new BlockRule(copen, seq, cclose);
        // StatementRule tries rules in the order they are added. Each keyword rule returns null
        // unless its own symbol comes first, so pexpr is added last to catch every other
        // statement.
        statement.addRule(blockRule);

        JavaIfRule ifRule = new JavaIfRule(ifTok, ropen, expr, rclose, statement, elseTok);
        statement.addRule(ifRule);

        JavaWhileRule whileRule = new JavaWhileRule(whileTok, ropen, expr, rclose, statement);
        statement.addRule(whileRule);

        JavaForRule forRule = new JavaForRule(forTok, ropen, expr, semi, rclose, statement);
        statement.addRule(forRule);

        // Break and continue produce ControlNodes whose codes LoopNode and SequenceNode test for
        // to leave a loop or a body.
        ControlRule breakRule = new ControlRule(breakTok, semi, LoopNode.ControlValues.BREAK);
        statement.addRule(breakRule);

        ControlRule contRule = new ControlRule(continueTok, semi, LoopNode.ControlValues.CONTINUE);
        statement.addRule(contRule);

        statement.addRule(pexpr);

        setStructuredRules(seq);
    }   
}
