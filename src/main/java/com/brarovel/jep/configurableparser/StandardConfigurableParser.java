package com.brarovel.jep.configurableparser;

/**
 * A configurable parser set up for the standard syntax: # and // comments, /* *&#47; comments,
 * single and double quoted strings, numbers with exponents, the symbols ( ) [ ] and comma,
 * the operators of the operator table, identifiers, ; terminators, brackets, function calls,
 * lists and array access.
 */
public class StandardConfigurableParser extends ConfigurableParser {
	private static final long serialVersionUID = 330L;

	public StandardConfigurableParser() {
		super();
		// Comments come before the operators, so that // is not read as division.
		addHashComments();
		addSlashComments();
		addSingleQuoteStrings();
		addDoubleQuoteStrings();
		addWhiteSpace();
		addExponentNumbers();
		addSymbols("(", ")", "[", "]", ",");
		setImplicitMultiplicationSymbols("(", "[");
		addOperatorTokenMatcher();
		addIdentifiers();
		addSemiColonTerminator();
		addWhiteSpaceCommentFilter();
		addBracketMatcher("(", ")");
		addFunctionMatcher("(", ")", ",");
		addListMatcher("[", "]", ",");
		addArrayAccessMatcher("[", "]");
	}
}
