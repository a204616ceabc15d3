/*
 * Small helpers for reading an integer room variable with a fallback and for three-way comparing
 * booleans and ints.
 */
package com.brasavo.smarty.sdk;

import sfs2x.client.entities.variables.RoomVariable;

class Utils {
    public static Integer getRoomVariableInteger(sfs2x.client.entities.Room room, String variableName, Integer defaultValue) {
        RoomVariable roomVariable = room.getVariable(variableName);
        // defaultValue is used only when the room has no variable of that name; a present one
        // returns its getIntValue.
        return roomVariable != null ? roomVariable.getIntValue() : defaultValue;
    }

    public static int booleanCompare(boolean lhs, boolean rhs) {
        // false sorts before true: booleanCompare(false, true) is -1.
        return lhs == rhs ? 0 : lhs ? 1 : -1;
    }

    public static int intCompare(int lhs, int rhs) {
        // Compares instead of subtracting: intCompare(Integer.MIN_VALUE, 1) gives -1, where
        // MIN_VALUE - 1 would wrap round to a large positive number.
        return lhs < rhs ? -1 : lhs == rhs ? 0 : 1;
    }
}
