package com.brarovel.jep;

import java.text.MessageFormat;

/**
 * Exception thrown to indicate a parse error.
 * Optionally records the line and column where the error occurred.
 *
 */
public class ParseException extends JepException {
  private static final long serialVersionUID = 300L;
  /**
   * Line number where parsing error occurred.
   */
  int lineNumber = -1;
  /**
   * Character number where parsing error occurred.
   */
  int columnNumber = -1;

  /**
   * The current expression being parsed.
   */
  String currentLine = null;

  /**
   * The underlying exception thrown by the generated parser, if any.
   *
   * @see com.brarovel.jep.parser.ParseException
   */
  public com.brarovel.jep.parser.ParseException jccpe = null;

  /**
   * Constructs a new instance of <code>ParseException</code> with no message.
   */
  public ParseException() {
  }

  /**
   * Constructs a new instance of <code>ParseException</code> with a specified message.
   *
   * @param message a plain text message.
   */
  public ParseException(String message) {
    super(message);
  }

  /**
   * Constructs a new instance of <code>ParseException</code> with a specified message
   * and the position where the error occurred.
   *
   * @param message  a plain text message.
   * @param lineNumber line number
   * @param columnNumber column number
   */
  public ParseException(String message, int lineNumber, int columnNumber) {
    super(message);
    // A -1 in either position makes getMessage leave out the position text.
    this.lineNumber = lineNumber;
    this.columnNumber = columnNumber;
  }


  /**
   * Constructs a new instance of <code>ParseException</code> with a specified message
   * and cause.
   *
   * @param message  a plain text message.
   * @param cause the cause (which is saved for later retrieval by the Throwable.getCause() method).
   *
   */
  public ParseException(String message, Throwable cause) {
    super(message,cause);
    // Only the generated parser's exception supplies a position. Other causes leave line and
    // column at -1.
    if(cause instanceof com.brarovel.jep.parser.ParseException) {
      processJCCPE((com.brarovel.jep.parser.ParseException)cause);
    }
  }

  /**
   * Constructs a new instance of <code>ParseException</code> with a specified cause.
   *
   * @param cause the cause (which is saved for later retrieval by the Throwable.getCause() method).
   *
   */
  public ParseException(Throwable cause) {
    super(cause);
    if(cause instanceof com.brarovel.jep.parser.ParseException) {
      processJCCPE((com.brarovel.jep.parser.ParseException)cause);
    }
  }

  /** Stores the generated parser's exception and takes the position from the token after the current one. */
  void processJCCPE(com.brarovel.jep.parser.ParseException err) {
    // Stored even when no position can be read, so getMessage still returns this exception's
    // message.
    jccpe = err;
    // The position comes from the token after currentToken. If either token is null, line and
    // column keep their earlier values.
    if(err.currentToken!=null) {
      if(err.currentToken.next!=null) {
        this.lineNumber = err.currentToken.next.beginLine;
        this.columnNumber = err.currentToken.next.beginColumn;
      }
    }
  }

  /**
   * Gets the line number where this exception occured.
   *
   * @return the line number where parsing broke down.
   */
  public int getLineNumber() {
    return lineNumber;
  }

  /**
   * Gets the character number where this exception occured.
   *
   * @return the character number where parsing broke down.
   */
  public int getColumnNumber() {
    return columnNumber;
  }

  /**
   * Sets the position indicated in this exception.
   * @param lineNum line number
   * @param colNum character number
   */
  public void setPosition(int lineNum, int colNum) {
    // While jccpe is set, getMessage ignores this position and returns the generated parser's
    // message.
    this.lineNumber = lineNum;
    this.columnNumber = colNum;
  }

  /**
   * Generates a human readable message from the exception.
   * Overides {@link Throwable#getMessage()}.
   *
   * @return <b>String</b> containing the exception description.
   */
  @Override
  public String getMessage() {
    // The generated parser's message takes priority over any stored position or plain message.
    if(jccpe!=null) {
      return jccpe.getMessage();
    }
    else if (lineNumber!=-1&&columnNumber!=-1) {
      // The localised pattern receives the line, the column and the plain message as arguments 0,
      // 1 and 2.
      return MessageFormat.format(
          JepMessages.getString("ParseException.LineColumnMessage"), 
          lineNumber, columnNumber, super.getMessage());
    } else {
      return super.getMessage();
    }
  }
}
