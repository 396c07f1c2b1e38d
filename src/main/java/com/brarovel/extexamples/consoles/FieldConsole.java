/*
 * Runs an interactive expression console whose arithmetic can be switched between number systems
 * such as doubles, complex numbers, rationals, big decimals, fixed-point, big and machine
 * integers, or a mixed system. initialise builds a fresh field collection, operator table and
 * variable table, lets initField pick a number factory, base field and function table for the
 * current type, and then builds Jep from those parts. The setfield command changes the type,
 * MathContext, scale or string support and then calls initialise again, so each switch replaces
 * the whole parser state. The nested classes supply conversion functions, the number factory and
 * the field decorators used by the mixed system.
 */
package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.dictionary.FieldDictComponents;
import com.brarovel.extensions.field.functions.BigDecimalFunctionTable;
import com.brarovel.extensions.field.functions.ComplexFunctionTable;
import com.brarovel.extensions.field.functions.FieldAbs;
import com.brarovel.extensions.field.functions.FieldBinomial;
import com.brarovel.extensions.field.functions.FieldFactorial;
import com.brarovel.extensions.field.functions.FieldMod;
import com.brarovel.extensions.field.functions.FieldPower;
import com.brarovel.extensions.field.functions.FieldSignum;
import com.brarovel.extensions.field.functions.FieldSqrt;
import com.brarovel.extensions.field.functions.IntegerFunctionTable;
import com.brarovel.extensions.field.functions.RationalFunctionTable;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.BigIntegerField;
import com.brarovel.extensions.field.implementations.BigIntegerNumberFactory;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexField;
import com.brarovel.extensions.field.implementations.ComplexFieldWithRealOrder;
import com.brarovel.extensions.field.implementations.ComplexNumberFactory;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.ExactIntegerField;
import com.brarovel.extensions.field.implementations.FieldDecorator;
import com.brarovel.extensions.field.implementations.FixedPointField;
import com.brarovel.extensions.field.implementations.IntegerField;
import com.brarovel.extensions.field.implementations.IntegerNumberFactory;
import com.brarovel.extensions.field.implementations.NumberToComplexDecorator;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalDivisionPrintRule;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.field.implementations.StringField;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.ComplexPFMC;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.reals.RealFunctionTable;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jep.standard.StandardFunctionTable;
import com.brarovel.jep.standard.StandardOperatorTable2;
import com.brarovel.jepexamples.consoles.Console;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;

public class FieldConsole extends Console {
	

	/**
	 * Each constant's description is printed by printFields and printHelp, and setField matches
	 * constant names case-insensitively against the argument after setfield.
	 */
	public enum Type {
		DOUBLE("All calculations in doubles"),
		COMPLEX("All calculations in complex numbers"),
		STANDARD("Standard Jep like behaviour"),
		RATIONAL("All calculations using rational numbers"),
		BIGDEC("All calculations using big decimals, setfield bigdec [precision [roundingMode]]"),
		FIXED("All calculations using big decimals with a fixed precision, setfield fixed [scale [roundingMode]]"),
		BIGINT("All calculations using BigIntegers"),
		MIXED("Mixed type with rationals, doubles, big-decimals and complex"),
		INTEGER("All calculations using integers"), 
		EXACTINT("All calculations using integers throwing exceptions on overflow"), 
		NONE ("No field selected, used standard Jep behaviour");
		
		final String description;
		Type(String s) {description = s;}
		public String getDescription() {return description;}
	}

	/**
	 * initialise reads this to choose the field, so it must be set before each call.
	 */
	protected Type type = Type.BIGDEC;

