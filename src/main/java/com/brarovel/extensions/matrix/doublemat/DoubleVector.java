/*
 * Holds a fixed-length vector of primitive doubles in a public final array, which the field
 * operations read and index directly. The constructor and the double[] factory keep the given
 * array as it is, so later writes to that array show up in the vector, whereas the Double[]
 * factory and toArray work on copies. Element access turns out-of-range indices into
 * EvaluationException. Deserialization checks that the stored length still matches the array.
 */
package com.brarovel.extensions.matrix.doublemat;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Class for a vector of doubles
 *
 */
public final class DoubleVector implements VectorI, Serializable {
  private static final long serialVersionUID = 400L;

  /** The data Do not change */
  public final double[] data;

  /**
   * Cached copy of data.length, which readObject checks again after deserialization.
   */
  public final int nrows;

  public DoubleVector(double[] data) {
    this.data = data;
    this.nrows = data.length;
  }

  /**
   * return DoubleVector given an array of values.
   *
   * @param d2 the values.
   * @return a vector
   */
  public static DoubleVector newInstance(Double[] d2) {
    // Unboxes each element into a new array, so a null entry throws NullPointerException.
    double[] data = new double[d2.length];
    for (int i = 0; i < d2.length; i++) {
      data[i] = d2[i];
    }
    return new DoubleVector(data);
  }

  /**
   * return DoubleVector given an array of values.
   *
   * @param d2 the values.
   * @return a vector
   */
  public static DoubleVector newInstance(double[] d2) {
    return new DoubleVector(d2);
  }

  /**
   * Boxes the entry, and a negative or too-large index becomes an EvaluationException with a
   * formatted message.
   */
  @Override
  public Double getEle(int i) throws EvaluationException {
    try {
      return data[i];
    } catch (IndexOutOfBoundsException e) {
      throw new EvaluationException(JepMessages.format("functions.IndexOutOfRange", "getEle", i));
    }
  }

  @Override
  public void setEle(int i, Object ele) throws EvaluationException {
    // Accepts any Number and stores its double value, e.g. Integer 2 becomes 2.0. Null and
    // non-Number values fail this check and are rejected.
    if (ele instanceof Number) {
      try {
        data[i] = ((Number) ele).doubleValue();
      } catch (IndexOutOfBoundsException e) {
        throw new EvaluationException(JepMessages.format("functions.IndexOutOfRange", "setEle", i));
      }
    } else {
      throw new EvaluationException("Double Vector set ele: Value must be a number its " + ele);
    }
  }

  @Override
  public int getNEles() {
    return nrows;
  }

  @Override
  public Dimensions getDimensions() {
    return Dimensions.valueOfVec(nrows);
  }

  /**
   * Returns a copy, so changes to the result do not reach the vector.
   */
  public double[] toArray() {
    return data.clone();
  }

  /**
   * check for equality by value.
   *
   * @param v the vector to be compared to
   * @return true if so
   */
  public boolean eq(DoubleVector v) {
    if (this == v) {
      return true;
    }
    if (v == null) {
      return false;
    }
    if (this.nrows != v.nrows) {
      return false;
    }

    // Uses primitive == whereas equals uses Arrays.equals. As a result, NaN entries make eq false
    // but equals true, while 0.0 against -0.0 makes eq true and equals false.
    for (int i = 0; i < nrows; i++) {
      if (data[i] != v.data[i]) {
        return false;
      }
    }

    return true;
  }

  @Override
  public String toString() {
    return Arrays.toString(data);
  }

  /**
   * Fills the caller's array with boxed Doubles once it is known to be non-null and exactly nrows
   * long, then returns that same array.
   */
  @Override
  public Object[] toArray(Object[] vec) throws EvaluationException {
    if (vec == null) {
      throw new EvaluationException("DoubleVector.toArray null vector");
    }

    if (vec.length != nrows) {
      throw new EvaluationException(
          String.format(
              "DoubleVector.toArray wrong size for supplied vector expected %d got %d",
              nrows, vec.length));
    }

    for (int i = 0; i < nrows; i++) {
      vec[i] = data[i];
    }

    return vec;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Arrays.hashCode over the data is consistent with the Arrays.equals test in equals.
    result = prime * result + Arrays.hashCode(data);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    DoubleVector other = (DoubleVector) obj;
    if (nrows != other.nrows) {
      return false;
    }
    if (!Arrays.equals(data, other.data)) {
      return false;
    }
    return true;
  }

  /**
   * Runs default deserialization and then rejects any stream whose array length disagrees with
   * nrows.
   */
  private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
    in.defaultReadObject();
    // Make sure that the size of matrix and the data size match up
    if (data.length != nrows) {
      throw new InvalidObjectException("Sizes of deserialize matrix don't match");
    }
  }
}
