/*
 * One player's entry in a match record: the UserInfo built from the nested "userInfo" object with
 * the Smarty instance, plus the final score and whether that player won.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

class MatchPlayer {

    private UserInfo userInfo;
    private long score;
    private boolean winner;

    static MatchPlayer createFromSFSObject(ISFSObject sfsObject, Smarty smarty) {
        MatchPlayer player = new MatchPlayer();

        player.userInfo = UserInfo.createFromSFSObject(sfsObject.getSFSObject("userInfo"), smarty);
        player.score = sfsObject.getLong("score");
        player.winner = sfsObject.getBool("winner");

        return player;
    }


    public UserInfo getUserInfo() { return userInfo; }

    public long getScore() {
        return score;
    }

    public boolean getWinner() { return winner; }
}
