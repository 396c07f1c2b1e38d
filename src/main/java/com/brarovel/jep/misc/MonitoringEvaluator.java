package com.brarovel.jep.misc;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A FastEvaluator which records the calls of each function and operator: how many times each is
 * called and, with {@link Type#MEASURE_TIME}, the time spent in it (including the calls it makes).
 * The calls are recorded both in a table by name and in a tree following the calls.
 * {@link #clear()} forgets them.
 */
public class MonitoringEvaluator extends FastEvaluator {
    private static final long serialVersionUID = 330L;

    /** Whether the time of calls is measured. */
    public enum Type {
        /** count the calls only */
        DO_NOT_MEASURE_TIME,
        /** count the calls and measure their time */
        MEASURE_TIME
    }

    /**
     * A calculation whose call is measured.
     */
    @FunctionalInterface
    public interface Measured {
        /**
         * Does the calculation.
         * @return its value
         * @throws EvaluationException on error
         */
        Object call() throws EvaluationException;
    }

    /** The calls of one name at one place in the call tree. */
    static class CallRecord {
        final String name;
        int calls;
        long nanos;
        /** the number of calls of the name being evaluated, in the table */
        int active;
        final Map<String, CallRecord> children = new LinkedHashMap<>();

        CallRecord(String name) {
            this.name = name;
        }

        CallRecord child(String childName) {
            return children.computeIfAbsent(childName, CallRecord::new);
        }
    }

    /** Whether times are measured. */
    protected final Type type;
    /** The calls by name. */
    protected transient Map<String, CallRecord> table = new LinkedHashMap<>();
    /** The root of the call tree. */
    protected transient CallRecord root = new CallRecord(""); //$NON-NLS-1$
    /** The record of the call being evaluated. */
    protected transient CallRecord current = root;
    /** The total number of calls. */
    protected int numCalls = 0;

    /**
     * Creates an evaluator.
     * @param type whether times are measured
     */
    public MonitoringEvaluator(Type type) {
        this.type = type;
    }

    /** A new monitoring evaluator of the same type and with the same trapping settings. */
    @Override
    public JepComponent getLightWeightInstance() {
        MonitoringEvaluator me = new MonitoringEvaluator(type);
        me.setTrapNullValues(isTrapNullValues());
        me.setTrapNaN(isTrapNaN());
        me.setTrapInfinity(isTrapInfinity());
        return me;
    }

    /**
     * Forgets the recorded calls.
     */
    public void clear() {
        table = new LinkedHashMap<>();
        root = new CallRecord(""); //$NON-NLS-1$
        current = root;
        numCalls = 0;
    }

    /**
     * The total number of calls recorded.
     * @return the number of calls
     */
    public int getNumCalls() {
        return numCalls;
    }

    /**
     * Records the function and operator calls.
     */
    @Override
    protected Object visitFun(Node node) throws EvaluationException {
        return measure(node.getName(), node, () -> super.visitFun(node));
    }

    /**
     * Does a calculation, recording it as a call of the given name.
     * @param name the name under which the call is recorded
     * @param node the node being evaluated
     * @param calc the calculation
     * @return the value of the calculation
     * @throws EvaluationException on error
     */
    public Object measure(String name, Node node, Measured calc) throws EvaluationException {
        String key = String.valueOf(name);
        CallRecord tab = table.computeIfAbsent(key, CallRecord::new);
        CallRecord parent = current;
        CallRecord rec = parent.child(key);
        ++tab.calls;
        ++rec.calls;
        ++numCalls;
        boolean outermost = tab.active++ == 0;
        current = rec;
        long start = type == Type.MEASURE_TIME ? System.nanoTime() : 0;
        try {
            return calc.call();
        } finally {
            if (type == Type.MEASURE_TIME) {
                long t = System.nanoTime() - start;
                rec.nanos += t;
                // recursive calls of the same name are timed once in the table
                if (outermost) tab.nanos += t;
            }
            --tab.active;
            current = parent;
        }
    }

    /**
     * The table of calls, one line for each name with the number of calls and, when measured, the
     * time in milliseconds, in aligned columns.
     * @return the table
     */
    public String justifiedCallTable() {
        List<String[]> rows = new ArrayList<>();
        for (CallRecord rec : table.values())
            rows.add(row(rec.name, rec));
        return justify(rows);
    }

    /**
     * The tree of calls, one line for each name at each place in the tree, indented by depth, with
     * the number of calls and, when measured, the time in milliseconds, in aligned columns.
     * @return the tree
     */
    public String justifiedCallTree() {
        List<String[]> rows = new ArrayList<>();
        for (CallRecord rec : root.children.values())
            addTreeRows(rows, rec, ""); //$NON-NLS-1$
        return justify(rows);
    }

    private void addTreeRows(List<String[]> rows, CallRecord rec, String indent) {
        rows.add(row(indent + rec.name, rec));
        for (CallRecord c : rec.children.values())
            addTreeRows(rows, c, indent + "  "); //$NON-NLS-1$
    }

    private String[] row(String label, CallRecord rec) {
        if (type == Type.MEASURE_TIME)
            return new String[] { label, Integer.toString(rec.calls),
                    MessageFormat.format("{0,number,0.000}", rec.nanos / 1e6) }; //$NON-NLS-1$
        return new String[] { label, Integer.toString(rec.calls) };
    }

    /**
     * Lines of columns: the first left aligned, the others right aligned.
     */
    private String justify(List<String[]> rows) {
        String[] head = type == Type.MEASURE_TIME
                ? new String[] { JepMessages.getString("misc.MonitoringEvaluator.Name"), //$NON-NLS-1$
                        JepMessages.getString("misc.MonitoringEvaluator.Calls"), //$NON-NLS-1$
                        JepMessages.getString("misc.MonitoringEvaluator.Time") } //$NON-NLS-1$
                : new String[] { JepMessages.getString("misc.MonitoringEvaluator.Name"), //$NON-NLS-1$
                        JepMessages.getString("misc.MonitoringEvaluator.Calls") }; //$NON-NLS-1$
        rows.add(0, head);
        int[] widths = new int[head.length];
        for (String[] r : rows)
            for (int i = 0; i < r.length; ++i)
                widths[i] = Math.max(widths[i], r[i].length());
        StringBuilder sb = new StringBuilder();
        for (String[] r : rows) {
            for (int i = 0; i < r.length; ++i) {
                if (i > 0) sb.append("  "); //$NON-NLS-1$
                String pad = " ".repeat(widths[i] - r[i].length()); //$NON-NLS-1$
                if (i == 0) sb.append(r[i]).append(pad);
                else sb.append(pad).append(r[i]);
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        clear();
    }
}
