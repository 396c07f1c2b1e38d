/*
 * Builds the dictionary functions for a Jep instance so that those that compare or look up keys
 * work through a given field. Each function is passed to putIfSet as a supplier under a name read
 * from ExtMessages, so it is only constructed inside that call. Get, GetOr, Put, Remove and
 * ContainsKey receive mfield, and the tree-map maker orders keys with a FieldComparator over the
 * same field. Functions that can yield a missing value receive nullValue, which is fixed at
 * construction.
 */
package com.brarovel.extensions.field.dictionary;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.dictionary.MatrixDictContainsKey;
import com.brarovel.extensions.matrix.dictionary.MatrixDictGet;
import com.brarovel.extensions.matrix.dictionary.MatrixDictGetOr;
import com.brarovel.extensions.matrix.dictionary.MatrixDictPut;
import com.brarovel.extensions.matrix.dictionary.MatrixDictRemove;
import com.brarovel.jep.Jep;
import com.brarovel.jep.misc.dictionary.Clear;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.dictionary.Entries;
import com.brarovel.jep.misc.dictionary.EntriesIterable;
import com.brarovel.jep.misc.dictionary.Keys;
import com.brarovel.jep.misc.dictionary.KeysIterable;
import com.brarovel.jep.misc.dictionary.MakeMap;
import com.brarovel.jep.misc.dictionary.Put;
import com.brarovel.jep.misc.dictionary.Size;
import com.brarovel.jep.misc.dictionary.Values;
import com.brarovel.jep.misc.dictionary.ValuesIterable;

import java.util.TreeMap;

/**
 * Dictionary components whose functions use a given FieldI.
 * The field is passed to the dictionary functions that compare keys
 * and to the comparator of the tree map.
 */

public class FieldDictComponents extends DictionaryComponents {

	private static final long serialVersionUID = 410L;

	/**
	 * The field shared by the key-comparing functions and the tree-map comparator; each
	 * constructor sets it, and addFunctions reads it.
	 */
	FieldI mfield;
	
	
	/**
	 * Passes nullValue to the superclass, which exposes it to addFunctions.
	 */
	public FieldDictComponents(Type type, Object nullValue, FieldI mfield) {
		super(type, nullValue);
		this.mfield = mfield;
	}

	/**
	 * Leaves the choice of nullValue to the single-argument superclass constructor.
	 */
	public FieldDictComponents(Type type, FieldI mfield) {
		super(type);
		this.mfield = mfield;
	}

	/**
	 * allowMissingValues changes only how Put is built; every other function is built the same
	 * either way.
	 */
	@Override
	protected void addFunctions(Jep jep, boolean allowMissingValues) {
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.Clear"),
				()->new Clear(nullValue));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.Size"),
				()->new Size());
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.Get"),
				()->new MatrixDictGet(nullValue,mfield));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.GetOr"),
				()->new MatrixDictGetOr(nullValue,mfield));
		// true selects Put.Type.ALLOW_MISSING_VALUES and false selects Put.Type.REQUIRE_VALUES.
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.Put"),
				()->new MatrixDictPut(
										allowMissingValues ?
												Put.Type.ALLOW_MISSING_VALUES :
												Put.Type.REQUIRE_VALUES,
										nullValue,mfield));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.Remove"),
				()-> new MatrixDictRemove(nullValue,mfield));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.ContainsKey"),
				()->new MatrixDictContainsKey(mfield));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.Entries"),
				()->new Entries(nullValue));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.Keys"),
				()->new Keys());
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.Values"),
				()->new Values(nullValue));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.EntriesIterable"),
				()->new EntriesIterable(nullValue));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.KeysIterable"),
				()->new KeysIterable());
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.ValuesIterable"),
				()->new ValuesIterable(nullValue));
		// The hash and linked map makers take no field, unlike the tree map below.
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.HashMap"),()->
					new MakeMap(MakeMap.Type.HashMap));
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.LinkedMap"),()->
				new MakeMap(MakeMap.Type.LinkedMap)
				);
		putIfSet(jep,ExtMessages.getString("field.dictionary.FieldDictComponents.TreeMap"),()->
				{
					// Each call to this supplier makes a new TreeMap whose comparator wraps
					// mfield, so key order follows the field's comparison.
					MakeMap mm = new MakeMap(()->new TreeMap<>(new FieldComparator(mfield)));
					mm.setDescription(ExtMessages.getString("field.dictionary.FieldDictComponents.TreeMap.description"));
					return mm;
				}
				);
	}

}
