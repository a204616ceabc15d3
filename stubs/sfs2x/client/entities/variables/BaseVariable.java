package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Part of the stand-in for the SmartFoxServer 2X Java client (its variables): the common part of
 * user, room and buddy variables, and their wire form {@code {n: name, v: typed value}}.
 */
public class BaseVariable {
    private final String name;
    private final Object value;

    public BaseVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    public Boolean getBoolValue() {
        return (Boolean) value;
    }

    public Integer getIntValue() {
        return (Integer) value;
    }

    public ISFSArray getSFSArrayValue() {
        return (ISFSArray) value;
    }

    public void setPrivate(boolean isPrivate) {
    }

    public ISFSObject toSFSObject() {
        ISFSObject o = new SFSObject();
        o.putUtfString("n", name);
        o.put("v", new SFSDataWrapper(typeOf(value), value));
        return o;
    }

    /** The value of a variable in wire form, null for a NULL value. */
    public static Object valueOf(ISFSObject o) {
        SFSDataWrapper w = o.get("v");
        return w == null || w.getTypeId() == SFSDataType.NULL ? null : w.getObject();
    }

    /**
     * Sets the variables in wire form into the map (a null value removes one), each built by
     * {@code make(name, value)}; returns their names.
     */
    public static <V> List<String> update(Map<String, V> variables, ISFSArray vars, BiFunction<String, Object, V> make) {
        List<String> changed = new ArrayList<>();
        for (int i = 0; vars != null && i < vars.size(); i++) {
            ISFSObject v = vars.getSFSObject(i);
            String name = v.getUtfString("n");
            Object value = valueOf(v);
            if (value == null) {
                variables.remove(name);
            } else {
                variables.put(name, make.apply(name, value));
            }
            changed.add(name);
        }
        return changed;
    }

    static SFSDataType typeOf(Object value) {
        if (value == null) return SFSDataType.NULL;
        if (value instanceof Boolean) return SFSDataType.BOOL;
        if (value instanceof Integer) return SFSDataType.INT;
        if (value instanceof Long) return SFSDataType.LONG;
        if (value instanceof Double) return SFSDataType.DOUBLE;
        if (value instanceof String) return SFSDataType.UTF_STRING;
        if (value instanceof ISFSObject) return SFSDataType.SFS_OBJECT;
        if (value instanceof ISFSArray) return SFSDataType.SFS_ARRAY;
        throw new IllegalArgumentException("Unsupported variable value: " + value.getClass());
    }

    @Override
    public String toString() {
        return "{" + getClass().getSimpleName() + " name: " + name + ", value: " + value + "}";
    }
}
