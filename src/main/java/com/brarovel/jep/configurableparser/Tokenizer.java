package com.brarovel.jep.configurableparser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.matchers.TokenMatcher;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits the input into tokens using the token matchers of a {@link ConfigurableParser}.
 * At each position the matchers are tried in list order and the first token found is taken.
 * Each call to {@link #scan()} returns the tokens of one statement: a terminator token ends it
 * and is not returned. Statements and multi-line comments may span several lines.
 */
public class Tokenizer {
	protected final ConfigurableParser cp;
	protected final BufferedReader br;
	/** The whole input, read on the first scan. */
	protected String text = null;
	/** Position in text, and the line and column of that position, counting from 1. */
	protected int pos = 0;
	protected int lineNumber = 1;
	protected int columnNumber = 1;

	public Tokenizer(ConfigurableParser cp, BufferedReader br) {
		this.cp = cp;
		this.br = br;
	}

	/**
	 * Scans the next statement.
	 * @return the tokens of the statement, an empty list for an empty statement, or null at the end of input.
	 * @throws ParseException if the input at some position matches no token matcher
	 */
	public List<Token> scan() throws ParseException {
		if (text == null)
			text = readAll();
		if (pos >= text.length())
			return null;
		List<Token> res = new ArrayList<>();
		while (pos < text.length()) {
			String rest = text.substring(pos);
			Token t = null;
			for (TokenMatcher tm : cp.getTokenMatchers()) {
				t = tm.match(rest);
				if (t != null) break;
			}
			if (t == null) {
				int eol = rest.indexOf('\n');
				throw new ParseException(JepMessages.format("configurableparser.Tokenizer.UnrecognisedInput",
						eol < 0 ? rest : rest.substring(0, eol)), lineNumber, columnNumber);
			}
			Token tok = t.cloneToken();
			tok.setPosition(lineNumber, columnNumber);
			advance(tok.getLength());
			if (tok.isTerminator())
				return res;
			res.add(tok);
		}
		return res;
	}

	/** Moves the position on by len characters, keeping the line and column. */
	private void advance(int len) {
		int end = Math.min(pos + len, text.length());
		for (; pos < end; ++pos) {
			if (text.charAt(pos) == '\n') {
				++lineNumber;
				columnNumber = 1;
			} else {
				++columnNumber;
			}
		}
	}

	private String readAll() throws ParseException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			int n;
			while ((n = br.read(buf)) >= 0)
				sb.append(buf, 0, n);
		} catch (IOException e) {
			throw new ParseException(e.getMessage(), e);
		}
		return sb.toString();
	}

	/**
	 * The default factory, making a {@link Tokenizer}.
	 */
	public static class StandardTokenizerFactory implements TokenizerFactory {
		private static final long serialVersionUID = 330L;

		public StandardTokenizerFactory() {
		}

		@Override
		public Tokenizer newInstance(ConfigurableParser cp, BufferedReader br) {
			return new Tokenizer(cp, br);
		}

		@Override
		public void init(Jep jep) {
		}

		@Override
		public JepComponent getLightWeightInstance() {
			return this;
		}
	}
}
