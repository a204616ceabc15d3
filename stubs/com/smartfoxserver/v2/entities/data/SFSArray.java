/*
 * Keeps each element as an SFSDataWrapper in an ArrayList: every typed adder goes through
 * addValue, which tags the value with its SFSDataType, and every typed getter goes through value,
 * which gives null for a NULL element and otherwise casts to the getter's type, so an INT element
 * read with getLong throws ClassCastException. getUnsignedByte widens with & 0xFF, so a stored
 * (byte) -1 reads as 255. An index outside 0..size()-1 throws IndexOutOfBoundsException, as
 * ArrayList does.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for SmartFoxServer 2X's SFSArray (its data API). A null value given to an add method
 * is stored as a NULL element. toBinary / newFromBinaryData round-trip every type (see
 * SFSDataCodec).
 */
public class SFSArray implements ISFSArray {
    private final List<SFSDataWrapper> elements = new ArrayList<SFSDataWrapper>();

    public SFSArray() {
    }

    public static ISFSArray newFromBinaryData(byte[] bytes) {
        return (ISFSArray) SFSDataCodec.fromBinary(bytes, SFSDataType.SFS_ARRAY);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean isNull(int index) {
        return elements.get(index).getTypeId() == SFSDataType.NULL;
    }

    @Override
    public SFSDataWrapper get(int index) {
        return elements.get(index);
    }

    @Override
    public void add(SFSDataWrapper wrapper) {
        elements.add(wrapper);
    }

    @Override
    public void removeElementAt(int index) {
        elements.remove(index);
    }

    @Override
    public byte[] toBinary() {
        return SFSDataCodec.toBinary(new SFSDataWrapper(SFSDataType.SFS_ARRAY, this));
    }

    @Override
    public String getDump(boolean format) {
        return SFSDataCodec.dump(new SFSDataWrapper(SFSDataType.SFS_ARRAY, this), format);
    }

    @Override
    public String toString() {
        return getDump(false);
    }

    @SuppressWarnings("unchecked")
    private <T> T value(int index) {
        SFSDataWrapper wrapper = elements.get(index);
        return wrapper.getTypeId() == SFSDataType.NULL ? null : (T) wrapper.getObject();
    }

    private void addValue(SFSDataType type, Object value) {
        elements.add(new SFSDataWrapper(value == null ? SFSDataType.NULL : type, value));
    }

    @Override
    public Boolean getBool(int index) {
        return value(index);
    }

    @Override
    public Byte getByte(int index) {
        return value(index);
    }

    @Override
    public Integer getUnsignedByte(int index) {
        Byte value = value(index);
        return value == null ? null : value & 0xFF;
    }

    @Override
    public Short getShort(int index) {
        return value(index);
    }

    @Override
    public Integer getInt(int index) {
        return value(index);
    }

    @Override
    public Long getLong(int index) {
        return value(index);
    }

    @Override
    public Float getFloat(int index) {
        return value(index);
    }

    @Override
    public Double getDouble(int index) {
        return value(index);
    }

    @Override
    public String getUtfString(int index) {
        return value(index);
    }

    @Override
    public Collection<Boolean> getBoolArray(int index) {
        return value(index);
    }

    @Override
    public byte[] getByteArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Short> getShortArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Integer> getIntArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Long> getLongArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Float> getFloatArray(int index) {
        return value(index);
    }

    @Override
    public Collection<Double> getDoubleArray(int index) {
        return value(index);
    }

    @Override
    public Collection<String> getUtfStringArray(int index) {
        return value(index);
    }

    @Override
    public ISFSArray getSFSArray(int index) {
        return value(index);
    }

    @Override
    public ISFSObject getSFSObject(int index) {
        return value(index);
    }

    @Override
    public void addNull() {
        addValue(SFSDataType.NULL, null);
    }

    @Override
    public void addBool(boolean value) {
        addValue(SFSDataType.BOOL, value);
    }

    @Override
    public void addByte(byte value) {
        addValue(SFSDataType.BYTE, value);
    }

    @Override
    public void addShort(short value) {
        addValue(SFSDataType.SHORT, value);
    }

    @Override
    public void addInt(int value) {
        addValue(SFSDataType.INT, value);
    }

    @Override
    public void addLong(long value) {
        addValue(SFSDataType.LONG, value);
    }

    @Override
    public void addFloat(float value) {
        addValue(SFSDataType.FLOAT, value);
    }

    @Override
    public void addDouble(double value) {
        addValue(SFSDataType.DOUBLE, value);
    }

    @Override
    public void addUtfString(String value) {
        addValue(SFSDataType.UTF_STRING, value);
    }

    @Override
    public void addBoolArray(Collection<Boolean> value) {
        addValue(SFSDataType.BOOL_ARRAY, value);
    }

    @Override
    public void addByteArray(byte[] value) {
        addValue(SFSDataType.BYTE_ARRAY, value);
    }

    @Override
    public void addShortArray(Collection<Short> value) {
        addValue(SFSDataType.SHORT_ARRAY, value);
    }

    @Override
    public void addIntArray(Collection<Integer> value) {
        addValue(SFSDataType.INT_ARRAY, value);
    }

    @Override
    public void addLongArray(Collection<Long> value) {
        addValue(SFSDataType.LONG_ARRAY, value);
    }

    @Override
    public void addFloatArray(Collection<Float> value) {
        addValue(SFSDataType.FLOAT_ARRAY, value);
    }

    @Override
    public void addDoubleArray(Collection<Double> value) {
        addValue(SFSDataType.DOUBLE_ARRAY, value);
    }

    @Override
    public void addUtfStringArray(Collection<String> value) {
        addValue(SFSDataType.UTF_STRING_ARRAY, value);
    }

    @Override
    public void addSFSArray(ISFSArray value) {
        addValue(SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        addValue(SFSDataType.SFS_OBJECT, value);
    }
}
