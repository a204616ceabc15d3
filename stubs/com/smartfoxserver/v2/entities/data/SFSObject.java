/*
 * Maps each key to an SFSDataWrapper; getters cast the unwrapped object to their type, so an INT
 * entry read with getLong throws ClassCastException. containsKey is true for a NULL entry and
 * isNull is false for an absent key, which tells apart the two cases where the getters give null.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for SmartFoxServer 2X's SFSObject (its data API). A null value given to a put method
 * is stored as a NULL entry. toBinary / newFromBinaryData round-trip every type (see SFSDataCodec).
 */
public class SFSObject implements ISFSObject {
    /**
     * The public SFSObject keeps entries in a hash map with no set order; this linked map keeps
     * insertion order, and putting an existing key again keeps that key's first position.
     */
    private final Map<String, SFSDataWrapper> entries = new LinkedHashMap<String, SFSDataWrapper>();

    public SFSObject() {
    }

    public static ISFSObject newFromBinaryData(byte[] bytes) {
        return (ISFSObject) SFSDataCodec.fromBinary(bytes, SFSDataType.SFS_OBJECT);
    }

    @Override
    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    @Override
    public boolean isNull(String key) {
        SFSDataWrapper wrapper = entries.get(key);
        return wrapper != null && wrapper.getTypeId() == SFSDataType.NULL;
    }

    @Override
    public SFSDataWrapper get(String key) {
        return entries.get(key);
    }

    @Override
    public void put(String key, SFSDataWrapper wrapper) {
        entries.put(key, wrapper);
    }

    /**
     * A copy in insertion order, so callers may change this object while iterating it.
     */
    @Override
    public Set<String> getKeys() {
        return new LinkedHashSet<String>(entries.keySet());
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public void removeElement(String key) {
        entries.remove(key);
    }

    @Override
    public byte[] toBinary() {
        return SFSDataCodec.toBinary(new SFSDataWrapper(SFSDataType.SFS_OBJECT, this));
    }

    @Override
    public String getDump() {
        return getDump(true);
    }

    @Override
    public String getDump(boolean format) {
        return SFSDataCodec.dump(new SFSDataWrapper(SFSDataType.SFS_OBJECT, this), format);
    }

    @Override
    public String toString() {
        return getDump(false);
    }

    @SuppressWarnings("unchecked")
    private <T> T value(String key) {
        SFSDataWrapper wrapper = entries.get(key);
        return wrapper == null || wrapper.getTypeId() == SFSDataType.NULL ? null : (T) wrapper.getObject();
    }

    /**
     * Unlike the public SFSObject, which rejects a null key, an over-long key and a null value
     * with IllegalArgumentException, this stores all three, a null value as a NULL entry.
     */
    private void putValue(String key, SFSDataType type, Object value) {
        entries.put(key, new SFSDataWrapper(value == null ? SFSDataType.NULL : type, value));
    }

    @Override
    public Boolean getBool(String key) {
        return value(key);
    }

    @Override
    public Byte getByte(String key) {
        return value(key);
    }

    @Override
    public Short getShort(String key) {
        return value(key);
    }

    @Override
    public Integer getInt(String key) {
        return value(key);
    }

    @Override
    public Long getLong(String key) {
        return value(key);
    }

    @Override
    public Float getFloat(String key) {
        return value(key);
    }

    @Override
    public Double getDouble(String key) {
        return value(key);
    }

    @Override
    public String getUtfString(String key) {
        return value(key);
    }

    @Override
    public Collection<Boolean> getBoolArray(String key) {
        return value(key);
    }

    @Override
    public byte[] getByteArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Short> getShortArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Integer> getIntArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Long> getLongArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Float> getFloatArray(String key) {
        return value(key);
    }

    @Override
    public Collection<Double> getDoubleArray(String key) {
        return value(key);
    }

    @Override
    public Collection<String> getUtfStringArray(String key) {
        return value(key);
    }

    @Override
    public ISFSArray getSFSArray(String key) {
        return value(key);
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return value(key);
    }

    @Override
    public void putNull(String key) {
        putValue(key, SFSDataType.NULL, null);
    }

    @Override
    public void putBool(String key, boolean value) {
        putValue(key, SFSDataType.BOOL, value);
    }

    @Override
    public void putByte(String key, byte value) {
        putValue(key, SFSDataType.BYTE, value);
    }

    @Override
    public void putShort(String key, short value) {
        putValue(key, SFSDataType.SHORT, value);
    }

    @Override
    public void putInt(String key, int value) {
        putValue(key, SFSDataType.INT, value);
    }

    @Override
    public void putLong(String key, long value) {
        putValue(key, SFSDataType.LONG, value);
    }

    @Override
    public void putFloat(String key, float value) {
        putValue(key, SFSDataType.FLOAT, value);
    }

    @Override
    public void putDouble(String key, double value) {
        putValue(key, SFSDataType.DOUBLE, value);
    }

    @Override
    public void putUtfString(String key, String value) {
        putValue(key, SFSDataType.UTF_STRING, value);
    }

    @Override
    public void putBoolArray(String key, Collection<Boolean> value) {
        putValue(key, SFSDataType.BOOL_ARRAY, value);
    }

    @Override
    public void putByteArray(String key, byte[] value) {
        putValue(key, SFSDataType.BYTE_ARRAY, value);
    }

    @Override
    public void putShortArray(String key, Collection<Short> value) {
        putValue(key, SFSDataType.SHORT_ARRAY, value);
    }

    @Override
    public void putIntArray(String key, Collection<Integer> value) {
        putValue(key, SFSDataType.INT_ARRAY, value);
    }

    @Override
    public void putLongArray(String key, Collection<Long> value) {
        putValue(key, SFSDataType.LONG_ARRAY, value);
    }

    @Override
    public void putFloatArray(String key, Collection<Float> value) {
        putValue(key, SFSDataType.FLOAT_ARRAY, value);
    }

    @Override
    public void putDoubleArray(String key, Collection<Double> value) {
        putValue(key, SFSDataType.DOUBLE_ARRAY, value);
    }

    @Override
    public void putUtfStringArray(String key, Collection<String> value) {
        putValue(key, SFSDataType.UTF_STRING_ARRAY, value);
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        putValue(key, SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        putValue(key, SFSDataType.SFS_OBJECT, value);
    }
}
