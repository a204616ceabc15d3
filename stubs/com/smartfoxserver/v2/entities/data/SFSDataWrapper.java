package com.smartfoxserver.v2.entities.data;

/**
 * Stand-in for SmartFoxServer 2X's SFSDataWrapper (its data API): a value with its type.
 */
public class SFSDataWrapper {
    private final SFSDataType typeId;
    private final Object object;

    public SFSDataWrapper(SFSDataType typeId, Object object) {
        this.typeId = typeId;
        this.object = object;
    }

    public SFSDataType getTypeId() {
        return typeId;
    }

    public Object getObject() {
        return object;
    }
}
