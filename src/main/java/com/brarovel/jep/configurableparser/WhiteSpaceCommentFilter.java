/*
 * Filters a token stream lazily, passing on only tokens that are neither white space nor comments,
 * for the grammar parser to read.
 */
package com.brarovel.jep.configurableparser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Removes white space and comment tokens.
 */
public class WhiteSpaceCommentFilter implements TokenFilter {
	private static final long serialVersionUID = 330L;

	public WhiteSpaceCommentFilter() {
	}

	@Override
	public Iterator<Token> filter(final Iterator<Token> input) {
		return new Iterator<Token>() {
			/** The next token to return, null when there is none. */
			Token next = advance();

			// Skips discarded tokens and returns the next kept one, or null once input runs out;
			// it is first called when the iterator is built, so input is read one token ahead.
			private Token advance() {
				while (input.hasNext()) {
					Token t = input.next();
					if (!t.isWhiteSpace() && !t.isComment())
						return t;
				}
				return null;
			}

			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public Token next() {
				if (next == null)
					throw new NoSuchElementException();
				Token t = next;
				next = advance();
				return t;
			}
		};
	}

	@Override
	public void init(Jep jep) {
	}
}
