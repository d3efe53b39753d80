/*
 * Checks that StandardParameterParser finds and substitutes #{name} references. A doubled hash
 * escapes a reference. A tripled hash still counts as a live reference, and substitution consumes
 * all three hashes.
 */
package com.wellerix.cem.efm.parameters.core;

import com.wellerix.cem.efm.parameters.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class StandardParameterParserTest {

    private final StandardParameterParser parser = new StandardParameterParser();

    @Test
    void findsReferencesThatAreNotEscaped() {
        assertThat(parser.isParameterReference("#{a.b-c_d e}")).isTrue();
        assertThat(parser.isParameterReference("x#{a}")).isFalse();
        assertThat(parser.containsParameterReference("x#{a}")).isTrue();
        assertThat(parser.containsParameterReference("##{a}")).isFalse();
        assertThat(parser.containsParameterReference("###{a}")).isTrue();
        assertThat(parser.containsParameterReference(" ")).isFalse();
        // The overload that takes a collection supplier keeps order and duplicates, so "a" appears
        // twice. The escaped ##{b} is skipped.
        assertThat(parser.<List<String>>getReferencedParameters("#{a} ##{b} #{a} #{c}", ArrayList::new)).containsExactly("a", "a", "c");
        // The default overload returns each name once, so the repeated "a" collapses to one entry.
        assertThat(parser.getReferencedParameters("#{a} #{a}")).containsExactly("a");
    }

    @Test
    void replacesReferencesAndKeepsEscapedOnes() {
        final Parameter attempts = new Parameter();
        attempts.setName("attempts");
        attempts.setValue("3");
        final List<Parameter> parameters = List.of(attempts);

        // A name with no matching parameter is left in the text unchanged rather than removed or
        // blanked.
        assertThat(parser.replaceReferencedParameters("msg-#{attempts} #{unknown}", parameters)).isEqualTo("msg-3 #{unknown}");
        assertThat(parser.replaceReferencedParameters("##{attempts}", parameters)).isEqualTo("##{attempts}");
        // Each three-hash reference is replaced as a whole, including every hash, which is why the
        // result is exactly "3-3".
        assertThat(parser.replaceReferencedParameters("###{attempts}-###{attempts}", parameters)).isEqualTo("3-3");
        // With no parameters given, nothing can be resolved and the text comes back as it was.
        assertThat(parser.replaceReferencedParameters("#{attempts}", List.of())).isEqualTo("#{attempts}");
    }
}
