/*
 * Records nested named timings when enabled and logs them as one line. begin appends a measurement
 * whose parent is the currently open one and makes it current, and end stores its duration and
 * returns to the parent, so begin and end must pair like brackets. The report lists measurements
 * in start order with durations in milliseconds.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class Profiler {
    private static final Logger logger = LoggerFactory.getLogger(Profiler.class);
    /**
     * Multiplying nanoseconds by 1e-6 gives milliseconds; 2500000 ns is 2.5 ms.
     */
    private static final double NSEC_TO_MSEC = 1.0E-6;

    private boolean enabled;

    private List<Measurement> measurements;
    private int idx;
    private String name;

    public Profiler(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;

        // When disabled the list stays null, and every method checks enabled before touching it;
        // idx -1 means no measurement is open.
        if (enabled) {
            measurements = new ArrayList<Measurement>();
            idx = -1;
        }
    }

    public void begin(String name) {
        if (enabled) {
            Measurement m = new Measurement();
            m.name = name;
            m.startNs = System.nanoTime();
            m.parentIdx = idx;

            measurements.add(m);
            idx = measurements.size() - 1;
        }
    }

    /**
     * Closes the measurement at idx and moves idx back to the one open before it. After begin A and
     * begin B, the first end() times B and the second times A.
     */
    public void end() {
        if (enabled) {
            try {
                long endNs = System.nanoTime();

                Measurement m = measurements.get(idx);
                m.durationNs = endNs - m.startNs;

                idx = m.parentIdx;
            } catch (ArrayIndexOutOfBoundsException e) {
                // Somewhere profiler.end() was called several times.
                throw new RuntimeException("Failed to call profiler.end(). name: " + name + ", measurementsReport: " + getMeasurementsReport());
            }
        }
    }

    public void log(Logger logger) {
        if (enabled) {
            // Logged at trace level, so nothing appears unless that level is enabled for the given
            // logger.
            logger.trace("{}: {}", name, getMeasurementsReport());
        }
    }

    public void log(Logger logger, String format, Object... arguments) {
        if (enabled) {
            // Fills the caller's slf4j {} placeholders before the profiler name and report are
            // added.
            String msg = MessageFormatter.arrayFormat(format, arguments).getMessage();
            logger.trace("{}: {}, {}", name, msg, getMeasurementsReport());
        }
    }

    private String getMeasurementsReport() {
        if (enabled) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < measurements.size(); i++) {
                Measurement m = measurements.get(i);

                // A measurement that was never ended keeps durationNs 0 and reports 0ms.
                double durationMs = m.durationNs * NSEC_TO_MSEC;
                sb.append(String.format(Locale.US, "%s: %fms", m.name, durationMs));
                if (i != measurements.size() - 1) {
                    sb.append(", ");
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    private class Measurement {
        private String name;
        private long startNs;
        private long durationNs;
        // The measurement open when this one began, -1 if none.
        private int parentIdx;
    }
}
