package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.tokens.StringToken;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.text.MessageFormat;

/**
 * Matcher for String literals which handles escape sequences.
 * 
 *
 */
public class StringTokenMatcher2 implements TokenMatcher {
    private static final long serialVersionUID = 300L;
    final private char delim;
    final boolean includeQuotes;

    /**
     * Constructs the token Matcher for strings enclosed by the given delimiter.
     * 
     * @param delim the delimiter expected
     * @param incQuotes whether the built tokens include the quotes
     */
    public StringTokenMatcher2(char delim, boolean incQuotes) {
        this.delim = delim;
        this.includeQuotes = incQuotes;
    }

    @Override
    public Token match(String s) throws ParseException {
        if (s.charAt(0) != delim) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i=1; i<s.length(); i++) {
            char c = s.charAt(i);
            // An unescaped delimiter ends the literal. For the input 'ab'+1 with delimiter ', this
            // returns at i=3 with source 'ab' and value ab. An escaped delimiter never reaches
            // here, because the backslash branch skips it.
            if (c==delim) {
                return buildToken(s.substring(0,i+1), sb.toString());
            } if (c=='\\') {
                i++;
                if (i>=s.length()) return null;
                char cn = s.charAt(i);
                switch (cn) {
                case '"':sb.append('"');break;
                case '\'': sb.append('\''); break;
                case '\\':sb.append('\\');break;
                case 'b': sb.append('\b');break;
                case 'f':sb.append('\f');break;
                case 'n':sb.append('\n');break;
                case 'r':sb.append('\r');break;
                case 't':sb.append('\t');break;
                case 'u':
                    try {
                    // Exactly four hex digits must follow u, at positions i+1 to i+4, so the input
                    // needs at least i+5 characters; i then moves past them.
                    if (s.length()<i+1+4) {
                        throw new ParseException(
                            MessageFormat.format(JepMessages.getString("configurableparser.matchers.StringTokenMatcher2.MalformedUnicodeEscape"), s));
                    }
                    String codeString = s.substring(i+1, i+5);
                    int code = Integer.parseInt(codeString, 16);
                    char[] uc = Character.toChars(code);
                    sb.append(uc);
                    i+=4;
                    break;
                    } catch (NumberFormatException nfe) {
                        throw new ParseException(
                                MessageFormat.format(JepMessages.getString("configurableparser.matchers.StringTokenMatcher2.MalformedUnicodeEscape"), s));
                    }
                default:
                    // Beyond the end of the input these are 'Z', which fails the 0-7 tests, so no
                    // read goes past the string's end.
                    char cn1 = s.length()>i+1? s.charAt(i+1):'Z';
                    char cn2 = s.length()>i+2? s.charAt(i+2):'Z';
                    	int code;
                    // try an octal sequence
                    if (cn>='0' && cn<='7') {
                        if (cn1>='0' && cn1<='7') {
                            if (cn2>='0' && cn2<='7') {
                                code = Integer.parseInt(s.substring(i,i+3),8);
                                i+=2;
                            } else {
                                // extra char not in range
                                code = Integer.parseInt(s.substring(i,i+2),8);
                                i+=1;
                            }
                        } else {
                            // 2nd char not in range
                            code = Integer.parseInt(s.substring(i,i+1),8); 
                        }	
                        // Three digits can exceed a byte: \400 is 256, and such input yields no
                        // token.
                        if (code>0xff) return null;
                        char[] uc = Character.toChars(code);
                        sb.append(uc);
                        break;
                    }
                    // Any other character after a backslash is rejected.
                    throw new ParseException(
                            MessageFormat.format(JepMessages.getString("configurableparser.matchers.StringTokenMatcher2.IllegalEscapeSequence"), cn));	
                }
            } else {
                sb.append(c);
            }
        }
        // Reaching the end without a closing delimiter counts as no match.
        return null;
    }

    private Token buildToken(String source, String uquote) {
        return new StringToken(source, uquote, delim, includeQuotes);
    }

    public static StringTokenMatcher2 doubleQuoteStringMatcher() {
        return new StringTokenMatcher2('\"', false);
    }

    public static StringTokenMatcher2 singleQuoteStringMatcher() {
        return new StringTokenMatcher2('\'',false);
    }

    public static StringTokenMatcher2 singleQuoteStringMatcher(boolean incQuotes) {
        return new StringTokenMatcher2('\'',incQuotes);
    }

    @Override
    public void init(Jep j) {
    }

}
