/*
 * Recognises operator symbols at the start of the input. init builds a table from each symbol to
 * every operator spelled that way, then one OperatorToken per symbol. Both tables sort the longest
 * symbol first, so match tries longer symbols before their prefixes and returns a copy of the
 * first one that starts the input and ends on a word boundary. The tables are transient, so init
 * must run before match, including after deserialization.
 */
package com.brarovel.jep.configurableparser.matchers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.configurableparser.tokens.OperatorToken;
import com.brarovel.jep.configurableparser.tokens.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class OperatorTokenMatcher implements TokenMatcher {
    private static final long serialVersionUID = 300L;
    /**
     * One symbol may map to several operators.
     */
    private transient SortedMap<String, List<Operator>> map;
    private transient SortedMap<String, OperatorToken> tokens;

    /**
     * Longer strings sort first and ties sort alphabetically, e.g. "<=" comes before "<".
     */
    static class OTMComp implements Comparator<String>, Serializable {
        private static final long serialVersionUID = 300L;
        public int compare(String s1, String s2) {
            int len = s2.length() - s1.length();
            if (len == 0)
                return s1.compareTo(s2);
            return len;
        }
    }

    public void init(Jep j) {
        init(j.getOperatorTable());
    }

    public void init(OperatorTableI os) {
        Comparator<String> comp = new OTMComp();

        map = new TreeMap<String, List<Operator>>(comp);

        for (Operator op : os.getOperators()) {
            String symbol = op.getSymbol();

            // Operators flagged notInParser get no symbol, and their alternate symbols are skipped
            // too.
            if (op.notInParser()) continue;

            addSymbol(op, symbol);
            List<String> alt = op.getAltSymbols();
            if (alt != null) {
                for (String s : alt)
                    addSymbol(op, s);
            }
            if (op.isTernary()) {
                // A ternary's second symbol is mapped to its right-hand operator.
                String symbol2 = ((TernaryOperator)op).getRhsSymbol();
                addSymbol(((TernaryOperator)op).getRhsOperator(), symbol2);
            }
        }

        tokens = new TreeMap<String, OperatorToken>(comp);

        for (String k : map.keySet()) {
            tokens.put(k, new OperatorToken(map.get(k), k));
        }
    }

    private List<Operator> addSymbol(Operator op, String symbol) {
        List<Operator> ol = map.get(symbol);
        if (ol == null) {
            ol = new ArrayList<Operator>();
        }
        ol.add(op);
        map.put(symbol, ol);
        return ol;
    }

    /**
     * True when k is all of s, k ends in a non-identifier character, or the next character is not
     * an identifier part. So an operator "and" does not match "andy", but "+" matches "+x".
     */
    private static boolean checkCompleteWord(String s, String k) {
        int klen = k.length();
        if (s.length() == klen) return true;
        if (!Character.isUnicodeIdentifierPart(s.charAt(klen-1))) return true;
        char c = s.charAt(klen);
        if (Character.isUnicodeIdentifierPart(c))
            return false;
        else
            return true;
    }

    public Token match(String s) {
        for (Map.Entry<String, OperatorToken> ent : tokens.entrySet()) {
            String k = ent.getKey();
            if (s.startsWith(k)) {
                if (checkCompleteWord(s, k)) {
                    // A copy is returned, so the stored token is never handed out.
                    return ent.getValue().cloneToken();
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String k : map.keySet())
            sb.append(k).append(",");
        return sb.toString();
    }

}
