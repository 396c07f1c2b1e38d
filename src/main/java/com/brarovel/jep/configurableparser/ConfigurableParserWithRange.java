package com.brarovel.jep.configurableparser;

import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;

/**
 * A configurable parser set up as {@link StandardConfigurableParser}, which also parses
 * ranges such as [1..5] with the RANGE operator of the operator table.
 */
public class ConfigurableParserWithRange extends ConfigurableParser {
	private static final long serialVersionUID = 330L;

	/**
	 * @param rangeSymbol the symbol between the ends of a range, such as ".."
	 */
	public ConfigurableParserWithRange(String rangeSymbol) {
		super();
		addHashComments();
		addSlashComments();
		addSingleQuoteStrings();
		addDoubleQuoteStrings();
		addWhiteSpace();
		// The number matcher does not read "1." when a second point follows, so [1..3] scans.
		addExponentNumbers();
		addSymbols("(", ")", "[", "]", ",", rangeSymbol);
		setImplicitMultiplicationSymbols("(", "[");
		addOperatorTokenMatcher();
		addIdentifiers();
		addSemiColonTerminator();
		addWhiteSpaceCommentFilter();
		addBracketMatcher("(", ")");
		addFunctionMatcher("(", ")", ",");
		addGrammarMatcher(new ListOrRangeGrammarMatcher(getSymbolToken("["), getSymbolToken("]"),
				getSymbolToken(","), getSymbolToken(rangeSymbol)));
		addArrayAccessMatcher("[", "]");
	}
}
