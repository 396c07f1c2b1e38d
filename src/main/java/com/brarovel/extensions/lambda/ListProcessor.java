package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;

import java.util.Collection;
import java.util.List;

/**
 * Return an iterator over the arguments. The could be a list of Vector.
 * Example of lang users are first, last, map, merge, reduce and where.
 * Benefits of adding this addin is that lang users can be oblivious to the 
 * container class of their arguments.
 *
 */
public interface ListProcessor extends JepComponent {

	/** create an iterable over the arguments*/
	Iterable<Object> fromArgs(Object arg) throws EvaluationException;

	/** create a container to hold results, normally List&lt;Object&gt; */
	List<Object> makeList();
	
	/** convert the container into the result, normally a List */
	Object fromList(List<Object> iterable) throws EvaluationException;
	
	/** convert the collection into the result, normally a List */
	Object fromCollection(Collection<Object> iterable) throws EvaluationException;
}