	/**
	 * Shared by the BIGDEC, FIXED and MIXED set-ups and read by BigDecPFMC at evaluation time; it
	 * starts as DECIMAL128, but a bare "setfield bigdec" or "setfield mixed" replaces it with
	 * DECIMAL64.
	 */
	protected MathContext mc = MathContext.DECIMAL128;
	/**
	 * Used only by the FIXED set-up; it stays 0 until a "setfield fixed" command supplies a scale.
	 */
	protected int scale;
	/**
	 * numf, funTab and baseField are filled by initField, and NONE also replaces opTab, so these
	 * hold the values of the last initialise call.
	 */
	protected NumberFactory numf;
	protected OperatorTable2 opTab;
	protected VariableFactory varFac;
	protected VariableTable varTab;
	protected FunctionTable funTab;
	protected FieldI baseField;
	/**
	 * Created before initField because the field set-ups add to it and the operator table, the
	 * function objects and the dictionary component all receive this same collection.
	 */
	protected FieldCollection fields;
	/**
	 * Built by setFormat and used by toString for finite Double results.
	 */
	protected DecimalFormat decimalFormat;
	/**
	 * Set only by setField from a "strings" argument and reset to false on every setfield call
	 * that names a field.
	 */
	protected boolean addStrings;

	public FieldConsole() {
		// Registers the extension message bundle with JepMessages once, when the console is
		// created.
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}
	
