/*
 * Builds a three-part error text of context, cause and solution, through a static factory and
 * chained setters that each return the same instance.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessage {
    private String context;
    private String cause;
    private String solution;

    public static ErrorMessage withContext(String context) {
        return new ErrorMessage(context);
    }

    private ErrorMessage(String context) {
        // Null parts are stored as empty strings so toString never prints null.
        this.context = context == null ? "" : context;
        this.cause = "";
        this.solution = "";
    }

    public ErrorMessage withCause(String cause) {
        this.cause = cause == null ? "" : cause;
        return this;
    }

    public ErrorMessage withSolution(String solution) {
        this.solution = solution == null ? "" : solution;
        return this;
    }

    public ErrorMessage withSolutionReportBug() {
        this.solution = "This shouldn't happen. Please report a bug.";
        return this;
    }

    @Override
    public String toString() {
        List<String> items = new ArrayList<String>(3);

        items.add(context);
        items.add(cause);
        items.add(solution);

        StringBuilder msg = new StringBuilder();
        // Parts are joined with newlines even when empty, so a message with only context A prints
        // A followed by two newlines.
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            msg.append(item);

            if (i != items.size() - 1) {
                msg.append("\n");
            }
        }

        return msg.toString();
    }
}
