package com.brarovel.jeptests.system;

import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;

import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the tests of {@link JepTest} with the {@link StandardConfigurableParser} in place of the
 * standard parser.
 */
public class CPTest extends JepTest {

	@Override
	@BeforeEach
	public void setUp() {
		jep = new Jep(new StandardConfigurableParser());
	}
}
