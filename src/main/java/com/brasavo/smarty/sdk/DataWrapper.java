/*
 * Pairs a value with its SFSDataType so that Data and DataArray can store or return an element
 * without a typed accessor. The public int type is an enum ordinal, so values()[type] throws
 * ArrayIndexOutOfBoundsException for numbers outside the enum's range.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;

public class DataWrapper {
    private SFSDataWrapper sfsDataWrapper;

    public DataWrapper(int type, Object object) {
        this.sfsDataWrapper = new SFSDataWrapper(SFSDataType.values()[type], object);
    }

    DataWrapper(SFSDataWrapper dataWrapper) {
        this.sfsDataWrapper = dataWrapper;
    }

    public int getType() {
        return sfsDataWrapper.getTypeId().ordinal();
    }

    public Object getObject() {
        return sfsDataWrapper.getObject();
    }

    SFSDataWrapper getSfsDataWrapper() {
        return sfsDataWrapper;
    }
}
