/*
 * Wraps a library user variable and builds new ones from nullable Boolean or Integer values, using
 * the library's null type code to keep null apart from false or zero.
 */
package com.brasavo.smarty.sdk;

import java.util.Locale;

import sfs2x.client.entities.variables.SFSUserVariable;

public class UserVariable {
    // SFS variable types: 0 = null, 1 = bool, 2 = int
    public static UserVariable CreateBoolVariable(String name, Boolean value) {
        // A null value is stored with type code 0 rather than the bool code, so both factories
        // give the same kind of variable for null.
        if (value == null)
            return new UserVariable(new SFSUserVariable(name, null, 0));

        return new UserVariable(new SFSUserVariable(name, value, 1));
    }

    public static UserVariable CreateIntVariable(String name, Integer value) {
        if (value == null)
            return new UserVariable(new SFSUserVariable(name, null, 0));

        return new UserVariable(new SFSUserVariable(name, value, 2));
    }

    private sfs2x.client.entities.variables.UserVariable sfsUserVariable;

    /**
     * Package-private, so code outside this package gets instances only through the two factories.
     */
    UserVariable(sfs2x.client.entities.variables.UserVariable sfsUserVariable) {
        this.sfsUserVariable = sfsUserVariable;
    }

    public String getName() {
        return sfsUserVariable.getName();
    }

    public Boolean getBoolValue() {
        // Checked first so a null variable yields null instead of a value read from it;
        // getIntValue does the same.
        if (sfsUserVariable.isNull())
            return null;

        return sfsUserVariable.getBoolValue();
    }

    public Integer getIntValue() {
        if (sfsUserVariable.isNull())
            return null;

        return sfsUserVariable.getIntValue();
    }

    sfs2x.client.entities.variables.UserVariable getSfsUserVariable() {
        return sfsUserVariable;
    }

    @Override
    public String toString() {
        // Locale.US keeps the formatting the same whatever the default locale is.
        return String.format(Locale.US, "{%s name: %s, value: %s}", getClass().getSimpleName(), sfsUserVariable.getName(), sfsUserVariable.getValue());
    }
}
