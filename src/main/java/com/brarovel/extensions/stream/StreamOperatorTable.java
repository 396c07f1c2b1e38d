package com.brarovel.extensions.stream;

import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;

import java.util.Map;

/**
 * An Operator table adding functions to read and write streams.
 *
 */
public class StreamOperatorTable extends ChainedOperatorTable {
	private static final long serialVersionUID = 410L;
	/** Field used for the range operator, or null for the double-based range. */
	private transient FieldI field;

	/**
	 * Constructor which sets up the table initially containing only standard
	 * delimiters and functions.
	 * @param listStart marks the start of a list
	 * @param listSep marks the seperation of list elements
	 * @param listEnd marks the end of a list
	 * @param arrayCompatibility flag
	 */
	public StreamOperatorTable(String listStart, String listSep,String listEnd,
			boolean arrayCompatibility) {
		super(listStart, listSep, listEnd, arrayCompatibility);
		// The chained superclass installs the default range, assign and sendTo commands, so this
		// must run after super to replace them with the stream versions.
		fixStreamOperators(null);
	}

    /**
     * Constructor which sets up the table initially containing only standard
     * delimiters and functions.
     * @param listStart marks the start of a list
     * @param listSep marks the separation of list elements
     * @param listEnd marks the end of a list
     * @param arrayCompatibility flag
     * @param f field used for the range operator
     */
    public StreamOperatorTable(String listStart, String listSep,String listEnd,
            boolean arrayCompatibility, FieldI f) {
        super(listStart, listSep, listEnd, arrayCompatibility, f);
        field = f;
        // A non-null field makes range produce FieldStreamRange instead of the double-based
        // StreamRange.
        fixStreamOperators(f);
    }

	/**
	 * Constructor to create from a {@link com.brarovel.jep.OperatorTable2}.
	 * Adds the standard delimiters if prototype table does not contain them.
	 * @param prototype to use
	 * @param listStart marks the start of a list
	 * @param listSep marks the seperation of list elements
	 * @param listEnd marks the end of a list
	 * @param arrayCompatibility flag
	 */
	public StreamOperatorTable(OperatorTable2 prototype, String listStart,
			String listSep,String listEnd, boolean arrayCompatibility) {
		super(prototype, listStart, listSep, listEnd, arrayCompatibility);
		fixStreamOperators(null);
	}

    /**
     * Constructor to create from a {@link com.brarovel.jep.OperatorTable2}.
     * Adds the standard delimiters if prototype table does not contain them.
     * @param prototype to use
     * @param listStart marks the start of a list
     * @param listSep marks the seperation of list elements
     * @param listEnd marks the end of a list
     * @param arrayCompatibility flag
     * @param f field used for the range operator
     */
    public StreamOperatorTable(OperatorTable2 prototype, String listStart,
            String listSep,String listEnd, boolean arrayCompatibility,FieldI f) {
        super(prototype, listStart, listSep, listEnd, arrayCompatibility, f);
        field = f;
        fixStreamOperators(f);
    }

	/** 
	 * Only used for shallowCopy.
	 * @param table admin copy.
	 */
	protected StreamOperatorTable(Map<EmptyOperatorTable.OperatorKey,Operator> table) {
		super(table);
		// Installs the double-based StreamRange; shallowCopy reapplies the source table's field.
		fixStreamOperators(null);
	}
	
	/** Add the correct implementations of range, assign and sendTo for streams. */
	private void fixStreamOperators(FieldI f) {
		Operator o;
		o = getRange();
		if( o !=null) {
			if(f!=null) {
				o.setPFMC(new FieldStreamRange(f));
			} else {
				o.setPFMC(new StreamRange());
			}
		}
		o = getAssign();
		if(o !=null) o.setPFMC(new StreamAssign());
		o = getSendTo();
		if(o !=null) o.setPFMC(new StreamSendTo());

	}
	
	@Override
	public OperatorTableI shallowCopy() {
		// Building through the map constructor makes fixStreamOperators run again on the copied
		// operators.
		Map<EmptyOperatorTable.OperatorKey,Operator> t = threadSafeMapCopy();
		StreamOperatorTable copy = new StreamOperatorTable(t);
		copy.field = field;
		copy.fixStreamOperators(field);
		return copy;
	}
}
