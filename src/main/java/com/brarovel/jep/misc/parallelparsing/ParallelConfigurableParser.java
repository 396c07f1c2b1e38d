package com.brarovel.jep.misc.parallelparsing;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Parser;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.parser.Node;

import java.io.Reader;

/**
 * A parser whose {@link #parse(Reader)} can be called from several threads at once.
 * Each call uses a new {@link ConfigurableParser} sharing the matchers of the base parser,
 * but with its own tokenizer. Use with a {@link ConcurrentVariableTable}, as parsing
 * adds variables to the table.
 * <p>
 * For several equations in one input, use a {@link MultipleEquationParser} per input,
 * see {@link #newMultipleEquationParser(Reader)}.
 */
public class ParallelConfigurableParser implements Parser {

	private static final long serialVersionUID = 330L;

	/** The parser whose matchers are used */
	protected final ConfigurableParser base;
	protected transient Jep jep;
	/** Used by {@link #restart(Reader)} and {@link #continueParse()} */
	protected transient MultipleEquationParser mep;

	/**
	 * @param base the parser whose matchers are used
	 */
	public ParallelConfigurableParser(ConfigurableParser base) {
		this.base = base;
	}

	@Override
	public void init(Jep j) {
		this.jep = j;
		base.init(j);
	}

	@Override
	public Node parse(Reader stream) throws ParseException {
		return new ConfigurableParser(jep, base).parse(stream);
	}

	/**
	 * Creates a parser for the equations of one input.
	 * @param stream the input
	 * @return the new parser
	 */
	public MultipleEquationParser newMultipleEquationParser(Reader stream) {
		return new MultipleEquationParser(new ConfigurableParser(jep, base), stream);
	}

	/**
	 * Not thread-safe, use {@link #newMultipleEquationParser(Reader)} from several threads.
	 */
	@Override
	public void restart(Reader stream) {
		mep = newMultipleEquationParser(stream);
	}

	/**
	 * Not thread-safe, use {@link #newMultipleEquationParser(Reader)} from several threads.
	 */
	@Override
	public Node continueParse() throws ParseException {
		if (mep == null)
			return null;
		return mep.continueParsing();
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}
}
