/*
 * Builds the Matrix dictionary variant of each dictionary function, except Clear, which stays
 * plain. Key-aware functions get mfield, and the stream and iterable entries, keys and values
 * functions get mfact. The caller's own Type is mapped onto DictionaryComponents.Type by convType
 * before the superclass sees it. The sorted-map constructor orders keys with a FieldComparator
 * over mfield.
 */
package com.brarovel.extensions.stream.dictionary;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.dictionary.MatrixDictContainsKey;
import com.brarovel.extensions.matrix.dictionary.MatrixDictEntriesIterable;
import com.brarovel.extensions.matrix.dictionary.MatrixDictGet;
import com.brarovel.extensions.matrix.dictionary.MatrixDictGetOr;
import com.brarovel.extensions.matrix.dictionary.MatrixDictKeysIterable;
import com.brarovel.extensions.matrix.dictionary.MatrixDictMakeMap;
import com.brarovel.extensions.matrix.dictionary.MatrixDictPut;
import com.brarovel.extensions.matrix.dictionary.MatrixDictRemove;
import com.brarovel.extensions.matrix.dictionary.MatrixDictSize;
import com.brarovel.extensions.matrix.dictionary.MatrixDictValuesIterable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.misc.dictionary.Clear;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.dictionary.MakeMap;
import com.brarovel.jep.misc.dictionary.Put;

import java.util.TreeMap;

public class StreamMatrixDictComponents extends DictionaryComponents {
	private static final long serialVersionUID = 410L;
	/**
	 * Passed to every entries, keys and values function, in both stream and iterable form.
	 */
	MatrixFactoryI mfact;
	/**
	 * Passed to get, getOr, put, remove and containsKey, and to the TreeMap comparator. Like
	 * mfact, it is read when each supplier runs.
	 */
	MatrixFieldI mfield;
	
	/**
	 * Inside this class this nested Type hides DictionaryComponents.Type, so the superclass type
	 * has to be named in full, as convType does.
	 */
	public enum Type {
		MAP_NULL_VALUES,
		MAP_NO_NULL,
		MATRIX_NO_NULL
	}
	
	/**
	 * The enum is translated before super is called, because the DictionaryComponents constructor
	 * takes only its own Type.
	 */
	public StreamMatrixDictComponents(Type type, Object nullValue, MatrixFactoryI mfact, MatrixFieldI mfield) {
		super(convType(type), nullValue);
		this.mfact = mfact;
		this.mfield = mfield;
	}
	
	public StreamMatrixDictComponents(Type type, MatrixFactoryI mfact, MatrixFieldI mfield) {
		super(convType(type));
		this.mfact = mfact;
		this.mfield = mfield;
	}

	/**
	 * MAP_NULL_VALUES becomes MAP_MISSING_VALUES and MAP_NO_NULL becomes MAP_REQUIRE_VALUES.
	 * Anything else, including MATRIX_NO_NULL, falls to LIST_REQUIRE_VALUES. For example, a null
	 * argument fails both == tests and also yields LIST_REQUIRE_VALUES.
	 */
	private static DictionaryComponents.Type convType(StreamMatrixDictComponents.Type type) {
		return type == Type.MAP_NULL_VALUES ? DictionaryComponents.Type.MAP_MISSING_VALUES 
				: type == Type.MAP_NO_NULL ? DictionaryComponents.Type.MAP_REQUIRE_VALUES 
						: DictionaryComponents.Type.LIST_REQUIRE_VALUES;
	}

	/**
	 * allowMissingValues selects the MatrixDictPut mode. nullValue reaches clear, get, getOr, put,
	 * remove and the entries and values functions.
	 */
	@Override
	protected void addFunctions(final Jep jep, boolean allowMissingValues) {
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.Clear"), //$NON-NLS-1$
				() -> new Clear(nullValue));
		// Size uses MatrixDictSize here, whereas the plain and field components use the plain
		// Size.
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.Size"), //$NON-NLS-1$
				() -> new MatrixDictSize());
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.Get"), //$NON-NLS-1$
				() -> new MatrixDictGet(nullValue, mfield));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.GetOr"), //$NON-NLS-1$
				() -> new MatrixDictGetOr(nullValue, mfield));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.Put"), //$NON-NLS-1$
				() -> new MatrixDictPut(allowMissingValues ? Put.Type.ALLOW_MISSING_VALUES : Put.Type.REQUIRE_VALUES, nullValue, mfield));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.Remove"), //$NON-NLS-1$
				() -> new MatrixDictRemove(nullValue, mfield));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.ContainsKey"), //$NON-NLS-1$
				() -> new MatrixDictContainsKey(mfield));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.Entries"), //$NON-NLS-1$
				() -> new StreamMatrixEntries(nullValue, mfact));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.Keys"), //$NON-NLS-1$
				() -> new StreamMatrixKeys(mfact));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.Values"), //$NON-NLS-1$
				() -> new StreamMatrixValues(nullValue, mfact));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.EntriesIterable"),  //$NON-NLS-1$
				() -> new MatrixDictEntriesIterable(nullValue, mfact));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.KeysIterable"),  //$NON-NLS-1$
				() -> new MatrixDictKeysIterable(mfact));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.ValuesIterable"),  //$NON-NLS-1$
				() -> new MatrixDictValuesIterable(nullValue, mfact));
		
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.HashMap"), //$NON-NLS-1$
				() -> new MatrixDictMakeMap(MakeMap.Type.HashMap)
			);
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.LinkedMap"), //$NON-NLS-1$
				() -> new MatrixDictMakeMap(MakeMap.Type.LinkedMap)
			);
		// Each map made by this function is a new TreeMap with its own FieldComparator over
		// mfield. The description text is shared with the field dictionary.
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamMatrixDictComponents.TreeMap"), //$NON-NLS-1$
				() -> {
					MatrixDictMakeMap f = new MatrixDictMakeMap(() -> new TreeMap<>( new FieldComparator(mfield) ));
					f.setDescription(ExtMessages.getString("field.dictionary.FieldDictComponents.TreeMap.description")); //$NON-NLS-1$
					return f;
				}
			);

	}
}
