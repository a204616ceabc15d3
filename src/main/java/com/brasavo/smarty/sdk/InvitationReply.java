/*
 * Pairs a reply type with a Data payload; each type has a fixed integer code, and fromCode maps a
 * code back to its type.
 */
package com.brasavo.smarty.sdk;

import java.util.Locale;

class InvitationReply
{
    public enum Type
    {
        ACCEPT(0),
        REFUSE(1),
        EXPIRED(-1);

        private int code;

        Type(int code)
        {
            this.code = code;
        }

        int getCode()
        {
            return this.code;
        }

        /**
         * Linear search over the three types; a code that none of them has, such as 2, returns
         * null.
         */
        static Type fromCode(int code)
        {
            for(Type type : Type.values())
            {
                if(type.getCode() == code)
                {
                    return type;
                }
            }

            return null;
        }
    }

    private Type type;
    private Data data;

    public InvitationReply(Type type, Data data)
    {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString()
    {
        // Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, "{%s type: %s, data: %s}", getClass().getSimpleName(), getType(), getData());
    }

    public Type getType()
    {
        return this.type;
    }

    public Data getData()
    {
        return this.data;
    }
}