	@Override
	public void initialise() {
		println("Setting field "+ type.name());

		fields = new FieldCollection();
		opTab = new FieldOperatorTable(fields);
		varFac = new VariableFactory();
		varTab = new VariableTable();
		varTab.setVariableFactory(varFac);

		initField(type);

		jep = new Jep(numf, opTab, funTab, new StandardConfigurableParser(), varTab, varFac);
		// Several set-ups, such as DOUBLE, BIGDEC and RATIONAL, never add true and false
		// themselves, so they are offered here for every type.
		jep.tryAddConstant("true", Boolean.TRUE);
		jep.tryAddConstant("false", Boolean.FALSE);

		int i=15;
		if((type == Type.BIGDEC || type == Type.MIXED) && mc.getPrecision()>0) {
			i = mc.getPrecision();
		}
		// Must follow the creation of jep, since setFormat hands the format to jep's print
		// visitor. BIGDEC and MIXED with a limited precision show as many fraction digits as the
		// MathContext precision (34 for DECIMAL128); every other case shows 15.
		setFormat(i);

		// Attaches RationalDivisionPrintRule to the division operator of the table Jep was built
		// with, which for NONE is the StandardOperatorTable2.
		jep.getPrintVisitor().addSpecialRule(jep.getOperatorTable().getDivide(), new RationalDivisionPrintRule());
		// Installs dictionary support backed by the same field collection, using the
		// MAP_MISSING_VALUES behaviour.
		jep.setComponent(new FieldDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, false, fields));
	}

	/**
	 * Dispatches on the type; STANDARD returns early, so the strings flag has no effect there,
	 * although initStandard adds a StringField of its own.
	 */
	protected void initField(Type type) {
		switch(type) {
		case DOUBLE: initDouble(); break;
		case COMPLEX: initComplex(); break;
		case STANDARD: initStandard(); return;
		case RATIONAL: initRational(); break;
		case BIGDEC: initBigDec(); break;
		case FIXED: initFixed(); break;
		case BIGINT: initBigInt(); break;
		case MIXED: initMixed(); break;
		case INTEGER: initInteger(); break;
		case EXACTINT: initExactInteger(); break;
		case NONE: initNone(); break;
		}

		// Runs after the type's own fields, so the StringField is added after all of them.
		if(addStrings) fields.addField(new StringField());
	}


	protected void initDouble() {
		numf = new DoubleNumberFactory();
		baseField = new DoubleField();
		fields.addField(baseField);
		fields.addField(new BooleanField());
		// A failing addConstant is ignored and only leaves that constant undefined.
		try {
			varTab.addConstant("pi", Math.PI);
			varTab.addConstant("e", Math.E);
		} catch (JepException e) {
		}
		funTab = new RealFunctionTable();
	}

	/**
	 * Combines a double base with string, complex and boolean fields; the complex field sits
	 * behind NumberToComplexDecorator.
	 */
	protected void initStandard() {
		numf = new DoubleNumberFactory();
		baseField = new DoubleField();
		fields.addField(baseField);
		fields.addField(new StringField());
		fields.addField(new NumberToComplexDecorator(new ComplexField()));
		fields.addField(new BooleanField());
		try {
			varTab.addConstant("true", Boolean.TRUE);
			varTab.addConstant("false", Boolean.FALSE);
			varTab.addConstant("pi", Math.PI);
			varTab.addConstant("e", Math.E);
		} catch (JepException e) {
		}
		funTab = new StandardFunctionTable();
		funTab.addFunction("double", new DoublePFMC());
	}

	/**
	 * Adds no fields and leaves baseField null, and it swaps the FieldOperatorTable from
	 * initialise for a StandardOperatorTable2, so Jep runs with its standard operators.
	 */
	protected void initNone() {
		numf = new DoubleNumberFactory();
		baseField = null;
		try {
			varTab.addConstant("true", Boolean.TRUE);
			varTab.addConstant("false", Boolean.FALSE);
			varTab.addConstant("pi", Math.PI);
			varTab.addConstant("e", Math.E);
		} catch (JepException e) {
		}
		funTab = new StandardFunctionTable();
		funTab.addFunction("double", new DoublePFMC());
		opTab = new StandardOperatorTable2();
	}


	/**
	 * The same MathContext goes to the number factory, the field and the function table, so
	 * parsing, arithmetic and functions round alike.
	 */
	protected void initBigDec() {
		println("MathContext " + mc.toString());
		numf = new BigDecNumberFactory(mc);
		baseField = new BigDecimalField(mc);
		fields.addField(baseField);
		fields.addField(new BooleanField());
		funTab = new BigDecimalFunctionTable(mc, fields);
	}

	protected void initFixed() {
		println("MathContext " + mc.toString());
		// The scale set by "setfield fixed" is passed to the factory, the field and the function
		// table alike.
		numf = new BigDecNumberFactory(mc, scale);
		baseField = new FixedPointField(mc, scale);
		fields.addField(baseField);
		fields.addField(new BooleanField());
		funTab = new BigDecimalFunctionTable(mc, fields, scale);
	}

	protected void initBigInt() {
		numf = new BigIntegerNumberFactory();
		baseField = new BigIntegerField();
		fields.addField(baseField);
		fields.addField(new BooleanField());
		// Starts from an empty FunctionTable, so only the six field-based functions added below
		// are available for big integers.
		funTab = new FunctionTable();
		funTab.addFunction("abs", new FieldAbs(fields));
		funTab.addFunction("binom", new FieldBinomial(fields));
		funTab.addFunction("mod", new FieldMod(fields));
		funTab.addFunction("pow", new FieldPower(fields));
		funTab.addFunction("signum", new FieldSignum(fields));
		funTab.addFunction("fact", new FieldFactorial(fields));
	}

	protected void initMixed() {
		// Literals are parsed by RationalDoubleNumberFactory, so whole numbers become rationals
		// and literals with a decimal point or exponent become doubles or big decimals.
		numf = new RationalDoubleNumberFactory(mc);
		fields.addField(new RationalField());
		BigDecimalField bdf = new BigDecimalField(mc);
		fields.addField(bdf);
		// Wraps the same BigDecimalField so that rationals are turned into big decimals before
		// BigDecimal arithmetic.
		RationalToBigDecDecorator rbf = new RationalToBigDecDecorator(bdf);
		fields.addField(rbf);
		// Lets double arithmetic accept big decimals and rationals by converting them to double
		// first.
		RationalBigDecToDoubleDecorator dd = new RationalBigDecToDoubleDecorator(new DoubleField());
		fields.addField(dd);
		// Lets complex arithmetic accept rationals, big decimals and doubles by wrapping them as
		// Complex values.
		AllToComplexDecorator dc = new AllToComplexDecorator( new ComplexField());
		fields.addField(dc);
		fields.addField(new BooleanField());
		// The whole collection acts as the base field here, as no single number type is primary.
		baseField = fields;
		funTab = new StandardFunctionTable();
		funTab.addFunction("rational", new RationalPFMC());
		funTab.addFunction("bigdec", new BigDecPFMC());
		funTab.addFunction("double", new DoublePFMC());
		funTab.addFunction("complex", new ComplexPFMC());
		funTab.addFunction("sqrt", new FieldSqrt(fields,10));
		funTab.addFunction("abs", new FieldAbs(fields));
		funTab.addFunction("binom", new FieldBinomial(fields));
		funTab.addFunction("mod", new FieldMod(fields));
		funTab.addFunction("pow", new FieldPower(fields));
		funTab.addFunction("signum", new FieldSignum(fields));
		funTab.addFunction("fact", new FieldFactorial(fields));

		try {
			varTab.addConstant("true", Boolean.TRUE);
			varTab.addConstant("false", Boolean.FALSE);
			varTab.addConstant("pi", Math.PI);
			varTab.addConstant("e", Math.E);
			// Only the MIXED and COMPLEX set-ups define the imaginary unit i.
			varTab.addConstant("i", new Complex(0,1));
		} catch (JepException e) {
		}
	}

	protected void initInteger() {
		numf = new IntegerNumberFactory();
		baseField = new IntegerField();
		fields.addField(baseField);
		fields.addField(new BooleanField());
		funTab = new IntegerFunctionTable(fields);
	}
	
	protected void initExactInteger() {
		numf = new IntegerNumberFactory();
		// Differs from initInteger only in using ExactIntegerField, which the EXACTINT description
		// says throws on overflow.
		baseField = new ExactIntegerField(true);
		fields.addField(baseField);
		fields.addField(new BooleanField());
		funTab = new IntegerFunctionTable(fields);
	}
	
	
	protected void initRational() {
		numf = new RationalNumberFactory();
		baseField = new RationalField();
		fields.addField(baseField);
		fields.addField(new BooleanField());
		funTab = new RationalFunctionTable(fields);
	}

	protected void initComplex() {
		numf = new ComplexNumberFactory();
		// Uses the complex field variant with a real ordering, and the constants below are Complex
		// values too.
		baseField = new ComplexFieldWithRealOrder();
		fields.addField(baseField);
		fields.addField(new BooleanField());
		try {
			varTab.addConstant("pi", new Complex(Math.PI));
			varTab.addConstant("e", new Complex(Math.E));
			varTab.addConstant("i", new Complex(0,1));
		} catch (JepException e) {
		}
		funTab = new ComplexFunctionTable(true, fields);
	}

	@Override
	public SPEC_ACTION testSpecialCommands(String line) {
		// Any line whose lower-case form starts with setfield is taken, including longer words
		// with that prefix; other lines go to Console.
		if(line.toLowerCase().startsWith("setfield"))
			return setField(line);
		return super.testSpecialCommands(line);
	}

	@Override
	protected SPEC_ACTION setFormat(String base, String[] args) {
		if(args.length>=2) {
			try {
				setFormat(Integer.parseInt(args[1]));
			} catch(NumberFormatException e) {
				println("Only numeric format arguments allowed in this application");
			}
		}
		return Console.SPEC_ACTION.BREAK;
	}

	public SPEC_ACTION setField(String line) {
		// args[0] is the command word itself, so a lone "setfield" just reports the current type
		// and the choices.
		String[] args = split(line);
		if(args.length==1) {
			println("Current field "+this.type);
			printFields();
			return Console.SPEC_ACTION.EMPTY;
		}
		String name = args[1];
		this.addStrings = false;
		// Removes every "strings" argument after the field name and packs the rest forward;
		// "setfield bigdec strings 20" leaves [setfield, bigdec, 20] and sets addStrings.
		int n=2;
		for(int i=2; i<args.length; i++) {
			if(args[i].equalsIgnoreCase("strings")) addStrings=true;
			else args[n++]=args[i];
		}
		args = Arrays.copyOf(args, n);
		if(name.equalsIgnoreCase("bigdec")) {
			// With no precision given, DECIMAL64 is used rather than the DECIMAL128 the console
			// starts with.
			if(args.length==2) {
				mc = MathContext.DECIMAL64;	
			} else if(args.length==3) {
				String prec = args[2];
				if(prec.equalsIgnoreCase("unlimited")){
					mc = MathContext.UNLIMITED;
				} else {
					// One argument sets the precision with HALF_UP rounding; a non-numeric
					// precision makes the MathContext constructor throw IllegalArgumentException.
					mc = new MathContext("precision="+prec+" roundingMode=HALF_UP");
				}
			} else if(args.length>=4){
				String prec = args[2];
				// Upper-casing lets "up" match the RoundingMode name UP; any arguments after the
				// rounding mode are ignored.
				String rnd = args[3].toUpperCase();
				mc = new MathContext("precision="+prec+" roundingMode="+rnd);
			}
			type = Type.BIGDEC;
			initialise();	
			return Console.SPEC_ACTION.BREAK;	
		} else if(name.equalsIgnoreCase("mixed")) {
			// Parses precision and rounding exactly as the bigdec branch does.
			if(args.length==2) {
				mc = MathContext.DECIMAL64;	
			} else if(args.length==3) {
				String prec = args[2];
				if(prec.equalsIgnoreCase("unlimited")){
					mc = MathContext.UNLIMITED;
				} else {
					mc = new MathContext("precision="+prec+" roundingMode=HALF_UP");
				}
			} else if(args.length>=4){
				String prec = args[2];
				String rnd = args[3].toUpperCase();
				mc = new MathContext("precision="+prec+" roundingMode="+rnd);
			}
			type = Type.MIXED;
			initialise();	
			return Console.SPEC_ACTION.BREAK;	
		} else if(name.equalsIgnoreCase("fixed")) {
			// One argument sets the scale with unlimited precision; a second adds a rounding mode
			// with precision 0. With no argument, mc and scale keep their previous values.
			if(args.length==3) {
				scale = Integer.parseInt(args[2]);
				mc = MathContext.UNLIMITED;	
			} else if(args.length>=4){
				scale = Integer.parseInt(args[2]);
				String rnd = args[3].toUpperCase();
				mc = new MathContext("precision=0 roundingMode="+rnd);
			}
			type = Type.FIXED;
			initialise();	
			return Console.SPEC_ACTION.BREAK;	
		} else {
			// Reached only for names other than bigdec, mixed and fixed; any further arguments are
			// ignored for these types.
			for(Type field: Type.values()) {
				if(name.equalsIgnoreCase(field.name())){
					type = field;
					initialise();	
					return Console.SPEC_ACTION.BREAK;	
				}	
			}
		}
		// No type matched, so the field is left unchanged and the valid names are listed.
		println("Could not find field "+name);
		printFields();
		return Console.SPEC_ACTION.BREAK;	
	}



	@Override
	public String toString(Object res) {
		// Variables are printed through Jep's print visitor so their values follow its number
		// format.
		if(res instanceof XVariable) return ((XVariable)res).toString(jep.getPrintVisitor());
		// NaN and infinities skip the DecimalFormat and are printed by Console.
		if(res instanceof Double && Double.isFinite((Double) res) && decimalFormat!=null)
			return decimalFormat.format(res);
		return super.toString(res);
	}

	protected void printFields() {
		println("Available fields:");
		for(Type field: Type.values()) {
			String s = field.name().toLowerCase();
			// An extra tab is added to names shorter than seven letters so the descriptions line
			// up; "double" gets one, "complex" does not.
			if(s.length()<7) s += "\t";
			println(" " + s +"\t"+field.getDescription());	
		}

	}

	@Override
	public void printHelp() {
		super.printHelp();
		println("");
		println("Field selection:");
		println("  setfield [field] [prec [roundMode]] [strings]");
		for(Type field: Type.values()) {
			String s = field.name().toLowerCase();
			// Here the padding threshold is five letters, so "none" gets an extra tab while
			// "double" does not.
			if(s.length()<5) s += "\t";
			println("  setfield " + s +"\t\t"+field.getDescription());	
		}
		println("The bigdec and mixed types can have a precision set so");
		println("  setfield bigdec 4 up\t\tsets bigdecimal with 4 digit precision and rounding mode UP.");
		println("  setfield mixed 30\t\tsets a mixed field where bigdecimal numbers have 30 digit precision.");
		println("  setfield rational strings\t\tadds string support.");
		println("");
		println(ExtMessages.getString("com.brarovel.extexamples.consoles.FieldConsole.DictionaryHelp"));
	}

	public void setFormat(int places) {
		// The no-argument DecimalFormat takes its symbols, such as the decimal separator, from the
		// default locale.
		decimalFormat  = new DecimalFormat();
		// Zero minimum fraction digits print 2.0 as "2", and turning grouping off prints 1234567
		// with no separators.
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setMaximumFractionDigits(places);
		decimalFormat.setGroupingUsed(false);
		DecimalFormatSymbols us = decimalFormat.getDecimalFormatSymbols();
		// Spells out infinity and NaN so they read the same as Java's own Double output.
		us.setInfinity("Infinity");
		us.setNaN("NaN");
		decimalFormat.setDecimalFormatSymbols(us);
		// Needs jep to exist, since the format is also handed to its print visitor.
		jep.getPrintVisitor().setNumberFormat(decimalFormat);
	}

	public static void main(String args[]) {
		new FieldConsole().run(args);
	}

   /**
     * A custom function to convert a number to a double.
     */
    public static class DoublePFMC extends UnaryFunction {
		
		private static final long serialVersionUID = 350L;

		public DoublePFMC() {}

        /**
         * Accepts Integer, Long, BigInteger, Double, BigDecimal and Rational; other values, such
         * as Complex or Boolean, raise IllegalParameterException.
         */
        public Object eval(Object p1) throws EvaluationException {
            if(p1 instanceof Integer) {
                return (double) (Integer) p1;
            } else if(p1 instanceof Long) {
                return (double) (Long) p1;
            } else if(p1 instanceof BigInteger) {
            	return ((BigInteger) p1).doubleValue();
            } else if(p1 instanceof Double) {
                return p1;
            } else if(p1 instanceof BigDecimal) {
                return ((BigDecimal) p1).doubleValue();
            } else if(p1 instanceof Rational) {
                return ((Rational) p1).doubleValue();
            } else { 
                throw new IllegalParameterException(this, 0, p1);
            }
        }
    
    }
    
    /**
     * Non-static so that eval reads the console's current mc, picking up any precision set by a
     * later setfield.
     */
    public class BigDecPFMC extends UnaryFunction {
		
		private static final long serialVersionUID = 350L;

		public BigDecPFMC() {}

        public Object eval(Object p1) throws EvaluationException {
            if(p1 instanceof Integer) {
                return BigDecimal.valueOf((Integer) p1);
            } else if(p1 instanceof Long) {
                return BigDecimal.valueOf((Long) p1);
            } else if(p1 instanceof BigInteger) {
            	return new BigDecimal((BigInteger) p1);
            } else if(p1 instanceof Double) {
            	// BigDecimal.valueOf goes through Double.toString, so 0.1 becomes 0.1 rather than
            	// the exact binary expansion.
            	return BigDecimal.valueOf((Double) p1);
            } else if(p1 instanceof BigDecimal) {
                return p1;
            } else if(p1 instanceof Rational) {
            	Rational r = (Rational)p1;
                // Both parts are rounded to mc and then divided under mc; with an unlimited
                // context a non-terminating quotient such as 1/3 makes BigDecimal.divide throw
                // ArithmeticException.
                return new BigDecimal(r.getNumerator(),mc).divide(new BigDecimal(r.getDenominator(), mc), mc);
            } else { 
                throw new IllegalParameterException(this, 0, p1);
            }
        }
    
    }
    

    /**
     * A custom function to convert a number, or a numerator and denominator, to a rational.
     */
    public static class RationalPFMC extends NaryFunction {

		private static final long serialVersionUID = 350L;
		
		/**
		 * Allows one argument, a value to convert, or two, a numerator and a denominator.
		 */
		public boolean checkNumberOfParameters(int i) {
			return i==1 || i==2;
		}
		
		/**
		 * Returns null unless the value is an Integer, a BigInteger, or a Double or BigDecimal
		 * with no fractional part; Long values also give null.
		 */
		BigInteger toBigInt(Object p) {
			BigInteger bi=null;
            if(p instanceof Integer) {
            	bi = BigInteger.valueOf((Integer)p);
            }
            if(p instanceof BigInteger) {
                bi = (BigInteger) p;
            }
            if(p instanceof Double) {
            	double d = (Double) p;
            	// The cast drops the fraction, so equality holds only for whole values: 3.0 gives
            	// 3, 3.5 gives null.
            	long l = (long) d;
            	if(d == l) bi = BigInteger.valueOf(l); 
            }
            if(p instanceof BigDecimal) {
            	BigDecimal bd = (BigDecimal) p;
            	BigInteger t = bd.toBigInteger();
            	BigDecimal bd2 = new BigDecimal(t);
            	// compareTo ignores scale, so 2.00 counts as the whole number 2.
            	if(bd.compareTo(bd2)==0)
            		bi = t;
            }
            return bi;
		}

		@Override
        public Object eval(Object[] p) throws EvaluationException {
			if(p.length==1) {
				// A Rational argument is returned unchanged.
				if(p[0] instanceof Rational) {
					return p[0];
				} else {
					BigInteger bi = toBigInt(p[0]);
					if(bi != null) { //easy handle
						Rational r = new Rational(bi, BigInteger.ONE);
						return r;
					} else if(p[0] instanceof Double) {
						double d = (Double) p[0];
						// Tries denominators 2 to 999999 and takes the first whose multiple of d
						// lies within 1e-9 of a whole number. For 0.75 the multiples are 1.5,
						// 2.25, then 3.0 at i=4, giving 3/4. Whole doubles never get here, as
						// toBigInt already handled them.
						for(int i=2; i<1000000; i++) {
				        	double dd = d*i;
				        	double f = Math.rint(dd);
				        	if(Math.abs(dd-f)<1e-9) {
				        		Rational r = Rational.valueOf((int)f, i);
				        		return r;
				        	}
				        }
						throw new EvaluationException("Cannot convert double " + d + " to a rational number.");
					} else if(p[0] instanceof BigDecimal) {
						BigDecimal d = (BigDecimal) p[0];
						BigDecimal i2 = BigDecimal.valueOf(2);
						// Tries denominators 2 to 999, with i2 tracking i; for 0.25 the products
						// are 0.50, 0.75, then 1.00 at 4, giving 1/4. A value such as 0.001 needs
						// 1000 and so ends in the exception.
						for(int i=1; ++i<1000;) {
							BigDecimal dd = d.multiply(i2);
							BigInteger t = dd.toBigInteger();
			            	BigDecimal bd2 = new BigDecimal(t);
			            	if(dd.compareTo(bd2)==0)
			            		return new Rational(t, i2.toBigInteger());
			            	i2 = i2.add(BigDecimal.ONE);
						}
						throw new EvaluationException("Cannot convert BigDecimal " + d + " to a rational number.");
					} else 
						throw new IllegalParameterException(this,0,p[0]);

				}
			} else if(p.length==2) {
				BigInteger n = toBigInt(p[0]);
				BigInteger d = toBigInt(p[1]);
				// Both parts must pass toBigInt, so rational(3, 4) works but rational(1.5, 2)
				// raises IllegalParameterException.
				if(n!=null && d!=null) { //easy handle
					Rational r = new Rational(n,d);
					return r;
				} else {
					throw new IllegalParameterException(this,p[0],p[1]);
				}
			} else {
				throw new IllegalParameterException(this,p[0],p[2]);
			}
        }
    
    }


	
	public static class RationalDoubleNumberFactory implements NumberFactory {
		private static final long serialVersionUID = 330L;

		final MathContext mc;

		public RationalDoubleNumberFactory(MathContext mc) {this.mc=mc; }

		public static final Rational MINUS_ONE=Rational.MINUSONE;
		public static final Rational ONE=Rational.ONE;
		public static final Rational TWO=Rational.TWO;
		public static final Rational ZERO=Rational.ZERO;


		public Object createNumber(String s) {
			// Literals with no point and no exponent become whole rationals: "42" gives 42/1.
			if(!s.contains(".") && !s.toLowerCase().contains("e")) {
					BigInteger bi= new BigInteger(s);
	            	Rational r = new Rational(bi,BigInteger.ONE);
					return r;
			} else {
				// long mantissas are kept as BigDecimal to avoid losing digits
				int lE = s.indexOf('e');
				// Counts the characters before a lower-case e, or the whole length otherwise; an
				// upper-case E is not found by indexOf, so its exponent is counted too.
				int mlE = lE>0? lE-1 : s.length();
				// More than 15 characters keeps the literal as a BigDecimal: "3.14159265358979323"
				// stays exact, while "2.5" and "1.5e3" become doubles.
				if(mlE>15) {
					return new BigDecimal(s);
				} else {
					return Double.valueOf(s);
				}
			}
		}
	
		public Object createNumber(double val) {
			// Whole values within int range become rationals, 3.0 giving 3/1; 2.5, or 3e9 which
			// the cast clamps, stays a Double.
			int i = (int) val;
			if(i == val)
				return new Rational(i);
			return val;
		}

		public Object createNumber(int val) {
			return new Rational(val);
		}

		public Object createNumber(short val) {
			return new Rational(val);
		}

		public Object createNumber(long val) {
			return new Rational(val);
		}
		public Object createNumber(float f) { 
			return createNumber((double)f); 
		}

		public Object createNumber(boolean b) {
			return b? Rational.ONE : Rational.ZERO;
		}
		
		public Object  createNumber(Number n) {
			// Goes through doubleValue, so a Long beyond int range comes back as a Double and a
			// BigDecimal may lose digits.
			return createNumber(n.doubleValue());
		}
		
		public Object  createNumber(Complex c) {
			return c;
		}

		public Object getMinusOne() {return MINUS_ONE;}

		public Object getOne() {return ONE;}

		public Object getTwo() {return TWO;}

		public Object getZero() {return ZERO;}

		public JepComponent getLightWeightInstance() {
			// Shares this instance, whose only state is the final MathContext.
			return this;
		}

		public void init(Jep jep) {}
	}
	
	public static class RationalToBigDecDecorator extends FieldDecorator {

		private static final long serialVersionUID = 330L;

		/**
		 * Converts from Rationals to BigDecimals.
		 */
		public RationalToBigDecDecorator(FieldI baseField) {
			super(baseField);
		}


		/**
		 * Converts the source values to the type required by this field
		 * Should accept any null values
		 */
		@Override
		public Object convertInput(Object o) throws EvaluationException {
			// BigDecimals pass through; any type other than BigDecimal or Rational gives null.
			if(o instanceof BigDecimal)
				return o;
			if(o instanceof Rational) {
				Rational r = (Rational) o;
				// A rational whose denominator is 1 converts exactly; others are divided by the
				// wrapped BigDecimalField, so 1/4 becomes 0.25 under that field's MathContext.
				if(r.getDenominator().intValue()==1) {
					return new BigDecimal(r.getNumerator());
				} else { // convert to a BigDecimal division
					return super.div(new BigDecimal(r.getNumerator()), new BigDecimal(r.getDenominator()));
				}
			}
			return null;
		}
	


	
		@Override
		public Object convertOutput(Object o) {
			// Results stay BigDecimals.
			return o;
		}

	}
	

	public static class RationalBigDecToDoubleDecorator extends FieldDecorator {

		private static final long serialVersionUID = 330L;

		/**
		 * Converts from BigDecimals and Rationals to double
		 */
		public RationalBigDecToDoubleDecorator(FieldI baseField) {
			super(baseField);
		}


		/**
		 * Converts the source values to the type required by this field
		 * Should accept any null values
		 */
		@Override
		public Object convertInput(Object o) {
			// Big decimals and rationals are narrowed to double, doubles pass through, and every
			// other type gives null.
			if(o instanceof BigDecimal)
				return ((BigDecimal)o).doubleValue();
			if(o instanceof Rational)
				return ((Rational)o).doubleValue();
			if(o instanceof Double)
				return o;
			return null;
		}
	


	
		@Override
		public Object convertOutput(Object o) {
			return o;
		}

	}
	
	public static class AllToComplexDecorator extends FieldDecorator {

		private static final long serialVersionUID = 330L;
		
		public AllToComplexDecorator(FieldI baseField) {
			super(baseField);
		}

		/**
		 * Converts the source values to the type required by this field
		 * Should accept any null values
		 */
		@Override
		public Object convertInput(Object o) {
			// Each accepted number is wrapped as a Complex built from its double value; Complex
			// passes through and other types give null.
			if(o instanceof BigDecimal)
				return new Complex(((BigDecimal)o).doubleValue());
			if(o instanceof Rational)
				return new Complex(((Rational)o).doubleValue());
			if(o instanceof Double)
				return new Complex(((Double)o).doubleValue());
			if(o instanceof Complex)
				return o;
			return null;
		}

		@Override
		public Object convertOutput(Object o) {
			return o;
		}

	}
}
