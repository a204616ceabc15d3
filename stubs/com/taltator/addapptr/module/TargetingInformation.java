package com.taltator.addapptr.module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad mediation framework's targeting information: keyword targeting as keys
 * with their values (e.g. "genre" -> "board", "chess"), given by the host.
 */
public class TargetingInformation {
    private final Map<String, List<String>> keywordTargeting;

    public TargetingInformation(Map<String, List<String>> keywordTargeting) {
        this.keywordTargeting = new LinkedHashMap<>(keywordTargeting);
    }

    public boolean hasKeywordTargeting() {
        return !keywordTargeting.isEmpty();
    }

    /** All values of all keys, joined by the separator. */
    public String getValuesAsString(String separator) {
        List<String> values = new ArrayList<>();
        for (List<String> keyValues : keywordTargeting.values()) {
            values.addAll(keyValues);
        }
        return String.join(separator, values);
    }
}
