/*
 * Converts an expression tree into a flat, stream-writable list of elements and back. The
 * constructor runs a postfix walk, so each node becomes one element after all of its children, and
 * constants, variables, functions and operators each keep their hooks. writeExternal emits every
 * element as a one-byte type code, its payload and an optional HOOKS record, then an END byte;
 * readExternal rebuilds the same list from that stream. toNode replays the list on a stack using
 * the supplied Jep's node factory, function table and operator table, so the rebuilt tree depends
 * on what that Jep defines.
 */
package com.brarovel.jep.walkers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Exists mainly as a way to bundle the serialization methods together. 
 * The underlying Arraylist is exposed for debugging purposes but these should
 * not be added explicitly in the normal course of operation.
 * <p>
 * So normally 
 * <pre>
 *  SerializableExpression se = new SerializableExpression(node);
 * </pre>
 * Is followed by 
 * <pre>
 *  node = se.toNode(jep)
 * </pre>
 * <p>
 * 
 */
public class SerializableExpression extends PostfixTreeWalker
	implements Externalizable {

	private static final long serialVersionUID = 300L;

	/**
	 * Elements are held in postfix order, with operands before the function or operator that uses
	 * them; toNode and readExternal both depend on this order.
	 */
	private final List<Element> list = new ArrayList<Element>();
	
	/**
	 * Element types
	 */
	private static final byte END=-1, VAR=1,FUN=2,OP=3,BOOLEAN=4,BYTE=5,
	CHAR=6,SHORT=7,INT=8,LONG=9,FLOAT=10,DOUBLE=11,STRING=12,COMPLEX=13,
	OBJECT=14,HOOKS=15;
	
	/**
	 * Construct a new serializable form from the AST node.
	 * 
	 * This also walks the tree and extracts all the elements.
	 * So the resulting object can be used independently.
	 * @param node the AST node
	 * @throws JepException 
	 */
	public SerializableExpression(Node node) throws JepException {
		// Adds one element per node. A function or operator records its child count so that toNode
		// knows how many nodes to pop.
		walk(node);
	}
	
	/**
	 * Construct an empty expression ready for reading from a stream.
	 */
	public SerializableExpression() {}

	/**
	 * Reconstruct the AST.
	 * <p>The elements are extracted sequentially from list.
	 * Operands put on a stack and replaced by 
	 * Operator and Function elements on the stack.
	 * @param j the Jep instance to use
	 * @return the re-constructed AST
	 * @throws JepException 
	 */
	public final Node toNode(Jep j) throws JepException {
		// Example: a+2*b walks to [a, 2, b, *(2 args), +(2 args)]. The three operands are pushed,
		// * pops b and 2 and pushes its node, and + pops that node and a, leaving one node.
		Stack<Node> stack = new Stack<Node>();
		for(Element ele : list) {
			ele.extract(stack, j);
		}
		// Exactly one node must remain. An empty list leaves zero nodes, and operands not consumed
		// by any function or operator leave more than one.
		if(stack.size()!=1) throw new JepException(MessageFormat.format(JepMessages.getString("walkers.SerializableExpression.StackCorruptedSizeN"),stack.size()));
		Node res = stack.pop();
		return res;
	}

    /**
     * Writes each element of the list using its
     * <code>write(ObjectOutput)</code> method, followed by an end marker.
     * @see #readExternal(ObjectInput)
     */
	public final void writeExternal(ObjectOutput out) throws IOException {
		for(Element ele : list) {
			ele.write(out);
		}
		// END is -1, distinct from every type code, and marks where readExternal stops.
		out.writeByte(END);
	}

	/**
	 * Reads the elements of the list from ObjectInput `ois' until the end marker.
	 * Unknown type codes are skipped.
     * @see #writeExternal(ObjectOutput)
	 */
	public final void readExternal(ObjectInput ois) throws IOException, ClassNotFoundException {
		// Each record's fields are read in the order the matching write method emitted them. A
		// code matched by no case reads no payload, and the loop takes the next byte.
		while(true) {
			byte code = ois.readByte();
			if(code==END) {
				return;
			}		
			switch(code) {
			case VAR:  {
				String name = ois.readUTF();
				list.add(new Variable(name));
				break;			
			}
			case FUN:  {
				String fname = ois.readUTF();
				int fchild = ois.readInt();
				list.add(new Function(fname, fchild));
				break;			
			}
			case OP:  {
				String oname = ois.readUTF();
				int ochild = ois.readInt();
				list.add(new Operator(oname, ochild));
				break;			
			}				
			case BOOLEAN: {
				Boolean bval = ois.readBoolean();
				list.add(new Constant(bval));
				break;
			}
			case BYTE: {
				Byte byval = ois.readByte();
				list.add(new Constant(byval));
				break;
			}
			case CHAR: {
				Character cval = ois.readChar();
				list.add(new Constant(cval));
				break;
			}
			case SHORT: {
				Short sval = ois.readShort();
				list.add(new Constant(sval));
				break;
			}
			case INT:{
				Integer ival = ois.readInt();
				list.add(new Constant(ival));
				break;
			}				
			case LONG: {
				Long lval = ois.readLong();
				list.add(new Constant(lval));
				break;
			}
			case FLOAT: {
				Float fval = ois.readFloat();
				list.add(new Constant(fval));
				break;
			}				
			case DOUBLE: {
				Double dval = ois.readDouble();
				list.add(new Constant(dval));
				break;
			}
			case STRING: {
				String s =  ois.readUTF();
				list.add(new Constant(s));
				break;
			}
			case COMPLEX: {
				double x = ois.readDouble();
				double y = ois.readDouble();
				// A complex constant is stored as two doubles, real part first, as Constant.write
				// emits them.
				list.add(new Constant(new Complex(x, y)));
				break;
			}
			case OBJECT: {
				// Values of any other type go through standard object serialization, so the
				// value's class has to be loadable when reading.
				Object o = ois.readObject();
				list.add(new Constant(o));
				break;
			}
			case HOOKS:{
				// get the node to which the hooks are to be attached
				Element last = list.get(list.size()-1);
				// get the hooks
				Map<Node.HookKey,Object> hooks = readHooks(ois);
				// A HOOKS record follows the element it belongs to, since writeHooks runs after
				// each element's payload, so the hooks go to the element added last.
				last.addHooks(hooks);
			}
			}
		} 
	}
	
	private Map<Node.HookKey,Object> getHooks(Node node) 
	{
		Collection<Node.HookKey> keys = node.hookKeys();
		// A node without hooks yields null rather than an empty map, so writeHooks writes no HOOKS
		// record for it.
		if(keys.size()==0) return null;
		Map<Node.HookKey,Object> map = new HashMap<Node.HookKey,Object>();
		for(Node.HookKey key: keys) {
			map.put(key, node.getHook(key));
		}
		return map;
	}
	
	private static void addAllHooks(Node node, Map<Node.HookKey,Object> hooks)
	{
		// Null means the element carried no hooks.
		if(hooks==null) return;
		for(Map.Entry<Node.HookKey,Object> ent: hooks.entrySet()) {
			node.setHook(ent.getKey(), ent.getValue());
		}		
	}

	@Override
	protected void visit(ASTFunNode node, int nchildren, int depth) {
		// nchildren is the node's child count from the walker, and Function.extract later pops
		// exactly that many nodes.
		Function ele= new Function(node.getName(), nchildren);
		ele.addHooks(getHooks(node));
		list.add(ele);		
	}

	@Override
	protected void visit(ASTOpNode node, int nchildren, int depth) {
		Operator ele = new Operator(node.getName(), nchildren);
		ele.addHooks(getHooks(node));
		list.add(ele);		
	}
	
	@Override
	protected void visit(ASTVarNode node, int nchildren, int depth) {
		Variable ele = new Variable(node.getName());
		ele.addHooks(getHooks(node));
		list.add(ele);
	}
	
	@Override
	protected void visit(ASTConstant node, int nchildren, int depth) {
		Constant ele = new Constant(node.getValue());
		ele.addHooks(getHooks(node));
		list.add(ele);
	}

	public interface Element {
		public void extract(Stack<Node> stack, Jep jep) throws ParseException;

		public void addHooks(Map<Node.HookKey,Object> hooks);
		
		/**
		 * @param out the stream to write the element to
		 * @throws IOException
		 */
		public void write(ObjectOutput out) throws IOException;
	}

	public static class Constant implements Element{
		final Object value;
		Map<Node.HookKey,Object> hooks = null;
		
		Constant(Object value){
			this.value = value;
		}
		
		public void addHooks(Map<Node.HookKey,Object> hooks)
		{
			this.hooks = hooks;
		}
		
		@Override
		public void extract(Stack<Node> stack, Jep jep) throws ParseException {
			Node node = jep.getNodeFactory().buildConstantNode(value);
			addAllHooks(node, hooks);
			stack.push(node);
		}
		
		@Override
		public void write(ObjectOutput oos) throws IOException {
			// The type code is chosen by the runtime class of the value. Complex and String get
			// compact forms, and any value matching no branch falls back to OBJECT with standard
			// serialization.
			if(value instanceof Double) {
				oos.writeByte(DOUBLE);
				oos.writeDouble((Double)value);
			}
			else if(value instanceof Boolean) {
				oos.writeByte(BOOLEAN);
				oos.writeBoolean((Boolean)value);
			}
			else if(value instanceof Byte) {
				oos.writeByte(BYTE);
				oos.writeByte((Byte)value);
			}
			else if(value instanceof Character) {
				oos.writeByte(CHAR);
				oos.writeChar((Character)value);
			}
			else if(value instanceof Short) {
				oos.writeByte(SHORT);
				oos.writeShort((Short)value);
			}
			else if(value instanceof Integer) {
				oos.writeByte(INT);
				oos.writeInt((Integer)value);
			}
			else if(value instanceof Long) {
				oos.writeByte(LONG);
				oos.writeLong((Long)value);
			}
			else if(value instanceof Float) {
				oos.writeByte((FLOAT));
				oos.writeFloat((Float)value);
			}
			else if(value instanceof Complex) {
				oos.writeByte(COMPLEX);
				Complex c = (Complex)value;
				oos.writeDouble(c.re());
				oos.writeDouble(c.im());
			}
			else if(value instanceof String) {
				oos.writeByte(STRING);
				oos.writeUTF((String)value);
			}
			else {
				oos.writeByte(OBJECT);
				oos.writeObject(value);
			}
			// Hooks follow the payload so that readExternal can attach them to the element it has
			// just added.
			writeHooks(oos, hooks);
		}
		
		public Object getValue() {
			return value;
		}
		
		public String toString() {
			return MessageFormat.format(JepMessages.getString("walkers.SerializableExpression.Constant"),value);
		}
	}
	
	public static class Variable implements Element {
		final String name;
		Map<Node.HookKey,Object> hooks = null;
		
		Variable(String name) {
			this.name = name;
		}
		
		public void addHooks(Map<Node.HookKey,Object> hooks)
		{
			this.hooks = hooks;
		}

		@Override
		public void extract(Stack<Node> stack, Jep jep) throws ParseException {
			// The variable node is looked up by name through the given Jep's node factory; the
			// element carries no value.
			Node node = jep.getNodeFactory().buildVariableNodeCheckUndeclared(name);
			addAllHooks(node, hooks);
			stack.push(node);
		}
		
		@Override
		public void write(ObjectOutput oos) throws IOException {
			oos.writeByte(VAR);
			oos.writeUTF(name);
			writeHooks(oos, hooks);
		}
		
		public String getName()
		{
			return name;
		}
		
		public String toString() {
			return MessageFormat.format(JepMessages.getString("walkers.SerializableExpression.Variable"),name);
		}
	}
	
	public static class Function implements Element {
		final String name;
		final int nargs;
		Map<Node.HookKey,Object> hooks = null;
		
		Function(String name, int nchild) {
			this.name = name;
			this.nargs = nchild;
		}
		
		public void addHooks(Map<Node.HookKey,Object> hooks)
		{
			this.hooks = hooks;
		}

		@Override
		public void extract(Stack<Node> stack, Jep jep) throws ParseException {
			Node[] children = new Node[nargs];
			// Pops in reverse because the last argument is on top: for nargs 2 with stack [x, y],
			// y goes to children[1] and x to children[0].
			for(int i=nargs-1;i>=0;i--) {
				children[i] = stack.pop();
			}
			Node node = jep.getNodeFactory().buildFunctionNode(
					name,
					jep.getFunctionTable().getFunction(name),
					children);
			addAllHooks(node, hooks);
			stack.push(node);					
		}
		
		@Override
		public void write(ObjectOutput oos) throws IOException {
			oos.writeByte(FUN);
			oos.writeUTF(name);
			oos.writeInt(nargs);
			writeHooks(oos, hooks);
		}
		
		public String getName()
		{
			return name;
		}
		
		public int getNargs()
		{
			return nargs;
		}
		
		public String toString() {
			return MessageFormat.format(JepMessages.getString("walkers.SerializableExpression.Function"),name,nargs);
		}
	}

	public static class Operator implements Element {
		final String name;
		final int nargs;
		Map<Node.HookKey,Object> hooks = null;
		
		Operator(String name, int nchild) {
			this.name = name;
			this.nargs = nchild;
		}
		
		public void addHooks(Map<Node.HookKey,Object> hooks)
		{
			this.hooks = hooks;
		}

		@Override
		public void extract(Stack<Node> stack, Jep jep) throws ParseException {
			Node[] children = new Node[nargs];
			// The same reverse popping as in Function.extract keeps the operand order, so a-b
			// stays a-b rather than becoming b-a.
			for(int i=nargs-1;i>=0;i--) {
				children[i] = stack.pop();
			}
			
			Node node = jep.getNodeFactory().buildOperatorNode(
					jep.getOperatorTable().getOperatorsByName(name),
					children);
			addAllHooks(node, hooks);
			stack.push(node);					
		}
		
		@Override
		public void write(ObjectOutput oos) throws IOException {
			oos.writeByte(OP);
			oos.writeUTF(name);
			oos.writeInt(nargs);
			writeHooks(oos, hooks);
		}
		
		public String getName()
		{
			return name;
		}
		
		public int getNargs()
		{
			return nargs;
		}
		
		public String toString() {
			return MessageFormat.format(JepMessages.getString("walkers.SerializableExpression.Operator"),name,nargs);
		}
	}
	
	public Iterator<Element> iterator()
	{
		// Read-only view, so callers can inspect the elements without changing the list.
		return Collections.unmodifiableList(list).iterator();
	}
	
	public static void writeHooks(ObjectOutput oos, Map<Node.HookKey,Object> hooks) throws IOException
	{
		// Nothing is written when there are no hooks; otherwise the whole map goes out as one
		// serialized object after a HOOKS code.
		if(hooks == null) return;
		oos.writeByte(HOOKS);
		oos.writeObject(hooks);
	}
	
	@SuppressWarnings("unchecked")
	private Map<Node.HookKey,Object> readHooks(ObjectInput ois) throws IOException, ClassNotFoundException
	{
		// Unchecked cast: the stream holds the map that writeHooks wrote as a single object.
		Map<Node.HookKey,Object> map = (Map<Node.HookKey,Object>)ois.readObject();
		return map;
	}
	
	public String toString() {
		// Lists the elements in postfix order, each in its localized text form.
		return list.toString();
	}
}
