package com.brarovel.extensions.structure;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.GrammarParser;
import com.brarovel.jep.configurableparser.Lookahead2Iterator;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * This can be used to parse a string containing a C-style sequence of statements.
 Allowable statements are
 <pre>
statement = block | if | while | for | continue ; | break ; | exp ;
 </pre>
 */
public class StatementRule implements GrammaticalRuleI
{
    private static final long serialVersionUID = 350;

    final List<GrammaticalRuleI> rules = new ArrayList<GrammaticalRuleI>();

    public boolean addRule(GrammaticalRuleI rule) 
    {
        return rules.add(rule);
    }

    public List<GrammaticalRuleI> getRules() {
        return rules;
    }

    @Override
    public Node match(Lookahead2Iterator<Token> it, GrammarParser parser) throws ParseException
    {

        for(GrammaticalRuleI rule: rules) {
            Node res = rule.match(it, parser);
            if(res !=null)
                return res;
        }
        return null;

    }


    @Override
    public void init(Jep jep) { }

}
