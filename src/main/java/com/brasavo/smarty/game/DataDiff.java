/*
 * Computes and applies structural diffs between two Data trees. createDiff compares the key sets
 * and writes one entry per difference into a new Data, each key carrying a prefix: added keys with
 * the new value, removed keys with null, and changed keys with either the new value or, for nested
 * Data and DataArray values of the same type, a recursive diff. applyDiff reads those prefixes
 * back and changes the target in place. DataArray values are turned into Data keyed by index
 * strings, so the same key-based diff works for them.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.DataArray;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataDiff {

  /**
   * Prefixes put in front of each original key in a diff. applyDiff tells the kind of change only
   * by which prefix a key starts with, and it ignores keys that start with none of them.
   */
  public final static String PREFIX_ADDED = "+";
  public final static String PREFIX_REMOVED = "-";
  public final static String PREFIX_CHANGED = "~";

  /**
   * Marker key written into a nested diff that came from a DataArray, so applyDiff rebuilds an
   * array rather than a Data. It never collides with diff entries, because those all start with a
   * prefix. TYPE_DATA is not read here.
   */
  static final String TYPE_KEY = "$t";
  static final byte TYPE_DATA = 0;
  static final byte TYPE_DATA_ARRAY = 1;

  private static final Logger logger = LoggerFactory.getLogger(DataDiff.class);

  /**
   * Neither argument is modified. The result is empty when both hold the same keys with equal
   * values. Example: old {a:1,b:2} and new {b:3,c:4} give {+c:4, -a:null, ~b:3}.
   */
  public static Data createDiff(Data oldData, Data newData) {
    logger.trace("Creating diff. oldData: {}, newData: {}", oldData, newData);

    Data diffData = new Data();

    Set<String> oldDataKeys = oldData.getKeys();
    Set<String> newDataKeys = newData.getKeys();

    {
      // Keys found only in newData are copied with their full value.
      Set<String> keysAdded = new HashSet<String>(newDataKeys);
      keysAdded.removeAll(oldDataKeys);
      for (String key : keysAdded) {
        diffData.put(PREFIX_ADDED + key, newData.get(key));

      }
    }

    {
      Set<String> keysRemoved = new HashSet<String>(oldDataKeys);
      keysRemoved.removeAll(newDataKeys);
      for (String key : keysRemoved) {
        // The value is null because applyDiff only needs the key name to remove the entry.
        diffData.putData(PREFIX_REMOVED + key, null);
      }
    }

    {
      Set<String> keysCommon = new HashSet<String>(oldDataKeys);
      keysCommon.retainAll(newDataKeys);

      for (String key : keysCommon) {
        String diffKey = PREFIX_CHANGED + key;

        int oldKeyType = oldData.getElementType(key);
        int newKeyType = newData.getElementType(key);

        // A type change cannot be diffed, so the whole new value is stored. applyDiff recognizes
        // this by comparing the stored type with the target's current type.
        if (oldKeyType != newKeyType) {
          diffData.put(diffKey, newData.get(key));
        } else {
          // Element types: 0 null, 1-16 plain values, 17 data array, 18 nested data
          switch (oldKeyType) {
            case Data.ELEMENT_TYPE_NULL:
              // Both values are null, so nothing changed.
              break;

            case Data.ELEMENT_TYPE_BOOL:
            case Data.ELEMENT_TYPE_BYTE:
            case Data.ELEMENT_TYPE_SHORT:
            case Data.ELEMENT_TYPE_INT:
            case Data.ELEMENT_TYPE_LONG:
            case Data.ELEMENT_TYPE_FLOAT:
            case Data.ELEMENT_TYPE_DOUBLE:
            case Data.ELEMENT_TYPE_STRING:
            case Data.ELEMENT_TYPE_BOOL_ARRAY:
            case Data.ELEMENT_TYPE_BYTE_ARRAY:
            case Data.ELEMENT_TYPE_SHORT_ARRAY:
            case Data.ELEMENT_TYPE_INT_ARRAY:
            case Data.ELEMENT_TYPE_LONG_ARRAY:
            case Data.ELEMENT_TYPE_FLOAT_ARRAY:
            case Data.ELEMENT_TYPE_DOUBLE_ARRAY:
            case Data.ELEMENT_TYPE_STRING_ARRAY:
              // Plain values and primitive arrays are compared through equals on their wrapped
              // objects, and stored whole when unequal.
              if (!oldData.get(key).getObject().equals(newData.get(key).getObject())) {
                diffData.put(diffKey, newData.get(key));
              }
              break;

            case Data.ELEMENT_TYPE_DATA_ARRAY: {
              DataArray newDataArray = newData.getDataArray(key);
              DataArray oldDataArray = oldData.getDataArray(key);
              // Arrays are diffed as index-keyed Data. A shrink from [a,b,c] to [a,x] yields -2
              // and, if b differs from x, ~1.
              Data dataArrayDiff = createDiff(dataArrayToData(oldDataArray), dataArrayToData(newDataArray));
              // Only non-empty sub-diffs are stored, so an unchanged nested value leaves no entry.
              // The marker is added after the size check, so it cannot make an empty diff look
              // non-empty.
              if (dataArrayDiff.size() != 0) {
                dataArrayDiff.putByte(TYPE_KEY, TYPE_DATA_ARRAY);
                diffData.putData(diffKey, dataArrayDiff);
              }
              break;
            }

            case Data.ELEMENT_TYPE_DATA: {
              Data dataDiff = createDiff(oldData.getData(key), newData.getData(key));
              if (dataDiff.size() != 0) {
                diffData.putData(diffKey, dataDiff);
              }
              break;
            }

            default:
              // Any other element type aborts the whole diff.
              throw new UnsupportedOperationException("Unsupported type " + oldKeyType);
          }
        }
      }
    }

    logger.trace("Diff created: {}", diffData);

    return diffData;
  }

  /**
   * Changes data in place and returns that same object. For a diff from createDiff each original
   * key appears under only one prefix, so the order in which entries are applied does not change
   * the result.
   */
  public static Data applyDiff(Data data, Data diffData) {
    logger.trace("Apply diff. data: {}, diffData: {}", data, diffData);
    Set<String> diffDataKeys = diffData.getKeys();

    for (String diffKey : diffDataKeys) {
      if (diffKey.startsWith(PREFIX_ADDED)) {
        String key = diffKey.substring(PREFIX_ADDED.length());
        // The value is put whole, whatever its type.
        data.put(key, diffData.get(diffKey));

      } else if (diffKey.startsWith(PREFIX_REMOVED)) {
        String key = diffKey.substring(PREFIX_REMOVED.length());
        data.removeElement(key);

      } else if (diffKey.startsWith(PREFIX_CHANGED)) {
        String key = diffKey.substring(PREFIX_CHANGED.length());

        // The target's current type decides below whether a nested entry is a sub-diff to recurse
        // into or a whole replacement value.
        int dataKeyType = data.getElementType(key);

        // A nested data diff marked with TYPE_KEY describes a data array
        int diffKeyType;
        if (diffData.getElementType(diffKey) == Data.ELEMENT_TYPE_DATA && diffData.getData(diffKey).containsKey(TYPE_KEY)) {
          diffKeyType = Data.ELEMENT_TYPE_DATA_ARRAY;
        } else {
          diffKeyType = diffData.getElementType(diffKey);
        }

        switch (diffKeyType) {
          case Data.ELEMENT_TYPE_NULL:
            // A value changed to null becomes a null entry rather than being removed.
            data.putData(key, null);
            break;

          case Data.ELEMENT_TYPE_BOOL:
          case Data.ELEMENT_TYPE_BYTE:
          case Data.ELEMENT_TYPE_SHORT:
          case Data.ELEMENT_TYPE_INT:
          case Data.ELEMENT_TYPE_LONG:
          case Data.ELEMENT_TYPE_FLOAT:
          case Data.ELEMENT_TYPE_DOUBLE:
          case Data.ELEMENT_TYPE_STRING:
          case Data.ELEMENT_TYPE_BOOL_ARRAY:
          case Data.ELEMENT_TYPE_BYTE_ARRAY:
          case Data.ELEMENT_TYPE_SHORT_ARRAY:
          case Data.ELEMENT_TYPE_INT_ARRAY:
          case Data.ELEMENT_TYPE_LONG_ARRAY:
          case Data.ELEMENT_TYPE_FLOAT_ARRAY:
          case Data.ELEMENT_TYPE_DOUBLE_ARRAY:
          case Data.ELEMENT_TYPE_STRING_ARRAY:
            data.put(key, diffData.get(diffKey));
            break;

          case Data.ELEMENT_TYPE_DATA: {
            if (dataKeyType == Data.ELEMENT_TYPE_DATA) {
              Data newData = applyDiff(data.getData(key), diffData.getData(diffKey));
              data.putData(key, newData);
            } else {
              // The type changed, so createDiff stored the whole new value, not a diff.
              data.put(key, diffData.get(diffKey));
            }
            break;
          }

          case Data.ELEMENT_TYPE_DATA_ARRAY: {
            if (dataKeyType == Data.ELEMENT_TYPE_DATA_ARRAY) {
              Data newDataArrayData = applyDiff(dataArrayToData(data.getDataArray(key)), diffData.getData(diffKey));
              // The array is turned into index-keyed Data, patched, then rebuilt from keys 0 to
              // size-1. Removals at the end shrink the size, so the rebuild stops at the new
              // length. Example: [a,b,c] with {-2, ~1:x} becomes [a,x]. The recursion skips the $t
              // marker because it carries no prefix.
              data.putDataArray(key, dataArrayFromData(newDataArrayData));
            } else {
              // The target held no array here, so createDiff stored the whole new array under this
              // key.
              data.putDataArray(key, diffData.getDataArray(diffKey));
            }
            break;
          }

          default:
            throw new UnsupportedOperationException("Unsupported change in type " + diffKeyType);
        }

      }
    }

    logger.trace("Data after applying diff: {}", data);

    return data;
  }

  /**
   * Element i is stored under the key "0", "1" and so on, in order.
   */
  private static Data dataArrayToData(DataArray dataArray) {
    Data data = new Data();
    for (int i = 0; i < dataArray.size(); i++) {
      data.put(Integer.toString(i), dataArray.get(i));
    }
    return data;
  }

  /**
   * Reads keys "0" to size-1. It expects the Data to hold exactly those index keys, as
   * dataArrayToData produces and as a diff applied to that Data keeps.
   */
  private static DataArray dataArrayFromData(Data data) {
    DataArray dataArray = new DataArray();
    for (int i = 0; i < data.size(); i++) {
      dataArray.add(data.get(Integer.toString(i)));
    }
    return dataArray;
  }
}
