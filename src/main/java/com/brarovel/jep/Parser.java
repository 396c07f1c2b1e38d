package com.brarovel.jep;

import java.io.Reader;

import com.brarovel.jep.parser.Node;

/**
 * Turns text into a tree of nodes.
 */
public interface Parser extends JepComponent {
	/** Parses one expression. */
	Node parse(Reader stream) throws ParseException;

	/** Starts parsing a stream holding several statements; see {@link #continueParse()}. */
	void restart(Reader stream);

	/** Parses the next statement of the stream set by {@link #restart(Reader)}; null at the end. */
	Node continueParse() throws ParseException;
}
