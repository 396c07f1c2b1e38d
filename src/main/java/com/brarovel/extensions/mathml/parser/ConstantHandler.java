/*
 * Turns a <cn> element, or an element registered as a named constant, into a Jep node.
 * processChild parses text children into numbers or replaces them through the entity table, and
 * <sep/> children mark the gaps between parts. The collected parts go to a ConstantTypeHandler
 * chosen by the type attribute. Each type handler checks its part count and builds a constant, a
 * division node or a variable node. The entity and constant-element tables start empty and are
 * filled through the put methods.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class ConstantHandler extends AbstractHandler {

	
	public static final boolean DEBUG = false;
	/**
	 * Maps a text child to a replacement string, which is returned in place of a parsed number.
	 * KnownConstantHandler then turns that string into a variable node.
	 */
	final Map<String,String> entities= new HashMap<String,String>();
	/**
	 * Keyed by the value of the type attribute on <cn> and filled in the constructor.
	 */
	final Map<String,ConstantTypeHandler> typeHandlers = new HashMap<String,ConstantTypeHandler>();
	/**
	 * Maps an element name to the variable name it stands for, and is checked before any <cn>
	 * processing.
	 */
	final Map<String,String> constantTags = new HashMap<String,String>();
	
	public static interface ConstantTypeHandler {
		Node handle(ConstantHandler cHandler, 
				Object[] children, StackFrame fr, Locator l) throws SAXParseException, ParseException;
	}
	
	public static class RealHandler implements ConstantTypeHandler {

		public Node handle(ConstantHandler cHandler, 
				Object[] children, StackFrame fr, Locator locator) throws SAXParseException, ParseException {
			if(children.length!=1) {
				throw new SAXParseException("Element <cn type=\"real\"> must have 1 child", locator);
			}
			return cHandler.getNf().buildConstantNode(children[0]);
		}
	}

	public static class IntegerHandler implements ConstantTypeHandler {
		public Node handle(ConstantHandler cHandler, 
				Object[] children, StackFrame fr, Locator locator) throws SAXParseException, ParseException {
			if(children.length!=1) {
				throw new SAXParseException("Element <cn type=\"integer\"> must have 1 child", locator);
			}
			return cHandler.getNf().buildConstantNode(children[0]);
		}
	}

	public static class RationalHandler implements ConstantTypeHandler {
		public Node handle(ConstantHandler cHandler, 
				Object[] children, StackFrame fr, Locator locator) throws SAXParseException, ParseException {
			if(children.length!=2) {
				throw new SAXParseException("Element <cn type=\"rational\"> must have 3 children", locator);
			}
			// A rational such as 3 <sep/> 4 becomes the operator tree 3 / 4 rather than a single
			// constant value.
			ASTConstant c1 = cHandler.getNf().buildConstantNode(children[0]);
			ASTConstant c2 = cHandler.getNf().buildConstantNode(children[1]);
			Node div = cHandler.getNf().buildOperatorNode(cHandler.getOt().getDivide(), c1,c2);
			return div;
		}
	}

	public static class ENotationHandler implements ConstantTypeHandler {
		public Node handle(ConstantHandler cHandler, 
				Object[] children, StackFrame fr, Locator locator) throws SAXParseException, ParseException {
			if(children.length!=2) {
				throw new SAXParseException("Element <cn type=\"e-notation\"> must have 2 children", locator);
			}
			Object o1 = children[0];
			Object o2 = children[1];
			if( o1 instanceof Number && o2 instanceof Number) {
				String base = fr.getAttributeValue("base");
				// With no base or base 10, the raw text children at frame positions 0 and 2 are
				// joined, so "1.5" and "3" give "1.5E3" = 1500.0. With any other base, the already
				// parsed mantissa is multiplied by ten to the parsed exponent, so "ff" <sep/> "2"
				// in base 16 gives 255 * 100 = 25500.0.
				double a = base==null || base.equals("10") ? Double.parseDouble((String)fr.getChild(0) + "E" + fr.getChild(2))
						: ((Number)o1).doubleValue() * Math.pow(10, ((Number)o2).doubleValue());
				Node nn = cHandler.getNf().buildConstantNode(Double.valueOf(a));				
				return nn;
			}
			throw new SAXParseException("Element <cn type=\"e-notation\">"
					+ " both arguments should be numbers", locator);
		}
	}

	public static class ComplexHandler implements ConstantTypeHandler {

		public Node handle(ConstantHandler cHandler, 
				Object[] children, StackFrame fr, Locator l) throws SAXParseException, ParseException {
			if(children.length!=2) {
				throw new SAXParseException("Element <cn type=\"complex-cartesian\">"
				+ " must have 3 children", l);
			}
			Object o1 = children[0];
			Object o2 = children[1];
			if( o1 instanceof Number && o2 instanceof Number) {
				double re = ((Number)o1).doubleValue();
				double im = ((Number)o2).doubleValue();
				Complex c = new Complex(re,im);
				Node nn = cHandler.getNf().buildConstantNode(c);				
				return nn;
			}
			throw new SAXParseException("Arguments of <cn type=\"complex-cartesian\">"
					+ " must have Numbers", l);
		}
		
	}

	public static class ComplexPolarHandler implements ConstantTypeHandler {

		public Node handle(ConstantHandler cHandler, 
				Object[] children, StackFrame fr, Locator l) throws SAXParseException, ParseException {
			if(children.length!=2) {
				throw new SAXParseException("Element <cn type=\"complex-polar\">"
				+ " must have 3 children", l);
			}
			Object o1 = children[0];
			Object o2 = children[1];
			if( o1 instanceof Number && o2 instanceof Number) {
				Complex c = Complex.polarValueOf((Number)o1 ,(Number)o2 );
				Node nn = cHandler.getNf().buildConstantNode(c);				
				return nn;
			}
			throw new SAXParseException("Arguments of <cn type=\"complex-polar\">"
					+ " must have Numbers", l);
		}
		
	}

	public static class KnownConstantHandler implements ConstantTypeHandler {

		public Node handle(ConstantHandler cHandler, 
				Object[] children, StackFrame fr,
				Locator locator) throws SAXParseException, ParseException {
			if(children.length!=1) {
				throw new SAXParseException("Element <cn type=\"constant\"> must have 1 child", locator);
			}
			// A String child comes from an entity substitution in processChild. The name is turned
			// into a variable node and is not evaluated here.
			if(children[0] instanceof String) {
				String name = (String)children[0];
				return cHandler.getNf().buildVariableNode(name);
			} 
			throw new SAXParseException("Element <cn type=\"constant\"> "
					+ "child must be a known constant", locator);
		}

	}
	
	public ConstantHandler(Jep j) {
		super(j);
		typeHandlers.put("real", new RealHandler());
		typeHandlers.put("rational", new RationalHandler());
		typeHandlers.put("integer", new IntegerHandler());
		typeHandlers.put("complex-cartesian", new ComplexHandler());
		typeHandlers.put("complex-polar", new ComplexPolarHandler());
		typeHandlers.put("constant", new KnownConstantHandler());
		typeHandlers.put("e-notation", new ENotationHandler());
	}

	@Override
	public Object handle(StackFrame fr, Locator locator) throws SAXParseException {
		// Named constant elements skip all attribute and child checks and become variable nodes.
		if(constantTags.containsKey(fr.getName()))
		{
			String constName = constantTags.get(fr.getName());
			try {
				return nf.buildVariableNode(constName);
			} catch (ParseException e) {
				throw new SAXParseException(e.getLocalizedMessage(), locator, e);
			}
		}
		
		String baseS = fr.getAttributeValue("base");
		int base=10;
		if(baseS!=null) {
			// A base attribute makes processChild parse text with Long.valueOf in that radix, and
			// non-numeric attribute text throws NumberFormatException.
			base = Integer.parseInt(baseS);
		}
		int noChildren = fr.getNumChildren();
		
		// Parts alternate with separators, so a valid child count is odd: 1 for a single value, or
		// 3 for value, <sep/>, value.
		if(noChildren%2==0) {
			throw new SAXParseException("Element <cn> must have an odd number of children", locator);
		}
		
		
		// Holds only the even-indexed parts, so 3 children give (3+1)/2 = 2 slots, filled at i/2 =
		// 0 and 1.
		Object[] children = new Object[(noChildren+1)/2];
		
		for(int i=0; i<noChildren; i++) {
			Object o = fr.getChild(i);
			Object evaluatedChild;
			try {
				evaluatedChild = processChild(o, base, locator);
			} catch (ParseException e) {
				throw new SAXParseException(e.getMessage(), locator, e);
			}

			// processChild returns null only for a <sep/>, so null marks a separator and anything
			// else marks a value.
			if(i%2==0) {
				if(evaluatedChild==null) {
					throw new SAXParseException("Child "+i+" of <cn> must be numeric", locator);
				}
				children[i/2]=evaluatedChild;
			} else {
				if(evaluatedChild!=null) {
					throw new SAXParseException("Child "+i+" of <cn> must be <sep/>", locator);
				}
			}
		}
		
		String type = fr.getAttributeValue("type");
		// A missing type attribute is treated as real.
		if(type==null) type="real";
		ConstantTypeHandler cth = typeHandlers.get(type);
		if(cth==null) {
			throw new SAXParseException("Element <cn> no handler for type=\""+type+"\"" , locator );
		}
		
		try {
			return cth.handle(this, children, fr, locator);
		} catch (ParseException e) {
			throw new SAXParseException(e.getMessage(), locator, e);
		}
	}


	Object processChild(Object o, int base, Locator locator) throws ParseException, SAXParseException {
		if(o instanceof String) {
			String s = (String)o;
			// check for entities of constants
			if(entities.containsKey(s)) {
				// Entity substitution happens before number parsing and ignores the base, so a
				// matching string is returned as the mapped text.
				return entities.get(s);
			}
			if(base!=10) {
				// For example, "ff" with base 16 gives 255, which is passed to the number factory
				// as a long.
				long i = Long.valueOf(s, base);
				return jep.getNumberFactory().createNumber(i);
			} 
			// should be (essentially) an integer, real or real in scientific notation
			// which can all be handled by the number factory.
			return jep.getNumberFactory().createNumber(s);

		} else if(o instanceof SpecialNode && ((SpecialNode)o).getName().equals("sep")) {
			// A separator yields null so that handle can tell it apart from a value.
			return null; 
		} else {
			throw new SAXParseException("Element <cn> can only have"
					+ " numbers and separators as children", locator);
		}
	}
	
	public String putEntity(String key, String value) {
		return entities.put(key, value);
	}

	public String putConstantElement(String key, String value) {
		return constantTags.put(key, value);
	}

	public String removeConstantElement(String key) {
		return constantTags.remove(key);
	}

	public String removeEntity(String key) {
		return entities.remove(key);
	}

}
