/*
 * Collects the dictionary functions offered to a Jep parser. Lookup and update use the plain
 * dictionary classes, while StreamEntries, StreamKeys and StreamValues return the same contents as
 * the iterable functions, wrapped in java.util.stream streams. Each function is handed to putIfSet
 * as a localized name from ExtMessages plus a supplier. A new object is built on every supplier
 * call, and nullValue is read at that time.
 */
package com.brarovel.extensions.stream.dictionary;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.jep.Jep;
import com.brarovel.jep.misc.dictionary.Clear;
import com.brarovel.jep.misc.dictionary.ContainsKey;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.dictionary.EntriesIterable;
import com.brarovel.jep.misc.dictionary.Get;
import com.brarovel.jep.misc.dictionary.GetOr;
import com.brarovel.jep.misc.dictionary.KeysIterable;
import com.brarovel.jep.misc.dictionary.MakeMap;
import com.brarovel.jep.misc.dictionary.Put;
import com.brarovel.jep.misc.dictionary.Remove;
import com.brarovel.jep.misc.dictionary.Size;
import com.brarovel.jep.misc.dictionary.ValuesIterable;

public class StreamDictComponents extends DictionaryComponents {

	private static final long serialVersionUID = 410L;

	/**
	 * Passes the dictionary type and the missing-value placeholder up to DictionaryComponents.
	 * nullValue is later given to the functions that clear, read or write values.
	 */
	public StreamDictComponents(Type type, Object nullValue) {
		super(type, nullValue);
	}

	/**
	 * Takes no placeholder, so nullValue is whatever DictionaryComponents sets for this
	 * constructor.
	 */
	public StreamDictComponents(Type type) {
		super(type);
	}


	/**
	 * allowMissingValues decides the Put mode: true gives ALLOW_MISSING_VALUES and false gives
	 * REQUIRE_VALUES. Size, ContainsKey, StreamKeys, KeysIterable and the MakeMap functions are
	 * built without nullValue.
	 */
	@Override
	protected void addFunctions(final Jep jep, boolean allowMissingValues) {
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamDictComponents.Clear"), //$NON-NLS-1$
				() -> new Clear(nullValue));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamDictComponents.Size"), //$NON-NLS-1$
				() -> new Size());
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamDictComponents.Get"), //$NON-NLS-1$
				() -> new Get(nullValue));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamDictComponents.GetOr"), //$NON-NLS-1$
				() -> new GetOr(nullValue));
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamDictComponents.Put"), //$NON-NLS-1$
				() -> new Put(allowMissingValues ? Put.Type.ALLOW_MISSING_VALUES : Put.Type.REQUIRE_VALUES, nullValue));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamDictComponents.Remove"), //$NON-NLS-1$
				() -> new Remove(nullValue));
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamDictComponents.ContainsKey"), //$NON-NLS-1$
				() -> new ContainsKey());
		// StreamEntries only wraps what EntriesIterable returns, so this name and the
		// EntriesIterable name give the same contents in two forms.
		putIfSet(jep, 
				ExtMessages.getString("stream.dictionary.StreamDictComponents.Entries"), //$NON-NLS-1$
				() -> new StreamEntries(nullValue));
		putIfSet(jep, 
				 ExtMessages.getString("stream.dictionary.StreamDictComponents.Keys"), //$NON-NLS-1$
				 () -> new StreamKeys());
		putIfSet(jep, 
				 ExtMessages.getString("stream.dictionary.StreamDictComponents.Values"), //$NON-NLS-1$
				 () -> new StreamValues(nullValue));
		putIfSet(jep,
				 ExtMessages.getString("stream.dictionary.StreamDictComponents.EntriesIterable"),  //$NON-NLS-1$
				 () -> new EntriesIterable(nullValue));
		putIfSet(jep,
				 ExtMessages.getString("stream.dictionary.StreamDictComponents.KeysIterable"),  //$NON-NLS-1$
				 () -> new KeysIterable());
		putIfSet(jep,
				 ExtMessages.getString("stream.dictionary.StreamDictComponents.ValuesIterable"),  //$NON-NLS-1$
				 () -> new ValuesIterable(nullValue));

		// The three map constructors differ only in the MakeMap.Type constant they pass.
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamDictComponents.HashMap"), //$NON-NLS-1$
				() -> new MakeMap(MakeMap.Type.HashMap)
			);
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamDictComponents.LinkedMap"), //$NON-NLS-1$
				() -> new MakeMap(MakeMap.Type.LinkedMap)
			);
		putIfSet(jep,
				ExtMessages.getString("stream.dictionary.StreamDictComponents.TreeMap"), //$NON-NLS-1$
				() -> new MakeMap(MakeMap.Type.TreeMap)
			);
	}

}
