package com.smartfoxserver.v2.entities.data;

/**
 * Stand-in for SmartFoxServer 2X's SFSDataType (its data API). The ordinal order is load-bearing:
 * Data.ELEMENT_TYPE_* and DataWrapper use the ordinals, and the binary form writes them.
 */
public enum SFSDataType {
    NULL,
    BOOL,
    BYTE,
    SHORT,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    UTF_STRING,
    BOOL_ARRAY,
    BYTE_ARRAY,
    SHORT_ARRAY,
    INT_ARRAY,
    LONG_ARRAY,
    FLOAT_ARRAY,
    DOUBLE_ARRAY,
    UTF_STRING_ARRAY,
    SFS_ARRAY,
    SFS_OBJECT
}
