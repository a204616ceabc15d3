/*
 * Declares the SFS array calls the SDK uses: size, NULL checks, wrappers, removal, binary and dump
 * output, typed getters and adders; unlike the public ISFSArray it has no contains or iterator.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

/**
 * Stand-in for SmartFoxServer 2X's ISFSArray (its data API): a list of typed values. Typed getters
 * return null for a NULL element.
 */
public interface ISFSArray {
    int size();
    boolean isNull(int index);
    SFSDataWrapper get(int index);
    void add(SFSDataWrapper wrapper);
    void removeElementAt(int index);
    byte[] toBinary();
    String getDump(boolean format);

    Boolean getBool(int index);
    Byte getByte(int index);
    Integer getUnsignedByte(int index);
    Short getShort(int index);
    Integer getInt(int index);
    Long getLong(int index);
    Float getFloat(int index);
    Double getDouble(int index);
    String getUtfString(int index);
    Collection<Boolean> getBoolArray(int index);
    byte[] getByteArray(int index);
    Collection<Short> getShortArray(int index);
    Collection<Integer> getIntArray(int index);
    Collection<Long> getLongArray(int index);
    Collection<Float> getFloatArray(int index);
    Collection<Double> getDoubleArray(int index);
    Collection<String> getUtfStringArray(int index);
    ISFSArray getSFSArray(int index);
    ISFSObject getSFSObject(int index);

    void addNull();
    void addBool(boolean value);
    void addByte(byte value);
    void addShort(short value);
    void addInt(int value);
    void addLong(long value);
    void addFloat(float value);
    void addDouble(double value);
    void addUtfString(String value);
    void addBoolArray(Collection<Boolean> value);
    void addByteArray(byte[] value);
    void addShortArray(Collection<Short> value);
    void addIntArray(Collection<Integer> value);
    void addLongArray(Collection<Long> value);
    void addFloatArray(Collection<Float> value);
    void addDoubleArray(Collection<Double> value);
    void addUtfStringArray(Collection<String> value);
    void addSFSArray(ISFSArray value);
    void addSFSObject(ISFSObject value);
}
