/*
 * Checks the arithmetic and comparison operations that a FieldCollection offers on Vector values
 * when it holds an IntegerField and a SimpleVectorField. setUp builds a fresh collection for each
 * test: it creates the vector field with the same collection it is then added to, and it fills
 * four small integer vectors. The single test then calls add, sub, mul, div, neg, eq and ne on
 * that collection and compares the results through toString or the returned Boolean.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.implementations.IntegerField;
import com.brarovel.extensions.field.implementations.SimpleVectorField;
import com.brarovel.jep.EvaluationException;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SimpleVectorFieldTest {

	private FieldI baseField;
	private SimpleVectorField vectorField;
	private FieldCollection fields;
	
	/**
	 * vec1 and vec2 are separate Vector instances with equal contents, so the eq and ne results
	 * show comparison by element rather than by identity; vec3 differs from vec1 only in its last
	 * element, vec4 in its first and last.
	 */
	private Vector<Object> vec1;
	private Vector<Object> vec2;
	private Vector<Object> vec3;
	private Vector<Object> vec4;
	
	@BeforeEach
	public void setUp() throws Exception {
		fields = new FieldCollection();
		baseField = new IntegerField();
		vectorField = new SimpleVectorField(fields);
		fields.addField(baseField);
		fields.addField(vectorField);
		
		vec1 = new Vector<Object>(Arrays.asList(Integer.valueOf(1),Integer.valueOf(2),Integer.valueOf(3)));
		vec2 = new Vector<Object>(Arrays.asList(Integer.valueOf(1),Integer.valueOf(2),Integer.valueOf(3)));
		vec3 = new Vector<Object>(Arrays.asList(Integer.valueOf(1),Integer.valueOf(2),Integer.valueOf(4)));
		vec4 = new Vector<Object>(Arrays.asList(Integer.valueOf(4),Integer.valueOf(2),Integer.valueOf(4)));
	}
	
	@Test
	public void test() throws EvaluationException {
		// Vector operations
		Assertions.assertEquals("[2, 4, 6]", fields.add(vec1, vec2).toString());
		// Element by element, vec4 minus vec1 gives [4-1, 2-2, 4-1] = [3, 0, 1].
		Assertions.assertEquals("[3, 0, 1]", fields.sub(vec4, vec1).toString());
		
		// Scalar multiplication is asserted in both operand orders with the same result.
		Assertions.assertEquals("[2, 4, 6]", fields.mul(Integer.valueOf(2), vec1).toString());
		Assertions.assertEquals("[2, 4, 6]", fields.mul(vec1,Integer.valueOf(2)).toString());
		
		// Dividing each element of [4, 2, 4] by 2 gives [2, 1, 2].
		Assertions.assertEquals("[2, 1, 2]", fields.div(vec4,Integer.valueOf(2)).toString());
		
		Assertions.assertEquals("[-1, -2, -3]", fields.neg(vec1).toString());

		// Booleans
		Boolean b1 = fields.eq(vec1, vec2);
		Assertions.assertEquals(Boolean.valueOf(true), b1);
		
		// Only the last element differs (3 against 4), and that is enough for eq to return false.
		Boolean b2 = fields.eq(vec1, vec3);
		Assertions.assertEquals(Boolean.valueOf(false), b2);
		
		Boolean b3 = fields.eq(vec1, vec4);
		Assertions.assertEquals(Boolean.valueOf(false), b3);

		Boolean b4 = fields.ne(vec1, vec2);
		Assertions.assertEquals(Boolean.valueOf(false), b4);
		
		Boolean b5 = fields.ne(vec1, vec3);
		Assertions.assertEquals(Boolean.valueOf(true), b5);
		
		Boolean b6 = fields.ne(vec1, vec4);
		Assertions.assertEquals(Boolean.valueOf(true), b6);
	}
}
