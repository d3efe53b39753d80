/*
 * Turns the successive find() matches of a regex Matcher into a lazy, sequential stream of one
 * capture group's text. Each element is pulled by calling find() on the shared matcher, so the
 * stream consumes the matcher's state and can be traversed only once.
 */
package com.wellerix.cem.efm.parameters.core;

import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

class MatcherStreamUtil {

    static Stream<String> createStreamOfMatcherFindGroup(final Matcher matcher, final int findGroup) {
        return StreamSupport.stream(
                new MatchIterator(matcher, findGroup),
                false);
    }

    private static class MatchIterator extends Spliterators.AbstractSpliterator<String> {
        private final Matcher matcher;
        private final int groupToFind;

        MatchIterator(final Matcher matcher, int groupToFind) {
            // The region length is only an estimate handed to AbstractSpliterator; without SIZED,
            // the stream does not treat it as an exact count.
            super(matcher.regionEnd() - matcher.regionStart(),
                    Spliterator.ORDERED | Spliterator.NONNULL);
            this.matcher = matcher;
            this.groupToFind = groupToFind;
        }

        @Override
        public boolean tryAdvance(Consumer<? super String> action) {
            // The stream ends at the first failed find, and the matcher is not reset.
            if (!matcher.find())
                return false;
            action.accept(matcher.group(groupToFind));
            return true;
        }
    }
}
