/*
 * Checks how four IdentifierTokenMatcher factory variants differ in which characters they accept
 * inside an identifier. Each test builds a matcher, binds it to the fresh Jep from setUp through
 * init, then calls match on a string. It then reads getSource of the returned token, which holds
 * the prefix the matcher consumed. Inputs are chosen so that a rejected character cuts the token
 * short rather than failing the match outright.
 */
package com.brarovel.jeptests.unit.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.matchers.IdentifierTokenMatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class IdentifierTokenMatcherTest {

	private Jep jep;

	/**
	 * A new Jep is built for each test, so no matcher's init sees state left by another test.
	 */
	@BeforeEach
	void setUp() throws Exception {
		jep = new Jep();
	}
	
	// -----------------------------------------------------------------------
	// 1. basicIdentifierMatcher
	// -----------------------------------------------------------------------
	//<snippet id="matchers_è_č_basic_identifier">
	@Test
	public void testBasicIdentifierMatcher_does_not_match_é() throws ParseException {
	    IdentifierTokenMatcher matcher = IdentifierTokenMatcher.basicIdentifierMatcher();
	    // init runs before match in every test, right after the matcher is created.
	    matcher.init(jep);
	    assertEquals("cafe23", matcher.match("cafe23").getSource());
	    // é is outside the basic set, so matching stops before it: "café23" yields only the three
	    // letters "caf", and the rest is left unconsumed.
	    assertEquals("caf", matcher.match("café23").getSource());
	}
	//</snippet>

	// -----------------------------------------------------------------------
	// 2. unicodeIdentifierMatcher
	// -----------------------------------------------------------------------
	//<snippet id="matchers_è_č_uninode_identifier">
	@Test
	public void testUnicodeIdentifierMatcher_matches_é() throws ParseException {
	    IdentifierTokenMatcher matcher = IdentifierTokenMatcher.unicodeIdentifierMatcher();
	    matcher.init(jep);
	    assertEquals("cafe23", matcher.match("cafe23").getSource());
	    assertEquals("café23", matcher.match("café23").getSource());
	}
	//</snippet>

	// -----------------------------------------------------------------------
	// 3. javaIdentifierMatcher
	// -----------------------------------------------------------------------
	//<snippet id="matchers_è_č_java_identifier">
	@Test
	public void testJavaIdentifierMatcher_matches_£é() throws ParseException {
	    IdentifierTokenMatcher matcher = IdentifierTokenMatcher.javaIdentifierMatcher();
	    matcher.init(jep);
	    assertEquals("cafe23", matcher.match("cafe23").getSource());
	    assertEquals("café23", matcher.match("café23").getSource());
	    // Only this variant is tested with a leading pound sign, and it takes the sign as part of
	    // the identifier.
	    assertEquals("£profit", matcher.match("£profit").getSource());
	}
	//</snippet>

	// -----------------------------------------------------------------------
	// 4. dottedIdentifierMatcher
	// -----------------------------------------------------------------------
	//<snippet id="matchers_è_č_dotted_identifier">
	@Test
	public void testDottedIdentifierMatcher_matches_dots() throws ParseException {
	    IdentifierTokenMatcher matcher = IdentifierTokenMatcher.dottedIdentifierMatcher();
	    matcher.init(jep);
	    // The dot sits inside the name, so the whole "caf.e23" comes back as one token rather than
	    // stopping at "caf".
	    assertEquals("caf.e23", matcher.match("caf.e23").getSource());
	}
	//</snippet>
	
}
