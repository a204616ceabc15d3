/*
 * Wraps a SmartFox ISFSArray as an ordered list with typed add methods that append and typed get
 * methods that read by index. Every typed getter first checks the index against the current size,
 * so an out-of-range index or a stored null yields null instead of an exception. The raw get, type
 * lookup and removal methods have no such check. Serialization mirrors Data: the transient array
 * is written as length-prefixed binary and rebuilt from those bytes.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

public class DataArray implements Serializable {
	private static final long serialVersionUID = 1122305L;

	/**
	 * Deep copy through a binary round trip, so the returned DataArray shares no element storage
	 * with the source.
	 */
	static DataArray createFromDataArray(DataArray dataArray) {
        return new DataArray(SFSArray.newFromBinaryData(dataArray.sfsArray.toBinary()));
    }

    /**
     * Transient so that default serialization skips it; writeObject and readObject carry its
     * binary form instead.
     */
    private transient ISFSArray sfsArray;

    public DataArray() {
        sfsArray = new SFSArray();
    }

    /**
     * A null argument becomes an empty SFSArray, so the array field is never null after
     * construction.
     */
    DataArray(ISFSArray sfsArray) {
        if (sfsArray != null) {
            this.sfsArray = sfsArray;
        } else {
            this.sfsArray = new SFSArray();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s content: %s}", getClass().getSimpleName(), getDump(false));
    }

    ISFSArray getSfsArray() {
        return sfsArray;
    }

    public int  size() {
        return sfsArray.size();
    }

    public void removeElementAt(int idx) {
        sfsArray.removeElementAt(idx);
    }

    /**
     * Returns the ordinal of the element's SFSDataType and has no containsIndex guard, unlike the
     * typed getters.
     */
    public int getElementTypeAt(int idx) {
        return sfsArray.get(idx).getTypeId().ordinal();
    }

    /**
     * Pattern shared by every typed getter. With size 3, getBool(3) and getBool(-1) both return
     * null through containsIndex, and so does a valid index that holds a null element.
     */
    public Boolean getBool(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getBool(idx) : null;
    }

    /**
     * Pattern shared by every typed add: a null value still appends a null element, so the size
     * grows by one and later indexes stay aligned.
     */
    public void addBool(Boolean value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addBool(value);
        }
    }

    public Byte getByte(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getByte(idx) : null;
    }

    /**
     * Reads the byte through the library's unsigned accessor and returns it as an Integer rather
     * than a Byte.
     */
    public Integer getUnsignedByte(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getUnsignedByte(idx) : null;
    }

    public void addByte(Byte value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addByte(value);
        }
    }

    public Short getShort(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getShort(idx) : null;
    }

    public void addShort(Short value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addShort(value);
        }
    }

    public Integer getInt(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getInt(idx) : null;
    }

    public void addInt(Integer value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addInt(value);
        }
    }

    public Long getLong(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getLong(idx) : null;
    }

    public void addLong(Long value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addLong(value);
        }
    }

    public Float getFloat(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getFloat(idx) : null;
    }

    public void addFloat(Float value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addFloat(value);
        }
    }

    public Double getDouble(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getDouble(idx) : null;
    }

    public void addDouble(Double value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addDouble(value);
        }
    }

    /**
     * Uses the library's UTF string type, matching addString below.
     */
    public String getString(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getUtfString(idx) : null;
    }

    public void addString(String value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addUtfString(value);
        }
    }

    public Collection<Boolean> getBoolArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getBoolArray(idx) : null;
    }

    public void addBoolArray(Collection<Boolean> value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addBoolArray(value);
        }
    }

    public byte[] getByteArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getByteArray(idx) : null;
    }

    public void addByteArray(byte[] value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addByteArray(value);
        }
    }

    public Collection<Short> getShortArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getShortArray(idx) : null;
    }

    public void addShortArray(Collection<Short> value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addShortArray(value);
        }
    }

    public Collection<Integer> getIntArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getIntArray(idx) : null;
    }

    public void addIntArray(Collection<Integer> value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addIntArray(value);
        }
    }

    public Collection<Long> getLongArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getLongArray(idx) : null;
    }

    public void addLongArray(Collection<Long> value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addLongArray(value);
        }
    }

    public Collection<Float> getFloatArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getFloatArray(idx) : null;
    }

    public void addFloatArray(Collection<Float> value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addFloatArray(value);
        }
    }

    public Collection<Double> getDoubleArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getDoubleArray(idx) : null;
    }

    public void addDoubleArray(Collection<Double> value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addDoubleArray(value);
        }
    }

    public Collection<String> getStringArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? sfsArray.getUtfStringArray(idx) : null;
    }

    public void addStringArray(Collection<String> value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addUtfStringArray(value);
        }
    }

    /**
     * Wraps the nested array in a fresh DataArray on every call, so repeated calls return distinct
     * wrapper objects.
     */
    public DataArray getDataArray(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? new DataArray(sfsArray.getSFSArray(idx)) : null;
    }

    public void addDataArray(DataArray value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            // Reads the other DataArray's private field directly, which is allowed because both
            // objects are the same class.
            sfsArray.addSFSArray(value.sfsArray);
        }
    }

    public Data getData(int idx) {
        return (containsIndex(idx) && !sfsArray.isNull(idx)) ? new Data(sfsArray.getSFSObject(idx)) : null;
    }

    public void addData(Data value) {
        if (value == null) {
            sfsArray.addNull();
        } else {
            sfsArray.addSFSObject(value.getSfsObject());
        }
    }

    /**
     * Has no bounds check, so out-of-range handling is left to sfsArray.get. The result is always
     * a new DataWrapper.
     */
    public DataWrapper get(int idx) {
        return new DataWrapper(sfsArray.get(idx));
    }

    /**
     * Appends the raw library wrapper. A null argument throws NullPointerException because
     * getSfsDataWrapper is called on it.
     */
    public void add(DataWrapper dataWrapper) {
        sfsArray.add(dataWrapper.getSfsDataWrapper());
    }

    String getDump(boolean format) {
        return sfsArray.getDump(format);
    }

    /**
     * Valid indexes run from 0 to size minus 1; for an empty array no index passes.
     */
    private boolean containsIndex(int idx) {
        return (idx >= 0 && idx < sfsArray.size());
    }

    /**
     * Реализация Serializable
     */
    private void readObject(java.io.ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        // Must read in the same order writeObject writes: default fields, then the int length,
        // then exactly that many bytes.
        aInputStream.defaultReadObject();
        int sfsArrayBytesLength = aInputStream.readInt();
        // The buffer is sized from the length prefix, and readFully throws if the stream holds
        // fewer bytes than that length.
        byte[] sfsArrayBytes = new byte[sfsArrayBytesLength];
        aInputStream.readFully(sfsArrayBytes, 0, sfsArrayBytesLength);
        sfsArray = SFSArray.newFromBinaryData(sfsArrayBytes);
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        aOutputStream.defaultWriteObject();
        // Writes the byte count before the encoded array so that readObject can size its buffer.
        byte[] sfsArrayBytes = sfsArray.toBinary();
        aOutputStream.writeInt(sfsArrayBytes.length);
        aOutputStream.write(sfsArrayBytes);
    }
}
