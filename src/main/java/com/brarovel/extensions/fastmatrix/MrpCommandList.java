package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.fastreal.AbstractEval;
import com.brarovel.extensions.matrix.Dimensions;

import java.io.Serializable;

/**
 * 
 * A list of the commands compiled in the RPN form.
 * 
 */
public final class MrpCommandList implements Serializable {
	private static final long serialVersionUID = 400L;

	/**
	 * The individual command.
	 * The data in the command is one or more short values
	 */
	public static final class MrpCommand implements Serializable {		 
		private static final long serialVersionUID = 400L;
		/**
		 * Opcode. 0 to 23 are the fixed operators, 24 to 29 are the MrpConstants list and element
		 * commands, and 50 or above marks a function call.
		 */
		short command;
		/** first auxiliary value */
		short aux1;
		/** second auxiliary value */
		short aux2;
		/** third auxiliary value */
		short aux3;
		/** 4th auxiliary value */
		short aux4;
		
		/**
		 * aux2 is set to -1 and aux3 and aux4 stay 0, so readers of a one-value command must
		 * ignore them.
		 */
		MrpCommand(short cmd, short a1) {
			command = cmd;
			aux1 = a1;
			aux2 = -1;
		}
		MrpCommand(short cmd, short a1,short a2) {
			command = cmd;
			aux1 = a1;
			aux2 = a2;
		}
		
		MrpCommand(short cmd, short a1,short a2,short a3) {
			command = cmd;
			aux1 = a1;
			aux2 = a2;
			aux3 = a3;
		}
		
		MrpCommand(short cmd, short a1, short a2, short a3, short a4) {
			command = cmd;
			aux1 = a1;
			aux2 = a2;
			aux3 = a3;
			aux4 = a4;
		}
		
		/**
		 * Only the SCALAR, VECTOR and MATRIX ids have names here; any other id, TENSOR included,
		 * prints as "null".
		 */
		private static final String dimTypeToString(int dt) {
			switch(dt) {
			case MrpConstants.SCALAR: return Dimensions.SCALAR.toString();
			case MrpConstants.VECTOR: return "Vector";
			case MrpConstants.MATRIX: return "Matrix";
			default:
				return "null";
			}
		}
		
