/*
 * Keeps symbol tokens in the order they were added. match returns a copy of the first token whose
 * source is a prefix of the input, so insertion order settles overlaps: "=" added before "=="
 * would always win.
 */
package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.util.ArrayList;

public class SymbolTokenMatcher implements TokenMatcher {
    private static final long serialVersionUID = 300L;

    final private ArrayList<SymbolToken> tokens = new ArrayList<SymbolToken>();

    public SymbolTokenMatcher() {
    }

    
    public Token match(String s) {
        for(SymbolToken st : tokens) {
            String op = st.getSource();
            if (s.startsWith(op)) {
                return st.cloneToken();
            }
        }
        return null;
    }

    public boolean add(SymbolToken t) {
        return tokens.add(t);
    }


    public void init(Jep j) {
    }
    
    /**
     * Exact lookup that returns the stored token itself, not a copy.
     */
    public SymbolToken getSymbolToken(String s) {
        for (SymbolToken st: tokens) {
            if (s.equals(st.getSource())) {
                return st;
            }
        }
        return null;
    }
}
