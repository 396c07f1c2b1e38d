package com.brarovel.jep.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.Parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A wrapper class for the JccParser class.
 * Exceptions are converted to {@link com.brarovel.jep.ParseException}s.
 */
public class StandardParser implements Parser {

	private static final long serialVersionUID = 301L;

	/**
	 * Transient, so readObject rebuilds it; it starts on an empty reader and parse and restart
	 * each wrap the real stream.
	 */
	private transient JccParser p = new JccParser(new JepJavaCharStream(new StringReader("")));
	private transient Jep jep;
	private transient ArrayList<String> errorList = new ArrayList<>();

	/** The end of line string for this system. */
    static final String eol = System.getProperty("line.separator", "\n");

	/**
	 * Initialized the Parser.
	 *
	 * @param j
	 *	the Jep instance to be used
	 */
	@Override
	public void init(Jep j) {
		this.jep = j;
	}

	/**
	 * Parses a character stream returning a node.
	 *
	 * @param stream
	 *	the stream of code to be parsed
	 * @return the resulting tree
	 * @throws com.brarovel.jep.ParseException
	 *  if an error occurs
	 */
	@Override
	public Node parse(Reader stream) throws com.brarovel.jep.ParseException {

		Node top=null;
		// Cleared on every parse so messages from an earlier call are not reported again; restart
		// and continueParse do not clear it.
		errorList.clear();
		
		try {
			// A thrown parser exception is wrapped; errors added to errorList without a throw are
			// reported below.
			top = p.parseStream(new JepJavaCharStream(stream), jep, errorList);
		} catch (ParseException e) {
			throw new com.brarovel.jep.ParseException(e);
		}

			// are there any other errors?
			if(errorList.isEmpty()) return top;

			// report errors
			StringBuilder str = new StringBuilder();
			Iterator<String> itr = errorList.iterator();
			int i=0;
			while (itr.hasNext()) {
				// Separator goes before every message but the first: two errors give "a" + eol +
				// "b", with no trailing eol.
				if (i++ > 0) str.append(eol);
				str.append(itr.next());
			}

			// Any collected error fails the whole parse, even when a tree was built.
			throw new com.brarovel.jep.ParseException(str.toString());
	}

	/**
	 * Re-Start parser on new stream without throwing existing node tree away.
	 * For example restart the parser to read from a different source.
	 *
	 * @param stream
	 *	the stream of code to be parsed
	 */
	@Override
	public void restart(Reader stream) {
		p.restart(new JepJavaCharStream(stream), jep, errorList);
	}

	/**
	 * Continues parsing from the last call to parse.
	 * Used when using the parser in interactive mode.
	 * @return the next root node of tree
	 * @throws com.brarovel.jep.ParseException
	 *  if an error occurs
	 */
	@Override
	public Node continueParse() throws com.brarovel.jep.ParseException {

		Node n;
		try {
			// ASTStart results are skipped; a null result is not an ASTStart, so it ends the loop
			// and is returned.
			do {
				n = p.continueParse();
			} while(n instanceof ASTStart);
		} catch (ParseException e) {
			throw new com.brarovel.jep.ParseException(e);
		}
		return n;
	}

	/** Re-initialize the parser. */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Transient fields are null after default deserialization and must be recreated; jep stays
		// null until init is called again.
		in.defaultReadObject();
		p = new JccParser(new JepJavaCharStream(new StringReader("")));
		errorList = new ArrayList<>();
	}

	/**
	 * Return a stateless instance of the component.
	 * If the component does not have a separate light weight instance then return null.
	 *
	 * @return a lightweight instance of the parser
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}

}