		@Override
		public String toString() {
			// For codes 24 to 28 the aux values are printed as plain numbers, not passed through
			// dimTypeToString.
			switch(command) {
			case MrpConstants.ADD: return new StringBuilder("ADD\ttype ").append(dimTypeToString(aux1)).append(" hp ").append(aux2).toString(); 
			case MrpConstants.SUB: return new StringBuilder("SUB\ttype ").append(dimTypeToString(aux1)).append(" hp ").append(aux2).toString();
			case MrpConstants.MUL: return new StringBuilder("MUL\ttype ").append(dimTypeToString(aux1)).append(" by ").append(dimTypeToString(aux2)).append(" hp ").append(aux3).toString();
			case MrpConstants.DIV: return new StringBuilder("DIV\ttype ").append(dimTypeToString(aux1)).append(" hp ").append(aux2).toString();
			case MrpConstants.MOD: return new StringBuilder("MOD\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.POW: return new StringBuilder("POW\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.AND: return new StringBuilder("AND\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.OR: return new StringBuilder("OR\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.NOT: return new StringBuilder("NOT\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.LT: return new StringBuilder("LT\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.LE: return new StringBuilder("LE\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.GT: return new StringBuilder("GT\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.GE: return new StringBuilder("GE\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.NE: return new StringBuilder("NE\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.EQ: return new StringBuilder("EQ\ttype ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.LIST: return new StringBuilder("List type ").append(dimTypeToString(aux1)).append(" hp ").append(aux2).toString();
			case MrpConstants.DOT: return new StringBuilder("Dot type ").append(dimTypeToString(aux1)).append(" hp ").append(aux2).toString();
			case MrpConstants.CROSS: return new StringBuilder("Cross type ").append(dimTypeToString(aux1)).toString();
			case MrpConstants.ASSIGN: return new StringBuilder("Assign type ").append(dimTypeToString(aux1)).append(" no ").append(aux2).toString();
			case MrpConstants.UMINUS: return new StringBuilder("UMinus\ttype ").append(dimTypeToString(aux1)).append(" hp ").append(aux2).toString();
			case MrpConstants.POWN: return new StringBuilder("Power x^").append(aux1).toString();
			case MrpConstants.RECIP: return "RECIP";
			case MrpConstants.VLIST: return new StringBuilder("VList ").append(aux1).append(" hp ").append(aux2).toString();
			case MrpConstants.MLIST: return new StringBuilder("MList ").append(aux1).append(", ").append(aux2).append(" hp ").append(aux3).toString();
			case MrpConstants.LISTLIST: return new StringBuilder("ListList ").append(aux1).toString(); 
			case MrpConstants.MLISTLIST: return new StringBuilder("MListList ").append(aux1).append(", ").append(aux2).toString();
			case MrpConstants.VAR: return new StringBuilder("Variable\ttype ").append(dimTypeToString(aux1)).append("\tnum ").append(aux2).toString();
			case MrpConstants.CONST: return new StringBuilder("Constant\tnum ").append(aux1).toString();
			// Any code not matched above is printed as a function whose index is command-FUN, for
			// example 57 gives index 7.
			default: return new StringBuilder("Function ").append(AbstractEval.staticGetFunction(command-MrpConstants.FUN)).append(" args ").append(aux1).append(" ").append(aux2).append(" ").append(aux3).append(" ").append(aux4).toString();
			}
		}
		
		/**
		 * Output string where the function names are represented by the mrpEval
		 * @param ev MrpEval containing function names
		 * @return String representation
		 */
		public String toString(MrpEval ev) {
			// commands below 50 are not function calls
			if(command<MrpConstants.FUN) return toString();
			// Codes 50 to 54 name the function by aux1 and print the argument count given by the
			// code. Higher codes find the function by command-FUN and print all four aux values.
			switch(command) {
			case MrpConstants.FUN: return new StringBuilder("Function 0 args\t").append(ev.getFunction(aux1)).append(" ").append(aux2).append(" ").append(aux3).append(" ").append(aux4).toString();
			case MrpConstants.FUN+1: return new StringBuilder("Function 1 arg\t").append(ev.getFunction(aux1)).append(" ").append(aux2).append(" ").append(aux3).append(" ").append(aux4).toString();
			case MrpConstants.FUN+2: return new StringBuilder("Function 2 args\t").append(ev.getFunction(aux1)).append(" ").append(aux2).append(" ").append(aux3).append(" ").append(aux4).toString();
			case MrpConstants.FUN+3: return new StringBuilder("Function 3 args\t").append(ev.getFunction(aux1)).append(" ").append(aux2).append(" ").append(aux3).append(" ").append(aux4).toString();
			case MrpConstants.FUN+4: return new StringBuilder("Function 4 args\t").append(ev.getFunction(aux1)).append(" ").append(aux2).append(" ").append(aux3).append(" ").append(aux4).toString();
			default: return new StringBuilder("Function ").append(ev.getFunction(command-MrpConstants.FUN)).append(" args ").append(aux1).append(" ").append(aux2).append(" ").append(aux3).append(" ").append(aux4).toString();
			}
		}
	}
	
	/**
	 * STACK_INC is static, so it is already set when this field is initialised even though it is
	 * declared below.
	 */
	MrpCommand[] commands = new MrpCommand[STACK_INC];
	private static final int STACK_INC = 10;
	/**
	 * Number of filled entries. Slots at or past it may be null or unused.
	 */
	private short commandPos;
	private int finalType;
	private Dimensions resultDim;

	MrpCommandList() {}

	/**
	 * When full, the array grows by STACK_INC. For example, the 11th command enlarges it from 10
	 * slots to 20. All four overloads grow it the same way.
	 */
	final void addCommand(short command, short aux) {
		if(commandPos == commands.length) {
			MrpCommand[] newCommands = new MrpCommand[commands.length+STACK_INC];
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			commands = newCommands;
		}
		commands[commandPos] = new MrpCommand(command,aux); commandPos++;
	}
	final void addCommand(short command, short aux1,short aux2) {
		if(commandPos == commands.length) {
			MrpCommand[] newCommands = new MrpCommand[commands.length+STACK_INC];
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			commands = newCommands;
		}
		commands[commandPos] = new MrpCommand(command,aux1,aux2); 
		commandPos++;
	}
	final void addCommand(short command, short aux1,short aux2,short aux3) {
		if(commandPos == commands.length) {
			MrpCommand[] newCommands = new MrpCommand[commands.length+STACK_INC];
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			commands = newCommands;
		}
		commands[commandPos] = new MrpCommand(command,aux1,aux2,aux3); 
		commandPos++;
	}
	final void addCommand(short command, short aux1,short aux2, short aux3,short aux4) {
		if(commandPos == commands.length) {
			MrpCommand[] newCommands = new MrpCommand[commands.length+STACK_INC];
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			commands = newCommands;
		}
		commands[commandPos] = new MrpCommand(command,aux1,aux2,aux3,aux4); 
		commandPos++;
	}
	
	/**
	 * Gets the number of commands
	 * @return number of commands
	 */
	public int getNumCommands() {
		return commandPos;
	}
	
	/** 
	 * Gets the variable type of the final result
	 * @return the value type
	 * @see MrpConstants
	 */
	public int getFinalType() {
		return finalType;
	}
	
	/**
	 * dt is a type id from MrpConstants, returned later by getFinalType.
	 */
	void setResultDim(Dimensions dim,short dt) {
		this.resultDim = dim;
		this.finalType = dt;
	}
	
	@Override
	public String  toString() {
		StringBuffer sb = new StringBuffer();
		// One line per command, up to commandPos only, so unused null slots are never printed.
		for(int i=0;i<commandPos;i++) {
			sb.append(commands[i].toString()); sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Get the dimensions of the evaluation result
	 * @return dimensions of result
	 */
	public Dimensions getDimsOfResult() {
		return resultDim;
	}

	/**
	 * Gets the required command
	 * @param i index of the command
	 * @return the command
	 */
	public MrpCommand getCommand(int i) {
		// i is not checked against getNumCommands; an index between the count and the array length
		// returns null.
		return commands[i];
	}
}
