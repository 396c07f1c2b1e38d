package com.brarovel.jep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds a collection of all the defined operators.
 * Allows operators to be added to the table, each stored under an
 * {@link OperatorKey}. Queries can be performed based on the symbol
 * or the name of an operator.
 * <p>
 * In a {@link Jep} implementation the same symbol should
 * not represent both a function and an operator
 */
public class EmptyOperatorTable implements OperatorTableI
{
private static final long serialVersionUID = 340L;

	private final Map<OperatorKey,Operator> operators;

	/**
	 * Constructor
	 */
	public EmptyOperatorTable() {
		operators = new LinkedHashMap<OperatorKey,Operator>();
	}
	
	protected EmptyOperatorTable(Map<OperatorKey,Operator> oldMap) {
		// The map is used as given, not copied, so the caller's map and this table stay linked.
		operators = oldMap;
	}

	// These may be overwritten by subclasses to provide quicker access to
	// key operators
	/** {@inheritDoc} */
	@Override
	public Operator getAdd() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getAnd() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getAssign() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getCross() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getDivide() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getDot() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getEQ() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getEle() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getGE() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getGT() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getLE() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getLT() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getList() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getMod() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getMultiply() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getNE() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getNop() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getNot() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getOr() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getPower() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getRange() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getSubtract() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getUDivide() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getUMinus() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Operator getUPlus() {
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public void init(Jep jep) {
		// Only PFMCs implementing JepComponent are given the Jep instance.
		for(Operator op:operators.values()) {
			if(op.getPFMC() instanceof JepComponent)
				((JepComponent)op.getPFMC()).init(jep);
		}
	}
	
	/** Returns the number of operators in the table. */
	public int getNumOps()
	{
		return operators.size();
	}

	/** Adds an operator under the given key, replacing any operator already stored under it. */
	public Operator addOperator(OperatorKey key, Operator op) {
		operators.put(key, op);
		return op;
	}

	/** Adds an operator under the given key with the same precedence as an existing operator. */
	public Operator addOperator(OperatorKey key, Operator op, Operator existingOp) {
		// The operator is stored before existingOp is read, so a null existingOp throws after the
		// table has already changed.
		addOperator(key,op);
		// set precedence to be the same as the existing operator
		op.setPrecedence(existingOp.getPrecedence());
		return op;
	}

	/** Adds an operator under a new anonymous key with the same precedence as an existing operator. */
	public Operator addOperator(final Operator op, final Operator existingOp) {
		// Each call creates a distinct key that equals only itself. The operator can later be
		// found only through getKey(op).
		OperatorKey key = new OperatorKey(){};
		return addOperator(key,op,existingOp);
	}
	
	/** Adds an operator taking the precedence of an existing operator; operators at that precedence or higher are moved up by one. */
	public Operator insertOperator(OperatorKey key, Operator op, Operator existingOp) {
		// The shift runs before the new operator is stored, so it is not itself shifted. For
		// example, if existingOp is at 5, existingOp and everything at 5 or above move up by one,
		// and the new operator takes 5, just below existingOp.
		int prec = existingOp.getPrecedence();
		//increase precedence of all higher precedence operators
		for(Operator o:operators.values()) {
			if(o.getPrecedence()>=prec) {
				o.setPrecedence(o.getPrecedence()+1);
			}
		}
		//set the precedence of the new op to match the original
		op.setPrecedence(prec);
		addOperator(key,op);
		return op;
	}

	/** Inserts an operator under a new anonymous key. */
	public Operator insertOperator(final Operator op, final Operator existingOp) {
		OperatorKey key = new OperatorKey(){};
		return insertOperator(key,op,existingOp);
	}
	
	/** Adds an operator with precedence one above an existing operator; operators above are moved up by one. */
	public Operator appendOperator(OperatorKey key, Operator op, Operator existingOp) {
		// The operator is stored first, so the loop may shift it too, but the precedence set at
		// the end overrides that. For example, if existingOp is at 5, the new operator gets 6,
		// former 6 and above become 7 and above, and existingOp stays at 5.
		addOperator(key,op);
		int prec = existingOp.getPrecedence()+1;
		for(Operator o:operators.values()) {
			if(o.getPrecedence()>=prec) {
				o.setPrecedence(o.getPrecedence()+1);
			}
		}
		op.setPrecedence(prec);
		return op;
	}

	/** Appends an operator under a new anonymous key. */
	public Operator appendOperator(final Operator op, final Operator existingOp) {
		OperatorKey key = new OperatorKey(){};
		return appendOperator(key,op,existingOp);
	}
	
	/** Returns the key the operator is stored under, or null if it is not in the table. */
	public OperatorKey getKey(Operator op) {
		// This is a linear scan by equals(). If the same operator sits under several keys, the key
		// added first is returned.
		for(Map.Entry<OperatorKey,Operator> ent:operators.entrySet()) {
			Operator cur = ent.getValue();
			if(cur.equals(op))
				return ent.getKey();	
		}
		return null;
	}

	/** Removes the operator if it is in the table. */
	public void removeOperator(Operator op) {
		OperatorKey key = getKey(op);
		if(key!=null)
			removeOperator(key);
	}
	
	/** Removes the operator stored under the key. */
	public void removeOperator(OperatorKey key) {
		operators.remove(key);
	}
	
	/** Replaces an operator by a new one which takes its precedence. */
	public void replaceOperator(Operator oldOp, Operator op) {
		// The precedence is copied even when oldOp is not in the table, but op is only stored if
		// oldOp was found.
		OperatorKey key = getKey(oldOp);
		op.setPrecedence(oldOp.getPrecedence());
		if(key!=null) addOperator(key,op);
	}

	/** Stores an operator under the key, taking the precedence of the operator it replaces if any. */
	public void replaceOperator(OperatorKey key, Operator op) {
		// With no operator under the key, op is stored with its own precedence unchanged.
		Operator oldOp = getOperator(key);
		if(oldOp!=null) op.setPrecedence(oldOp.getPrecedence());
		addOperator(key,op);
	}
	
	/** Returns the operator stored under the key, or null. */
	public Operator getOperator(OperatorKey key) {
		return operators.get(key);
	}

	/** {@inheritDoc} */
	@Override
	public List<Operator> getOperatorsBySymbol(String symbol) {
		// The result is never null, may be empty, and can hold several operators sharing one
		// symbol.
		List<Operator> res = new ArrayList<Operator>();
		for(Operator op:operators.values()) {
			if(op.getSymbol().equals(symbol))
				res.add(op);
		}
		return res;
	}

	/** 
	 * {@inheritDoc} 
	 * <em> Currently O(n).</em>
	 */
	@Override
	public Operator getOperatorsByName(String name) {
		// The first match in the order of adding is returned, so if names are duplicated the
		// operator added first wins.
		for(Operator op:operators.values()) {
			if(op.getName().equals(name))
				return op;
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public Collection<Operator> getOperators() {
		 // This returns the live view, so removals through it change the table.
		 return operators.values();
	}

	public Set<Map.Entry<OperatorKey, Operator>> entrySet() {
		return operators.entrySet();
	}

	protected Map<OperatorKey, Operator> getOperatorMap() {
		return operators;
	}
	
	public Set<OperatorKey> keySet() {
		return operators.keySet();
	}

	/**
	 * Sets the precedence of each operator to the index of the row it appears in.
	 * @return false if any key has no operator in the table
	 */
	public final boolean setPrecedenceTable(OperatorKey[][] precArray) {
		// The row index becomes the precedence, so keys in row 0 get 0. Missing keys only clear
		// the flag and the loop continues. A key listed in two rows ends with the later row's
		// index.
		boolean flag = true;
		for(int i=0;i<precArray.length;++i) {
			for(int j=0;j<precArray[i].length;++j) {
				Operator op = getOperator(precArray[i][j]);
				if(op!=null)
					op.setPrecedence(i);
				else
					flag = false;
			}
		}
		return flag;
	}
	
	protected boolean setInverseOp(OperatorKey key1, OperatorKey key2) {
		Operator op1 = getOperator(key1);
		Operator op2 = getOperator(key2);
		// Nothing is changed unless both keys are present in the table.
		if(op1!=null && op2!=null) {
			op1.setInverseOp(op2);
			return true;
		} 
		return false;
	}

	protected boolean setBinaryInverseOp(OperatorKey key1, OperatorKey key2) {
		Operator op1 = getOperator(key1);
		Operator op2 = getOperator(key2);
		if(op1!=null && op2!=null) {
			op1.setBinaryInverseOp(op2);
			return true;
		} 
		return false;
	}

	protected boolean setRootOp(OperatorKey key1, OperatorKey key2) {
		Operator op1 = getOperator(key1);
		Operator op2 = getOperator(key2);
		if(op1!=null && op2!=null) {
			op1.setRootOp(op2);
			return true;
		} 
		return false;
	}

	protected boolean setDistributiveOver(OperatorKey key1, OperatorKey key2) {
		Operator op1 = getOperator(key1);
		Operator op2 = getOperator(key2);
		if(op1!=null && op2!=null) {
			op1.setDistributiveOver(op2);
			return true;
		} 
		return false;
	}

	/**
	 * Any argument may be null. Each non-null operator is still linked to the others, which may
	 * then be set to null.
	 */
	protected void setGroupOperatorRelations(Operator root, Operator inv, Operator composite) {
		if(root!=null) {
			root.setInverseOp(inv);
			root.setBinaryInverseOp(composite);
		}

		if(composite!=null) {
			composite.setRootOp(root);
			composite.setInverseOp(inv);
		}

		if(inv!=null) {
			inv.setRootOp(root);
			inv.setBinaryInverseOp(composite);
		}
	}

	protected void setGroupOperatorRelations(OperatorKey root, OperatorKey inv, OperatorKey composite) {
		setGroupOperatorRelations(getOperator(root),getOperator(inv),getOperator(composite));
	}

	protected void setStandardOperatorRelations() {
		// Keys not in the table resolve to null, so their relations are skipped without error.
		setGroupOperatorRelations(OperatorTable2.BasicOperators.ADD,OperatorTable2.BasicOperators.NEG,OperatorTable2.BasicOperators.SUB);
		setGroupOperatorRelations(OperatorTable2.BasicOperators.MUL,OperatorTable2.PsudoOperators.RECIP,OperatorTable2.BasicOperators.DIV);	

		setDistributiveOver(OperatorTable2.BasicOperators.NEG,OperatorTable2.BasicOperators.ADD);
		setDistributiveOver(OperatorTable2.BasicOperators.NEG,OperatorTable2.BasicOperators.SUB);
		setDistributiveOver(OperatorTable2.BasicOperators.MUL,OperatorTable2.BasicOperators.ADD);
		setDistributiveOver(OperatorTable2.BasicOperators.MUL,OperatorTable2.BasicOperators.SUB);
		setDistributiveOver(OperatorTable2.BasicOperators.MUL,OperatorTable2.BasicOperators.NEG);
	}	


	/** Created a formatted list of operators and their properties. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// For an empty table min stays above max, so only the start and end text is produced.
		int minprec = Integer.MAX_VALUE;
		int maxprec = Integer.MIN_VALUE;
		for(Operator op:operators.values()) {
			int prec = op.getPrecedence();
			if(prec<minprec) minprec = prec;
			if(prec>maxprec) maxprec = prec;
		}

		int count=0;
		sb.append(JepMessages.getString("standard.EmptyOperatorTable.ListStart")); //$NON-NLS-1$
		//list the operators in order of precedence
		for(int prec=minprec;prec<=maxprec;++prec) {			
			for(Operator op:operators.values()) {
				if(op.getPrecedence()==prec) {
					if(count++>0)
						sb.append(JepMessages.getString("standard.EmptyOperatorTable.ListSeparator")); //$NON-NLS-1$
					sb.append(op.toFullString());
				}	
			}
		}
		sb.append(JepMessages.getString("standard.EmptyOperatorTable.ListEnd")); //$NON-NLS-1$
		return sb.toString();
	}
	
	/*  (non-Javadoc)
	 * @see com.brarovel.jep.OperatorTableI#shallowCopy()
	 */
	@Override
	public OperatorTableI shallowCopy() {
		// The keys are shared with this table. Operators whose PFMC is not a JepComponent are the
		// same objects in both maps, so changing their precedence or relations through the copy
		// also changes them here. Operators with a JepComponent PFMC are replaced by a duplicate
		// that carries the lightweight PFMC.
		Map<OperatorKey,Operator> map = threadSafeMapCopy();
		return new EmptyOperatorTable(map);
	}
	
	/*  (non-Javadoc)
	 * @see com.brarovel.jep.OperatorTableI#getLightWeightInstance()
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		// A shallow copy is returned, with lightweight instances of JepComponent commands.
		return shallowCopy();
	}
	
	/** 
	 * Returns a copy of the operator map with all JepComponent objects replaced by
	 * thread-safe lightweight versions. The key objects are not replaced.
	 * This method is aimed at allowing instances of this class to be copied but
	 * running in a new thread. The same keys can be be used with the copy.
	 * 
	 *  Thread-safe light weight versions can be obtained but calling
	 *  getLightWeightInstance() on an object.
	 * @return the copy of the map
	 */
	protected Map<OperatorKey,Operator> threadSafeMapCopy() {
		Map<OperatorKey,Operator> newTable = new LinkedHashMap<OperatorKey, Operator>();
		for(Map.Entry<OperatorKey, Operator> ent:entrySet()) {
			Operator op = ent.getValue();
			PostfixMathCommandI pfmc = op.getPFMC();
			if(pfmc instanceof JepComponent) {
				// This assumes a JepComponent PFMC's lightweight instance is also a
				// PostfixMathCommandI; otherwise the cast throws ClassCastException.
				PostfixMathCommandI newPfmc = (PostfixMathCommandI)((JepComponent)pfmc).getLightWeightInstance();
				Operator newOp = op.duplicate();
				newOp.setPFMC(newPfmc);
				newTable.put(ent.getKey(), newOp);
			} else {
				newTable.put(ent.getKey(),op);
			}
		}
		return newTable; 
	}
	
	/**
	 * This is a marker type. Anonymous implementations compare by identity.
	 */
	public interface OperatorKey{
	}
}
