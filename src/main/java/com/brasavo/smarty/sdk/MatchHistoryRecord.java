/*
 * One match of the history, parsed from a server object holding "date", "duration" and a "players"
 * array, with each player entry parsed by MatchPlayer.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MatchHistoryRecord {

    private Timestamp date;
    private Integer duration;
    private List<MatchPlayer> players;

    static MatchHistoryRecord createFromSFSObject(ISFSObject sfsObject, Smarty smarty) {
        MatchHistoryRecord matchHistoryRecord = new MatchHistoryRecord();

        // The long is taken as milliseconds since the epoch, as the java.sql.Timestamp constructor
        // expects.
        matchHistoryRecord.date = new Timestamp(sfsObject.getLong("date"));
        matchHistoryRecord.duration = sfsObject.getInt("duration");

        List<MatchPlayer> players = new ArrayList<>();
        ISFSArray sfsPlayers = sfsObject.getSFSArray("players");

        for(int i = 0; i < sfsPlayers.size(); i++) {
            players.add(MatchPlayer.createFromSFSObject(sfsPlayers.getSFSObject(i), smarty));
        }

        // Players keep the array order, and the wrapper makes the list read-only for callers that
        // index into it.
        matchHistoryRecord.players = Collections.unmodifiableList(players);

        return matchHistoryRecord;
    }

    public Timestamp getDate() {
        return date;
    }

    public Integer getDuration() { return duration; }

    public List<MatchPlayer> getPlayers() {
        return players;
    }
}
