package com.brarovel.jep.configurableparser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Filters the tokens of a statement between the tokenizer and the grammar parser.
 */
public interface TokenFilter extends Serializable {
	/**
	 * @param input the tokens
	 * @return an iterator over the filtered tokens
	 * @throws ParseException if filtering fails
	 */
	public Iterator<Token> filter(Iterator<Token> input) throws ParseException;

	/**
	 * @param jep the Jep instance
	 */
	public void init(Jep jep);
}
