/*
 * Holds one leader entry's user info, score, rank and rank percentage, parsed once from a
 * SmartFoxServer object and read through getters.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

class Leader
{
    private UserInfo userInfo;
    private long score;
    private int rank;
    private int rankPercentage;

    /**
     * Reads the nested "userInfo" object and the "score", "rank" and "rankPercentage" fields by
     * those keys; this is the only place the fields are set.
     */
    static Leader createFromSFSObject(ISFSObject sfsObject, Smarty smarty)
    {
        Leader leader = new Leader();
        leader.userInfo = UserInfo.createFromSFSObject(sfsObject.getSFSObject("userInfo"), smarty);
        leader.score = sfsObject.getLong("score");
        leader.rank = sfsObject.getInt("rank");
        leader.rankPercentage = sfsObject.getInt("rankPercentage");
        return leader;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public long getScore()
    {
        return score;
    }

    public int getRank()
    {
        return rank;
    }

    public int getRankPercentage()
    {
        return rankPercentage;
    }
}
