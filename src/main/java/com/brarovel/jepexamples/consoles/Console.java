package com.brarovel.jepexamples.consoles;

import com.brarovel.jep.Evaluator;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jepexamples.EgMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A simple console application: each line read from standard input is either one of the console's
 * own commands (see {@link #printHelp()}) or an expression, which is parsed, evaluated and its
 * value printed. The console ends at the end of input or on the quit command.
 * <p>
 * Subclasses change the Jep instance in {@link #initialise()}, the processing of each equation in
 * {@link #processEquation(Node)}, add commands in {@link #testSpecialCommands(String)} and change
 * how values are printed in {@link #toString(Object)}.
 * All output goes through {@link #print(Object)} and {@link #println(Object)}, which write to the
 * current <code>System.out</code>.
 */
public class Console {

	/**
	 * The result of {@link Console#testSpecialCommands(String)}.
	 */
	public enum SPEC_ACTION {
		/** Not a console command: the line is parsed and evaluated. */
		CONTINUE,
		/** The command has been handled: nothing is evaluated. */
		BREAK,
		/** Nothing to evaluate, such as an empty line. */
		EMPTY,
		/** Quit the console. */
		EXIT
	}

	/** The parser and evaluator used by the console. */
	protected Jep jep;

	/** The lines entered, oldest first. */
	protected List<String> history = new ArrayList<>();

	/** Whether the prompt shows the number of the next history entry. */
	protected boolean showHistory = false;

	/** Format for Double values, null for the plain form. Set by the format command. */
	protected NumberFormat format = null;

	/**
	 * Constructor; the Jep instance is only built by {@link #initialise()}.
	 */
	public Console() {
	}

	/**
	 * Builds the Jep instance: the standard components, which allow assignment, undeclared variables
	 * and implicit multiplication.
	 */
	public void initialise() {
		jep = new Jep();
	}

	/**
	 * @return the Jep instance used by the console
	 */
	public Jep getJep() {
		return jep;
	}

	/**
	 * Runs the console: initialises it, processes each argument as a command line, then reads and
	 * processes lines from standard input until the end of input or the quit command.
	 * @param args command lines to process first
	 */
	public void run(String[] args) {
		initialise();
		printIntroText();
		if (args != null) {
			for (String arg : args) {
				if (!processCommand(arg))
					return;
			}
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		try {
			while (true) {
				print(getPrompt());
				System.out.flush();
				String line = br.readLine();
				if (line == null || !processCommand(line))
					break;
			}
		} catch (IOException e) {
			println(e);
		}
		println();
	}

	/**
	 * Processes one line: a console command, or else an expression which is parsed, processed by
	 * {@link #processEquation(Node)} and finished by {@link #finaliseCommand(String, Node, Object)}.
	 * Errors are printed, never thrown.
	 * @param command the line
	 * @return false if the console should quit
	 */
	public boolean processCommand(String command) {
		try {
			switch (testSpecialCommands(command)) {
			case EXIT:
				return false;
			case BREAK:
			case EMPTY:
				return true;
			default:
			}
			Node node = jep.parse(command);
			Object res = processEquation(node);
			return finaliseCommand(command, node, res);
		} catch (ParseException e) {
			println(EgMessages.format("consoles.Console.ParseError", e.getMessage()));
		} catch (JepException | RuntimeException e) {
			println(EgMessages.format("consoles.Console.Error", e.getMessage() != null ? e.getMessage() : e));
		}
		return true;
	}

	/**
	 * Evaluates an equation and prints its value.
	 * @param node the parsed equation
	 * @return the value
	 * @throws JepException on error
	 */
	public Object processEquation(Node node) throws JepException {
		Object res = jep.evaluate(node);
		println(res);
		return res;
	}

	/**
	 * Called after each equation has been processed: adds the command to the history.
	 * @param command the line entered
	 * @param node the parsed equation
	 * @param result its value
	 * @return true to carry on, false to quit
	 */
	public boolean finaliseCommand(String command, Node node, Object result) {
		history.add(command);
		return true;
	}

	/**
	 * Tests for the console commands and runs them.
	 * @param command the line entered
	 * @return {@link SPEC_ACTION#CONTINUE} if the line is to be evaluated
	 */
	public SPEC_ACTION testSpecialCommands(String command) {
		String[] args = split(command);
		if (args.length == 0)
			return SPEC_ACTION.EMPTY;
		String cmd = args[0];
		if (isCommand(cmd, "Quit") || isCommand(cmd, "Exit"))
			return SPEC_ACTION.EXIT;
		if (isCommand(cmd, "Help")) {
			printHelp();
		} else if (isCommand(cmd, "Functions")) {
			printFunctions();
		} else if (isCommand(cmd, "Operators")) {
			printOperators();
		} else if (isCommand(cmd, "History")) {
			if (args.length > 1)
				showHistory = args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.On"));
			else
				for (int i = 0; i < history.size(); i++)
					println((i + 1) + "\t" + history.get(i));
		} else if (isCommand(cmd, "SetMonitor")) {
			setMonitor(args);
		} else if (isCommand(cmd, "ShowCalls")) {
			showCalls();
		} else if (isCommand(cmd, "ShowTree")) {
			showTree();
		} else if (isCommand(cmd, "SetArrayOffset")) {
			try {
				setIndexShift(Integer.parseInt(args[1]));
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				println(EgMessages.getString("consoles.Console.SetArrayOffsetUsage"));
			}
		} else if (isCommand(cmd, "Format")) {
			return setFormat(command, args);
		} else {
			return SPEC_ACTION.CONTINUE;
		}
		return SPEC_ACTION.BREAK;
	}

	private boolean isCommand(String word, String name) {
		return word.equalsIgnoreCase(EgMessages.getString("consoles.Console." + name + "Command"));
	}

	/**
	 * Splits a line into words separated by white space.
	 * @param line the line
	 * @return the words, the command first
	 */
	public String[] split(String line) {
		String s = line.trim();
		return s.isEmpty() ? new String[0] : s.split("\\s+");
	}

	/**
	 * The format command: <code>format n</code> prints numbers with at most n fraction digits,
	 * <code>format pattern</code> uses a DecimalFormat pattern and <code>format</code> alone goes back to
	 * the plain form.
	 * @param base the line entered
	 * @param args its words
	 * @return the action
	 */
	protected SPEC_ACTION setFormat(String base, String[] args) {
		if (args.length < 2) {
			format = null;
		} else {
			try {
				DecimalFormat df = new DecimalFormat();
				df.setMinimumFractionDigits(0);
				df.setMaximumFractionDigits(Integer.parseInt(args[1]));
				df.setGroupingUsed(false);
				format = df;
			} catch (NumberFormatException e) {
				try {
					format = new DecimalFormat(base.trim().substring(args[0].length()).trim());
				} catch (IllegalArgumentException e2) {
					println(e2.getMessage());
					return SPEC_ACTION.BREAK;
				}
			}
		}
		jep.getPrintVisitor().setNumberFormat(format);
		return SPEC_ACTION.BREAK;
	}

	/**
	 * Sets the offset of the first element of a list: <code>setarrayoffset 0</code> makes v[0] the
	 * first element, any other value v[1].
	 * @param shift the index of the first element
	 */
	public void setIndexShift(int shift) {
		jep.getOperatorTable().getEle().setPFMC(new Ele(shift == 0));
	}

	/**
	 * The setmonitor command: with no option, or <code>times</code>, the calls are counted and timed,
	 * with <code>calls</code> only counted, <code>off</code> goes back to the standard evaluator.
	 * @param args the words of the command
	 */
	public void setMonitor(String[] args) {
		FastEvaluator ev = null;
		if (args.length > 1) {
			if (args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Off")))
				ev = new FastEvaluator();
			if (args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Calls")))
				ev = new MonitoringEvaluator(MonitoringEvaluator.Type.DO_NOT_MEASURE_TIME);
			if (args[1].equalsIgnoreCase(EgMessages.getString("consoles.Console.SetMonitorCommand.Times")))
				ev = new MonitoringEvaluator(MonitoringEvaluator.Type.MEASURE_TIME);
		} else {
			ev = new MonitoringEvaluator(MonitoringEvaluator.Type.MEASURE_TIME);
		}
		// an unrecognised option leaves the evaluator as it is
		if (ev != null)
			setEvaluator(ev);
	}

	/**
	 * Sets the evaluator used by jep.
	 * @param evaluator the evaluator
	 */
	public void setEvaluator(Evaluator evaluator) {
		jep.setComponent(evaluator);
	}

	/**
	 * Prints the table of calls recorded by a monitoring evaluator.
	 */
	public void showCalls() {
		if (jep.getEvaluator() instanceof MonitoringEvaluator mev)
			print(mev.justifiedCallTable());
	}

	/**
	 * Prints the tree of calls recorded by a monitoring evaluator.
	 */
	public void showTree() {
		if (jep.getEvaluator() instanceof MonitoringEvaluator mev)
			print(mev.justifiedCallTree());
	}

	/**
	 * Prints each function with its description.
	 */
	public void printFunctions() {
		FunctionTable ft = jep.getFunctionTable();
		for (String name : new TreeSet<>(ft.keySet()))
			println(name + "\t" + ft.getFunction(name).getDescription());
	}

	/**
	 * Prints each operator with its description.
	 */
	public void printOperators() {
		for (Operator op : jep.getOperatorTable().getOperators()) {
			PostfixMathCommandI pfmc = op.getPFMC();
			println(op.getSymbol() + "\t" + (pfmc == null ? op.getName() : pfmc.getDescription()));
		}
	}

	/**
	 * @return the prompt, with the number of the next history entry if the history is shown
	 */
	public String getPrompt() {
		String s = showHistory ? (history.size() + 1) + " " : "";
		return s + EgMessages.getString("consoles.Console.Prompt");
	}

	/**
	 * Prints a banner and the standard help line.
	 */
	public void printIntroText() {
		println(EgMessages.getString("consoles.Console.IntroText"));
		printStdHelp();
	}

	/**
	 * Prints a line on how to get help and quit.
	 */
	public void printStdHelp() {
		println(EgMessages.getString("consoles.Console.StdHelp"));
	}

	/**
	 * Prints the console commands.
	 */
	public void printHelp() {
		println(EgMessages.getString("consoles.Console.Help"));
	}

	/**
	 * Converts a value to the text printed: Doubles with the format set by the format command, other
	 * values by String.valueOf.
	 * @param o the value
	 * @return its text
	 */
	public String toString(Object o) {
		if (format != null && o instanceof Double)
			return format.format(o);
		return String.valueOf(o);
	}

	/**
	 * Prints a value to the current standard output.
	 * @param o the value, converted by {@link #toString(Object)}
	 */
	public void print(Object o) {
		System.out.print(toString(o));
	}

	/**
	 * Prints a value and a new line to the current standard output.
	 * @param o the value, converted by {@link #toString(Object)}
	 */
	public void println(Object o) {
		System.out.println(toString(o));
	}

	/**
	 * Prints a new line.
	 */
	public void println() {
		System.out.println();
	}

	/**
	 * A PrintStream that writes through the console's {@link Console#print(Object)}, so library code
	 * printing to a stream prints in the console.
	 */
	public class JepPrintStream extends PrintStream {
		public JepPrintStream() {
			super(OutputStream.nullOutputStream(), true);
		}

		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] buf, int off, int len) {
			Console.this.print(new String(buf, off, len));
		}
	}

	/**
	 * Runs the console.
	 * @param args command lines to process first
	 */
	public static void main(String[] args) {
		Console c = new Console();
		c.run(args);
	}
}
