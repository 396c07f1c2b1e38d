/*
 * Gathers the elements of a list or stream with the Collector fixed at construction, returning
 * whatever that collector builds, such as a List for Collectors.toList(). Lightweight copies share
 * the same collector, and lp stays null until init runs.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.stream.Collector;

/**
 * Collects the elements of the stream using the given collector.
 */
public class StreamCollector extends UnaryFunction implements JepComponent {

	private static final long serialVersionUID = 410L;
	Collector<Object,?,?> collector;
	
	private StreamListProcessor lp = null;
	
	public StreamCollector(Collector<Object,?,?> collector) {
		this.collector = collector;
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return lp.argAsStream(arg).collect(collector);
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamCollector(collector);
	}
	
}
