/*
 * Rejects every parse request with a ParseException, so a component set can hold a parser that
 * cannot read expressions; the shared NULL_PARSER instance serves as its own light weight copy.
 */
package com.brarovel.jep.misc;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Parser;
import com.brarovel.jep.parser.Node;

import java.io.Reader;

/**
 * This class implements the null parser.
 * Singleton instance to use is NullParser.NULL_PARSER
 */
public class NullParser implements Parser {
    private static final long serialVersionUID = 300L;
    /** Singleton instance */
    public static final NullParser NULL_PARSER = new NullParser();

    @Override
    public void init(Jep jep) {}
    
    public Node continueParse() throws ParseException {
        throw new ParseException(JepMessages.getString("misc.NullParser.NullParserCannotParserExpressions"));
    }

    public Node parse(Reader stream) throws ParseException {
        throw new ParseException(JepMessages.getString("misc.NullParser.NullParserCannotParserExpressions"));
    }

    /**
     * Ignores the stream, since parse and continueParse throw whatever input was given.
     */
    public void restart(Reader stream) {
    }

    public JepComponent getLightWeightInstance() {
        // Returns itself rather than a copy, because the parser holds no state to share.
        return this;
    }
}
