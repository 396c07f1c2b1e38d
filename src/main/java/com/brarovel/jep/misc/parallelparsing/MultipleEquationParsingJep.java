package com.brarovel.jep.misc.parallelparsing;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import java.io.Reader;
import java.io.StringReader;

/**
 * A Jep instance whose parsing methods can be called from several threads at once.
 * Use it with a {@link ParallelConfigurableParser} and a {@link ConcurrentVariableTable}.
 * The state of {@link #initMultiParse(Reader)} and {@link #continueParsing()} is kept
 * for each thread. Use {@link #evaluate(Node)} with the node returned by {@link #parse(String)},
 * as the last parsed node is shared by the threads.
 */
public class MultipleEquationParsingJep extends Jep {

	private static final long serialVersionUID = 330L;

	private transient ThreadLocal<MultipleEquationParser> multiParser;

	/**
	 * @param components the components, see {@link Jep#Jep(JepComponent...)}
	 */
	public MultipleEquationParsingJep(JepComponent... components) {
		super(components);
	}

	private synchronized ThreadLocal<MultipleEquationParser> multiParser() {
		if (multiParser == null)
			multiParser = new ThreadLocal<>();
		return multiParser;
	}

	@Override
	public Node parse(Reader reader) throws ParseException {
		Node node = parser.parse(reader);
		lastRootNode = node;
		return node;
	}

	@Override
	public void initMultiParse(String str) {
		initMultiParse(new StringReader(str));
	}

	@Override
	public void initMultiParse(Reader reader) {
		if (parser instanceof ParallelConfigurableParser pcp)
			multiParser().set(pcp.newMultipleEquationParser(reader));
		else
			super.initMultiParse(reader);
	}

	@Override
	public Node continueParsing() throws ParseException {
		if (parser instanceof ParallelConfigurableParser) {
			MultipleEquationParser mep = multiParser().get();
			return mep == null ? null : mep.continueParsing();
		}
		return super.continueParsing();
	}
}
