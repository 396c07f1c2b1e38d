/*
 * Builds dictionary functions whose key handling goes through a FieldI. Get, getOr, put, remove
 * and containsKey use the Matrix dictionary classes bound to mfield. Clear, size and the stream
 * and iterable entries, keys and values functions are the plain ones. The sorted-map constructor
 * orders keys with a FieldComparator over the same mfield, so lookups and ordering share one
 * field. Each function reaches putIfSet as a localized name plus a supplier.
 */
package com.brarovel.extensions.stream.dictionary;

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
import com.brarovel.jep.misc.dictionary.EntriesIterable;
import com.brarovel.jep.misc.dictionary.KeysIterable;
import com.brarovel.jep.misc.dictionary.MakeMap;
import com.brarovel.jep.misc.dictionary.Put;
import com.brarovel.jep.misc.dictionary.Size;
import com.brarovel.jep.misc.dictionary.ValuesIterable;

import java.util.TreeMap;

public class StreamFieldDictComponents extends DictionaryComponents {
	
	private static final long serialVersionUID = 410L;
	
	/**
	 * Used by the key-aware functions and by the TreeMap comparator. The suppliers read this field
	 * when they run, not when addFunctions runs, so a later assignment changes what newly built
	 * functions receive.
	 */
	FieldI mfield;

	/**
	 * nullValue goes to DictionaryComponents, and mfield is kept for the suppliers.
	 */
	public StreamFieldDictComponents(Type type, Object nullValue, FieldI mfield) {
		super(type, nullValue);
		this.mfield = mfield;
	}

	public StreamFieldDictComponents(Type type, FieldI mfield) {
		super(type);
		this.mfield = mfield;
	}
	
	
	/**
	 * allowMissingValues picks ALLOW_MISSING_VALUES or REQUIRE_VALUES for MatrixDictPut, in the
	 * same way the non-field components choose the Put mode.
	 */
	@Override
	protected void addFunctions(final Jep jep, boolean allowMissingValues) {
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.Clear"), //$NON-NLS-1$
				() -> new Clear(nullValue));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.Size"), //$NON-NLS-1$
				() -> new Size());
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.Get"), //$NON-NLS-1$
				() -> new MatrixDictGet(nullValue, mfield));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.GetOr"), //$NON-NLS-1$
				() -> new MatrixDictGetOr(nullValue, mfield));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.Put"), //$NON-NLS-1$
				() -> new MatrixDictPut(allowMissingValues ? Put.Type.ALLOW_MISSING_VALUES : Put.Type.REQUIRE_VALUES, nullValue, mfield));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.Remove"), //$NON-NLS-1$
				() -> new MatrixDictRemove(nullValue, mfield));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.ContainsKey"), //$NON-NLS-1$
				() -> new MatrixDictContainsKey(mfield));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.Entries"), //$NON-NLS-1$
				() -> new StreamEntries(nullValue));
		putIfSet(jep, 
				 ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.Keys"), //$NON-NLS-1$
				 () -> new StreamKeys());
		putIfSet(jep, 
				 ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.Values"), //$NON-NLS-1$
				 () -> new StreamValues(nullValue));
		putIfSet(jep,
				 ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.EntriesIterable"),  //$NON-NLS-1$
				 () -> new EntriesIterable(nullValue));
		putIfSet(jep,
				 ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.KeysIterable"),  //$NON-NLS-1$
				 () -> new KeysIterable());
		putIfSet(jep,
				 ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.ValuesIterable"),  //$NON-NLS-1$
				 () -> new ValuesIterable(nullValue));

		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.HashMap"), //$NON-NLS-1$
				() -> new MakeMap(MakeMap.Type.HashMap)
			);
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.LinkedMap"), //$NON-NLS-1$
				() -> new MakeMap(MakeMap.Type.LinkedMap)
			);
		// Unlike the other two map constructors, this one builds MakeMap from a supplier. Every
		// map it makes is a new TreeMap with its own FieldComparator, and its description is
		// replaced with the field dictionary's TreeMap text.
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamFieldDictComponents.TreeMap"), //$NON-NLS-1$
				() -> {
					MakeMap f = new MakeMap(() -> new TreeMap<>( new FieldComparator(mfield) ));
					f.setDescription(ExtMessages.getString("field.dictionary.FieldDictComponents.TreeMap.description")); //$NON-NLS-1$
					return f;
				}
			);

	}

}
