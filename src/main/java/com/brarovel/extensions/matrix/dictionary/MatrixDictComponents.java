package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.misc.dictionary.Clear;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.dictionary.MakeMap;
import com.brarovel.jep.misc.dictionary.Put;

/**
 * Components used to augment the {@link DictionaryComponents}
 * when using a non-standard field and matrices.
 * The functions are functionally equivalent but 
 * input and output matrices of the specified kind. 
 * 
 */
public class MatrixDictComponents  extends DictionaryComponents {

  private static final long serialVersionUID = 410L;

  /**
   * The type to use when creating the components.
   * @see DictionaryComponents.Type
   */
  public static enum Type {
    /** use MAP_MISSING_VALUES */
    ALLOW_NULL_VALUES,
    /** use MAP_REQUIRE_VALUES */
    REQUIRE_VALUES,
    /** use LIST_REQUIRE_VALUES */
    MATRIX_NO_NULL};
  
  MatrixFactoryI mfact;
  MatrixFieldI mfield;
  
  /**
   * Create with the specified type and null value
   * @param t the type of dictionary to use 
   * @param nullValue the null value to use
   * @param mfact the matrix factory to use
   * @param mfield the matrix field to use
   */
  public MatrixDictComponents(Type t, Object nullValue, MatrixFactoryI mfact,MatrixFieldI mfield) {
    super(convType(t), nullValue);
    this.mfact = mfact;
    this.mfield = mfield;
  }

  /**
   * Create with the specified type
   * @param t the type of dictionary to use 
   * @param mfact the matrix factory to use
   * @param mfield the matrix field to use
   */
  public MatrixDictComponents(Type t, MatrixFactoryI mfact,MatrixFieldI mfield) {
    super(convType(t));
    this.mfact = mfact;
    this.mfield = mfield;
  }

  /**
   * Any other value, null included, maps to LIST_REQUIRE_VALUES.
   */
  private static DictionaryComponents.Type convType(Type t) {
    return t==Type.ALLOW_NULL_VALUES ? DictionaryComponents.Type.MAP_MISSING_VALUES:
      t==Type.REQUIRE_VALUES ? DictionaryComponents.Type.MAP_REQUIRE_VALUES:
        DictionaryComponents.Type.LIST_REQUIRE_VALUES;
  }

  
  /** {@inheritDoc} */
  @Override
  protected void addFunctions(Jep jep, boolean allowMissing) {
    // Each function name is read from the extension messages, so the names used in expressions
    // come from that resource.
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.Clear"), 
        ()->new Clear(nullValue));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.Size"), 
        ()->new MatrixDictSize());
    // Functions that compare keys take the field, so equality follows the field's arithmetic.
    // Functions that build results take the factory, so results are matrices or vectors of the
    // configured kind.
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.Get"), 
        ()->new MatrixDictGet(nullValue,mfield));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.GetOr"), 
        ()->new MatrixDictGetOr(nullValue,mfield));
    // allowMissing decides whether Put accepts missing values, and so tracks the Type chosen at
    // construction.
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.Put"), 
        ()->new MatrixDictPut(allowMissing? Put.Type.ALLOW_MISSING_VALUES: Put.Type.REQUIRE_VALUES,nullValue,mfield));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.Remove"),
        ()-> new MatrixDictRemove(nullValue,mfield));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.ContainsKey"),
        ()-> new MatrixDictContainsKey(mfield));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.Entries"),
        ()->new MatrixDictEntries(nullValue,mfact));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.Keys"),
        ()->new MatrixDictKeys(mfact));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.Values"),
        ()->new MatrixDictValues(nullValue,mfact));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.EntriesIterable"),
        ()->new MatrixDictEntriesIterable(nullValue,mfact));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.KeysIterable"),
        ()->new MatrixDictKeysIterable(mfact));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.ValuesIterable"),
        ()->new MatrixDictValuesIterable(nullValue,mfact));
    // Clear, Size and the map makers need neither the field nor the factory.
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.HashMap"),
        ()->new MatrixDictMakeMap(MakeMap.Type.HashMap));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.LinkedMap"),
        ()->new MatrixDictMakeMap(MakeMap.Type.LinkedMap));
    putIfSet(jep,ExtMessages.getString("matrix.dictionary.MatrixDictComponents.TreeMap"),
        ()->new MatrixDictMakeMap(MakeMap.Type.TreeMap));
  }
  
}
