/*
 * Round-trips Data and DataArray through Java object serialization and checks that their contents
 * survive. The contents are a 3000-character string, nested Data and arrays, int lists, a long at
 * its maximum and null values, whose keys and element types must also be kept. copy writes to an
 * in-memory byte array and reads it back. Both tests compare the toString of original and copy
 * before checking single values.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class DataSerializationTest {
    /**
     * 3000 'x' characters: the new char array starts as all '\0', and each of those is replaced by
     * 'x'.
     */
    private static final String LONG_TEXT = new String(new char[3000]).replace('\0', 'x');

    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream, so toByteArray holds the whole object before it is
        // read back.
        out.close();
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private static Data nested() {
        Data inner = new Data();
        inner.putIntArray("ids", Arrays.asList(1, 2, 3));
        // A null string under a key; the first test expects the key to survive and to read back as
        // null.
        inner.putString("none", null);
        DataArray array = new DataArray();
        array.addData(inner);
        // A null element at index 1, which must keep the null element type after copying.
        array.addString(null);
        array.addDouble(2.5);
        Data data = new Data();
        data.putString("text", LONG_TEXT);
        data.putDataArray("array", array);
        data.putData("inner", inner);
        data.putLong("long", Long.MAX_VALUE);
        return data;
    }

    @Test
    public void dataOverTwoKilobytesSurvivesSerialization() throws Exception {
        Data data = nested();

        Data copy = copy(data);

        assertEquals(data.toString(), copy.toString());
        assertEquals(LONG_TEXT, copy.getString("text"));
        assertEquals(Arrays.asList(1, 2, 3), copy.getData("inner").getIntArray("ids"));
        assertTrue(copy.getData("inner").containsKey("none"));
        assertNull(copy.getData("inner").getString("none"));
        assertEquals(Data.ELEMENT_TYPE_NULL, copy.getDataArray("array").getElementTypeAt(1));
    }

    @Test
    public void dataArrayOverTwoKilobytesSurvivesSerialization() throws Exception {
        DataArray array = new DataArray();
        array.addString(LONG_TEXT);
        array.addData(nested());
        array.addInt(null);

        DataArray copy = copy(array);

        assertEquals(array.toString(), copy.toString());
        assertEquals(LONG_TEXT, copy.getData(1).getString("text"));
        assertNull(copy.getInt(2));
    }
}
