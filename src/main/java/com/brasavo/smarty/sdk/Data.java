/*
 * Wraps a SmartFox ISFSObject as a key-value map with typed put and get methods for scalars,
 * arrays, nested Data and DataArray values, and raw DataWrapper entries. The put methods turn a
 * null argument into an explicit null entry. The get methods return null both for a missing key
 * and for a stored null. Java serialization is handled by hand: the wrapped object is transient
 * and travels as its binary form behind a length prefix.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;

public class Data implements Serializable {
	private static final long serialVersionUID = 1122304L;

	/**
	 * Makes a deep, independent copy by encoding the source to binary and decoding it into a new
	 * SFSObject, so later changes to either Data do not reach the other.
	 */
	static Data createFromData(Data data) {
        return new Data(SFSObject.newFromBinaryData(data.sfsObject.toBinary()));
    }

    /**
     * Transient because the library object is not written by default serialization; writeObject
     * and readObject carry it as bytes instead.
     */
    private transient ISFSObject sfsObject;

    /**
     * Numbering for element types; getElementType and DataWrapper work with the ordinal of
     * SFSDataType, so these values matter only as far as they line up with that enum's declaration
     * order.
     */
    public static final int ELEMENT_TYPE_NULL = 0;
    public static final int ELEMENT_TYPE_BOOL = 1;
    public static final int ELEMENT_TYPE_BYTE = 2;
    public static final int ELEMENT_TYPE_SHORT = 3;
    public static final int ELEMENT_TYPE_INT = 4;
    public static final int ELEMENT_TYPE_LONG = 5;
    public static final int ELEMENT_TYPE_FLOAT = 6;
    public static final int ELEMENT_TYPE_DOUBLE = 7;
    public static final int ELEMENT_TYPE_STRING = 8;
    public static final int ELEMENT_TYPE_BOOL_ARRAY = 9;
    public static final int ELEMENT_TYPE_BYTE_ARRAY = 10;
    public static final int ELEMENT_TYPE_SHORT_ARRAY = 11;
    public static final int ELEMENT_TYPE_INT_ARRAY = 12;
    public static final int ELEMENT_TYPE_LONG_ARRAY = 13;
    public static final int ELEMENT_TYPE_FLOAT_ARRAY = 14;
    public static final int ELEMENT_TYPE_DOUBLE_ARRAY = 15;
    public static final int ELEMENT_TYPE_STRING_ARRAY = 16;
    public static final int ELEMENT_TYPE_DATA_ARRAY = 17;
    public static final int ELEMENT_TYPE_DATA = 18;

    public Data() {
        sfsObject = new SFSObject();
    }

    /**
     * A null argument falls back to an empty SFSObject, so every other method can use sfsObject
     * without a null check.
     */
    Data(ISFSObject sfsObject) {
        if (sfsObject != null) {
            this.sfsObject = sfsObject;
        } else {
            this.sfsObject = new SFSObject();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s content: %s}", getClass().getSimpleName(), getDump(false));
    }

    ISFSObject getSfsObject() {
        return sfsObject;
    }

    public Set<String> getKeys() {
        return sfsObject.getKeys();
    }

    public int  size() {
        return sfsObject.size();
    }

    public boolean containsKey(String key) {
        return sfsObject.containsKey(key);
    }

    public void removeElement(String key) {
        sfsObject.removeElement(key);
    }

    /**
     * Returns the ordinal of the stored value's SFSDataType, so the number depends on the
     * declaration order of that enum. Unlike the typed getters, there is no containsKey guard
     * here.
     */
    public int getElementType(String key) {
        return sfsObject.get(key).getTypeId().ordinal();
    }

    /**
     * Pattern shared by every typed getter: a missing key and a key holding an explicit null both
     * yield null. For example, after putBool("a", null), containsKey("a") is true but getBool("a")
     * is null.
     */
    public Boolean getBool(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getBool(key) : null;
    }

    /**
     * Pattern shared by every typed setter: a null value is stored as a null entry instead of
     * removing the key, so size() and getKeys() still include it.
     */
    public void putBool(String key, Boolean value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putBool(key, value);
        }
    }

    public Byte getByte(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getByte(key) : null;
    }

    public void putByte(String key, Byte value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putByte(key, value);
        }
    }

    public Short getShort(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getShort(key) : null;
    }

    public void putShort(String key, Short value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putShort(key, value);
        }
    }

    public Integer getInt(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getInt(key) : null;
    }

    public void putInt(String key, Integer value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putInt(key, value);
        }
    }

    public Long getLong(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getLong(key) : null;
    }

    public void putLong(String key, Long value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putLong(key, value);
        }
    }

    public Float getFloat(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getFloat(key) : null;
    }

    public void putFloat(String key, Float value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putFloat(key, value);
        }
    }

    public Double getDouble(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getDouble(key) : null;
    }

    public void putDouble(String key, Double value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putDouble(key, value);
        }
    }

    /**
     * Strings are stored and read as the library's UTF string type, so both sides must use
     * putString and getString for the same key.
     */
    public String getString(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getUtfString(key) : null;
    }

    public void putString(String key, String value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putUtfString(key, value);
        }
    }

    public Collection<Boolean> getBoolArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getBoolArray(key) : null;
    }

    public void putBoolArray(String key, Collection<Boolean> value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putBoolArray(key, value);
        }
    }

    public byte[] getByteArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getByteArray(key) : null;
    }

    public void putByteArray(String key, byte[] value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putByteArray(key, value);
        }
    }

    public Collection<Short> getShortArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getShortArray(key) : null;
    }

    public void putShortArray(String key, Collection<Short> value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putShortArray(key, value);
        }
    }

    public Collection<Integer> getIntArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getIntArray(key) : null;
    }

    public void putIntArray(String key, Collection<Integer> value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putIntArray(key, value);
        }
    }

    public Collection<Long> getLongArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getLongArray(key) : null;
    }

    public void putLongArray(String key, Collection<Long> value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putLongArray(key, value);
        }
    }

    public Collection<Float> getFloatArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getFloatArray(key) : null;
    }

    public void putFloatArray(String key, Collection<Float> value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putFloatArray(key, value);
        }
    }

    public Collection<Double> getDoubleArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getDoubleArray(key) : null;
    }

    public void putDoubleArray(String key, Collection<Double> value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putDoubleArray(key, value);
        }
    }

    public Collection<String> getStringArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? sfsObject.getUtfStringArray(key) : null;
    }

    public void putStringArray(String key, Collection<String> value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putUtfStringArray(key, value);
        }
    }

    /**
     * Each call wraps the nested array in a fresh DataArray instance, so two calls for one key
     * return different wrapper objects.
     */
    public DataArray getDataArray(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? new DataArray(sfsObject.getSFSArray(key)) : null;
    }

    public void putDataArray(String key, DataArray value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            // Stores the array held by the given DataArray, reaching it through its
            // package-private accessor.
            sfsObject.putSFSArray(key, value.getSfsArray());
        }
    }

    /**
     * Each call wraps the nested object in a new Data, so reference comparison between two results
     * for the same key is false.
     */
    public Data getData(String key) {
        return (sfsObject.containsKey(key) && !sfsObject.isNull(key)) ? new Data(sfsObject.getSFSObject(key)) : null;
    }

    public void putData(String key, Data value) {
        if (value == null) {
            sfsObject.putNull(key);
        } else {
            sfsObject.putSFSObject(key, value.getSfsObject());
        }
    }

    /**
     * No null handling here, unlike the typed setters: a null dataWrapper throws
     * NullPointerException when getSfsDataWrapper is called.
     */
    public void put(String key, DataWrapper dataWrapper) {
        sfsObject.put(key, dataWrapper.getSfsDataWrapper());
    }

    /**
     * Always returns a new DataWrapper, even when the key is absent; in that case it wraps
     * whatever sfsObject.get returns for that key.
     */
    public DataWrapper get(String key) {
        return new DataWrapper(sfsObject.get(key));
    }

    /**
     * Package-private dump used by toString with format set to false, giving the unformatted
     * single-line form.
     */
    String getDump(boolean format) {
        return sfsObject.getDump(format);
    }

    /**
     * Реализация Serializable
     */
    private void readObject(java.io.ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        // Reads in exactly the order writeObject wrote: the default fields first, then an int
        // length, then that many bytes. A mismatch in order would misread the length.
        aInputStream.defaultReadObject();
        int sfsObjectBytesLength = aInputStream.readInt();
        // The length prefix sizes the buffer exactly. For example, a stored length of 20 allocates
        // 20 bytes, and readFully fails with an exception if the stream ends before all 20 arrive.
        byte[] sfsObjectBytes = new byte[sfsObjectBytesLength];
        aInputStream.readFully(sfsObjectBytes, 0, sfsObjectBytesLength);
        sfsObject = SFSObject.newFromBinaryData(sfsObjectBytes);
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        aOutputStream.defaultWriteObject();
        // The object is written as its binary encoding, preceded by the byte count, so readObject
        // knows how much to read back before decoding.
        byte[] sfsObjectBytes = sfsObject.toBinary();
        aOutputStream.writeInt(sfsObjectBytes.length);
        aOutputStream.write(sfsObjectBytes);
    }
}
