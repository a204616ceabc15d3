/*
 * Declares the SFS object calls the SDK uses: key checks, wrappers, key set, removal, binary and
 * dump output, typed getters and puts; unlike the public ISFSObject it has no toJson, getClass or
 * putClass.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

/**
 * Stand-in for SmartFoxServer 2X's ISFSObject (its data API): typed values by key, in insertion
 * order. Typed getters return null for an absent key and for a NULL entry.
 */
public interface ISFSObject {
    boolean containsKey(String key);
    boolean isNull(String key);
    SFSDataWrapper get(String key);
    void put(String key, SFSDataWrapper wrapper);
    Set<String> getKeys();
    int size();
    void removeElement(String key);
    byte[] toBinary();
    String getDump();
    String getDump(boolean format);

    Boolean getBool(String key);
    Byte getByte(String key);
    Short getShort(String key);
    Integer getInt(String key);
    Long getLong(String key);
    Float getFloat(String key);
    Double getDouble(String key);
    String getUtfString(String key);
    Collection<Boolean> getBoolArray(String key);
    byte[] getByteArray(String key);
    Collection<Short> getShortArray(String key);
    Collection<Integer> getIntArray(String key);
    Collection<Long> getLongArray(String key);
    Collection<Float> getFloatArray(String key);
    Collection<Double> getDoubleArray(String key);
    Collection<String> getUtfStringArray(String key);
    ISFSArray getSFSArray(String key);
    ISFSObject getSFSObject(String key);

    void putNull(String key);
    void putBool(String key, boolean value);
    void putByte(String key, byte value);
    void putShort(String key, short value);
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putFloat(String key, float value);
    void putDouble(String key, double value);
    void putUtfString(String key, String value);
    void putBoolArray(String key, Collection<Boolean> value);
    void putByteArray(String key, byte[] value);
    void putShortArray(String key, Collection<Short> value);
    void putIntArray(String key, Collection<Integer> value);
    void putLongArray(String key, Collection<Long> value);
    void putFloatArray(String key, Collection<Float> value);
    void putDoubleArray(String key, Collection<Double> value);
    void putUtfStringArray(String key, Collection<String> value);
    void putSFSArray(String key, ISFSArray value);
    void putSFSObject(String key, ISFSObject value);
}
