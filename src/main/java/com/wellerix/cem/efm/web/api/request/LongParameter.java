package com.wellerix.cem.efm.web.api.request;

/**
 * Wrapper for converting a String to a Long
 */
public class LongParameter {
    /**
     * The %s placeholder receives the raw text, so the error message echoes exactly what the
     * caller sent.
     */
    private static final String INVALID_LONG_MESSAGE = "Unable to parse '%s' as a long value.";

    private Long longValue;

    /**
     * Attempts to convert the specified rawLongValue to a Long.
     *
     * @param rawLongValue the text to parse
     */
    public LongParameter(String rawLongValue) {
        try {
            // Long.parseLong also throws NumberFormatException for null and empty input, so those
            // cases fail here too.
            longValue = Long.parseLong(rawLongValue);
        } catch (final NumberFormatException nfe) {
            // Parse failures are rethrown as IllegalArgumentException, so callers handle only the
            // one exception type.
            throw new IllegalArgumentException(String.format(INVALID_LONG_MESSAGE, rawLongValue));
        }
    }

    /**
     * @return The long value.
     */
    public Long getLong() {
        return longValue;
    }
}
