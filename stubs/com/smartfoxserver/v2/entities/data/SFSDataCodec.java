package com.smartfoxserver.v2.entities.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Binary form and text dump of the SmartFoxServer 2X data API stand-in (SFSObject, SFSArray).
 * Every value is its SFSDataType ordinal as one byte, then its payload: numbers as DataOutput
 * writes them, strings as an int byte count and UTF-8 bytes, arrays and collections as an int
 * count and their elements, objects as an int count and key/value pairs. NULL has no payload.
 */
final class SFSDataCodec {
    private SFSDataCodec() {
    }

    static byte[] toBinary(SFSDataWrapper wrapper) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), wrapper);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static Object fromBinary(byte[] data, SFSDataType expectedType) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            SFSDataWrapper wrapper = read(in);
            if (wrapper.getTypeId() != expectedType || in.available() != 0) {
                throw new IllegalArgumentException("Not a binary " + expectedType + ": " + data.length + " bytes");
            }
            return wrapper.getObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("Truncated binary " + expectedType + ": " + data.length + " bytes", e);
        }
    }

    /**
     * Counts of typed collections, SFSArrays and SFSObjects are written as 4-byte ints here.
     * SmartFoxServer 2X's own serializer writes these counts as 16-bit shorts, giving an int
     * length only to byte arrays. These bytes therefore do not match what a real server sends or
     * reads.
     */
    private static void write(DataOutputStream out, SFSDataWrapper wrapper) throws IOException {
        Object o = wrapper.getObject();
        SFSDataType type = wrapper.getTypeId();
        out.writeByte(type.ordinal());
        switch (type) {
            case NULL:
                break;
            case BYTE_ARRAY:
                out.writeInt(((byte[]) o).length);
                out.write((byte[]) o);
                break;
            case BOOL_ARRAY:
            case SHORT_ARRAY:
            case INT_ARRAY:
            case LONG_ARRAY:
            case FLOAT_ARRAY:
            case DOUBLE_ARRAY:
            case UTF_STRING_ARRAY: {
                Collection<?> collection = (Collection<?>) o;
                out.writeInt(collection.size());
                for (Object element : collection) {
                    writeScalar(out, elementType(type), element);
                }
                break;
            }
            case SFS_ARRAY: {
                ISFSArray array = (ISFSArray) o;
                out.writeInt(array.size());
                for (int i = 0; i < array.size(); i++) {
                    write(out, array.get(i));
                }
                break;
            }
            case SFS_OBJECT: {
                ISFSObject object = (ISFSObject) o;
                out.writeInt(object.size());
                for (String key : object.getKeys()) {
                    writeString(out, key);
                    write(out, object.get(key));
                }
                break;
            }
            default:
                writeScalar(out, type, o);
                break;
        }
    }

    /** The type of a typed array's elements: each array type stands 8 places after it in SFSDataType. */
    private static SFSDataType elementType(SFSDataType arrayType) {
        return SFSDataType.values()[arrayType.ordinal() - 8];
    }

    private static void writeScalar(DataOutputStream out, SFSDataType type, Object o) throws IOException {
        switch (type) {
            case BOOL:
                out.writeBoolean((Boolean) o);
                break;
            case BYTE:
                out.writeByte(((Number) o).byteValue());
                break;
            case SHORT:
                out.writeShort(((Number) o).shortValue());
                break;
            case INT:
                out.writeInt(((Number) o).intValue());
                break;
            case LONG:
                out.writeLong(((Number) o).longValue());
                break;
            case FLOAT:
                out.writeFloat(((Number) o).floatValue());
                break;
            case DOUBLE:
                out.writeDouble(((Number) o).doubleValue());
                break;
            default:
                writeString(out, (String) o);
                break;
        }
    }

    private static SFSDataWrapper read(DataInputStream in) throws IOException {
        SFSDataType type = SFSDataType.values()[in.readUnsignedByte()];
        Object o;
        switch (type) {
            case NULL:
                o = null;
                break;
            case BYTE_ARRAY: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                o = bytes;
                break;
            }
            case BOOL_ARRAY:
            case SHORT_ARRAY:
            case INT_ARRAY:
            case LONG_ARRAY:
            case FLOAT_ARRAY:
            case DOUBLE_ARRAY:
            case UTF_STRING_ARRAY: {
                int count = in.readInt();
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < count; i++) {
                    list.add(readScalar(in, elementType(type)));
                }
                o = list;
                break;
            }
            case SFS_ARRAY: {
                int count = in.readInt();
                SFSArray array = new SFSArray();
                for (int i = 0; i < count; i++) {
                    array.add(read(in));
                }
                o = array;
                break;
            }
            case SFS_OBJECT: {
                int count = in.readInt();
                SFSObject object = new SFSObject();
                for (int i = 0; i < count; i++) {
                    String key = readString(in);
                    object.put(key, read(in));
                }
                o = object;
                break;
            }
            default:
                o = readScalar(in, type);
                break;
        }
        return new SFSDataWrapper(type, o);
    }

    private static Object readScalar(DataInputStream in, SFSDataType type) throws IOException {
        switch (type) {
            case BOOL:
                return in.readBoolean();
            case BYTE:
                return in.readByte();
            case SHORT:
                return in.readShort();
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case FLOAT:
                return in.readFloat();
            case DOUBLE:
                return in.readDouble();
            default:
                return readString(in);
        }
    }

    /**
     * Strings and object keys get a 4-byte length prefix here, unlike SmartFoxServer 2X, which
     * prefixes them with a 16-bit length.
     */
    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * format: one entry per line, indented by depth; otherwise one line.
     */
    static String dump(SFSDataWrapper wrapper, boolean format) {
        StringBuilder sb = new StringBuilder();
        appendValue(sb, wrapper, format, 0);
        return sb.toString();
    }

    private static void appendValue(StringBuilder sb, SFSDataWrapper wrapper, boolean format, int depth) {
        Object o = wrapper.getObject();
        switch (wrapper.getTypeId()) {
            case SFS_OBJECT: {
                ISFSObject object = (ISFSObject) o;
                sb.append('{');
                boolean first = true;
                for (String key : object.getKeys()) {
                    SFSDataWrapper element = object.get(key);
                    newEntry(sb, format, depth + 1, first);
                    first = false;
                    sb.append(key).append(" (").append(element.getTypeId()).append("): ");
                    appendValue(sb, element, format, depth + 1);
                }
                endEntries(sb, format, depth, first);
                sb.append('}');
                break;
            }
            case SFS_ARRAY: {
                ISFSArray array = (ISFSArray) o;
                sb.append('[');
                for (int i = 0; i < array.size(); i++) {
                    SFSDataWrapper element = array.get(i);
                    newEntry(sb, format, depth + 1, i == 0);
                    sb.append('(').append(element.getTypeId()).append(") ");
                    appendValue(sb, element, format, depth + 1);
                }
                endEntries(sb, format, depth, array.size() == 0);
                sb.append(']');
                break;
            }
            case BYTE_ARRAY:
                sb.append(Arrays.toString((byte[]) o));
                break;
            default:
                sb.append(o);
                break;
        }
    }

    private static void newEntry(StringBuilder sb, boolean format, int depth, boolean first) {
        if (format) {
            sb.append('\n');
            indent(sb, depth);
        } else if (!first) {
            sb.append(", ");
        }
    }

    private static void endEntries(StringBuilder sb, boolean format, int depth, boolean empty) {
        if (format && !empty) {
            sb.append('\n');
            indent(sb, depth);
        }
    }

    private static void indent(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("    ");
        }
    }
}
