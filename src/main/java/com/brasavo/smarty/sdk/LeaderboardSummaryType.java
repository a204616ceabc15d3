package com.brasavo.smarty.sdk;

/**
 * The ordinal is sent to the server as "summaryType", so the order is protocol.
 */
public enum LeaderboardSummaryType {
    WEEKLY,
    MONTHLY,
    OVERALL
}
