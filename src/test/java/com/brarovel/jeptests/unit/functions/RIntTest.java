/*
 * Checks that RInt rounds halves to the even neighbour, so 2.5 and 1.5 both give 2.0, and that
 * -0.1 rounds to -0.0.
 */
package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.functions.RInt;

import org.junit.jupiter.api.Test;

public class RIntTest {
	@Test 
	public void testRounding() {
		RInt  ri = new RInt();
		Utilities.testUnary(ri, 2.5, 2.0);
		Utilities.testUnary(ri, 1.5, 2.0);
		Utilities.testUnary(ri, 0.1, 0.0);
		Utilities.testUnary(ri, -2.5, -2.0);
		Utilities.testUnary(ri, -1.5, -2.0);
		Utilities.testUnary(ri, -0.1, -0.0);
	}
}
