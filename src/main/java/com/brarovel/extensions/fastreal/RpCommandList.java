package com.brarovel.extensions.fastreal;

import java.io.Serializable;

/**
 * A list of the commands compiled by {@link RpEval} in the RPN form.
 */
public final class RpCommandList implements Serializable {
	private static final long serialVersionUID = 330L;

	private static final int STACK_INC = 10;
	/** Slots at or past commandPos are unused. */
	RpCommand[] commands = new RpCommand[STACK_INC];
	private short commandPos;

	RpCommandList() {}

	private void ensureSpace() {
		if(commandPos == commands.length) {
			RpCommand[] newCommands = new RpCommand[commands.length+STACK_INC];
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			commands = newCommands;
		}
	}

	final void addCommand(short command) {
		ensureSpace();
		commands[commandPos] = new RpCommand(command);
		commandPos++;
	}

	final void addCommand(short command, short aux) {
		ensureSpace();
		commands[commandPos] = new RpCommand(command,aux);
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
	 * Gets a command
	 * @param i index of the command
	 * @return the command
	 */
	public RpCommand getCommand(int i) {
		return commands[i];
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<commandPos;i++) {
			sb.append(commands[i].toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * The commands with the variable and function names of an evaluator.
	 * @param ev the evaluator
	 * @return one line per command
	 */
	public String toString(RpEval ev) {
		return ev.toString(this);
	}
}
