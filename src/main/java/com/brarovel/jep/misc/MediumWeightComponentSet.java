package com.brarovel.jep.misc;

import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.Parser;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;

import java.util.List;
import java.util.stream.Stream;

/**
 * A medium weight component set built from another Jep instance.
 * The function and operator tables are shallow copies of the other instance's
 * tables, and a null parser and null print visitor are used unless
 * replacements are supplied.
 * 
 *
 */
public class MediumWeightComponentSet extends ComponentSet {
    /**
     * Create a medium weight component set by copying  from another Jep instance with the same variables and functions. 
     * @param firstJep the jep instance to be copied from
     */
    public MediumWeightComponentSet(Jep firstJep) {
        // build must run first, because it sets the variable table and factory used below.
        build(firstJep);
        // New variables in this table are then created by this set's variable factory.
        varTab.setVariableFactory(varFac);
        // Both variables and constants are copied from the other instance.
        varTab.copyVariablesFrom(firstJep.getVariableTable());
    }
    
    /**
     * Create a medium weight component set by copying  from another Jep instance with the same functions. 
     * @param firstJep the jep instance to be copied from
     * @param copyConstants if true the constants are copied, defined variables are not
     */
    public MediumWeightComponentSet(Jep firstJep, boolean copyConstants) {
        build(firstJep);
        varTab.setVariableFactory(varFac);
        if(copyConstants) {
            // When copyConstants is false, no variables are copied at all.
            varTab.copyConstantsFrom(firstJep.getVariableTable());
        }
    }
    
    /**
     * Create a medium weight component set by copying  from another Jep instance with the same functions. 
     * @param baseJep the jep instance to be copied from
     * @param replacements instances to replace in the copying process
     */
    public MediumWeightComponentSet(Jep baseJep, JepComponent... replacements) {
        build(baseJep,replacements);
        varTab.setVariableFactory(varFac);
    }
    

    /**
     * For each component type, the first matching replacement is used; otherwise the base
     * instance's component is taken.
     */
    private void build(Jep jep, JepComponent... replacements) {
        NumberFactory nf = ComponentSet.findOrElse(replacements,NumberFactory.class, jep::getNumberFactory);
        setNumberFactory(nf);
        VariableFactory vf = ComponentSet.findOrElse(replacements,VariableFactory.class, jep::getVariableFactory);
        setVariableFactory(vf);
        NodeFactory nodef = ComponentSet.findOrElse(replacements,NodeFactory.class, jep::getNodeFactory);
        setNodeFactory(nodef);
        VariableTable vt = ComponentSet.findOrElse(replacements,VariableTable.class, jep::getVariableTable);
        setVariableTable(vt);

        // orElse evaluates its argument eagerly, so a shallow copy is made even when a replacement
        // table is supplied.
        FunctionTable ft = Stream.of(replacements)
                    .filter(FunctionTable.class::isInstance).map(FunctionTable.class::cast)
                    .findFirst().orElse(jep.getFunctionTable().shallowCopy());
        setFunctionTable(ft);

        OperatorTableI ot =  Stream.of(replacements)
                                .filter(OperatorTableI.class::isInstance)
                                .map(OperatorTableI.class::cast)
                                .findFirst()
                                .orElse(jep.getOperatorTable().shallowCopy());
        setOperatorTable(ot);

        Evaluator ev = ComponentSet.findOrElse(replacements,Evaluator.class, jep::getEvaluator);
        setEvaluator(ev);

        // The default parser throws on every parse, so without a Parser replacement only trees
        // that are already parsed can be evaluated.
        Parser p = ComponentSet.findOrElse(replacements, Parser.class, ()->NullParser.NULL_PARSER);
        setParser(p);
        
        PrintVisitor pv = ComponentSet.findOrElse(replacements, PrintVisitor.class, ()->PrintVisitor.NULL_PRINT_VISITOR);
        setPrintVisitor(pv);
        
        List<JepComponent> add = jep.getAdditionalComponents();
        for(JepComponent comp:add) {
            // A null light weight instance means that component is left out of this set.
            JepComponent lwcomp = comp.getLightWeightInstance();
            if(lwcomp!=null) {
                addAuxComponent(lwcomp);
            }
        }
    }
}
