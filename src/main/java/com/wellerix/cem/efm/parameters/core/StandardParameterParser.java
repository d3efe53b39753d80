/*
 * Finds, lists and substitutes parameter references written as # followed by a name in braces; the
 * name may contain letters, digits, hyphen, dot, underscore and space. A doubled ## escapes the #.
 * Lookups strip each ## pair before matching, while substitution first collapses runs of # and
 * then lets StringSubstitutor treat # as its escape character.
 */
package com.wellerix.cem.efm.parameters.core;

import com.wellerix.cem.efm.parameters.Parameter;
import com.wellerix.cem.efm.parameters.ParameterParser;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.stereotype.Component;

import static org.apache.commons.lang3.StringUtils.isBlank;

/**
 *  This StandardParameterParser finds parameter references such as msg-#{attempts} (where ## escapes a #) and
 *  can replace all occurrences of found parameter references with their values.
 */
@Component
public class StandardParameterParser implements ParameterParser {

    /**
     * Group 1 is the name. The lookbehind placed after the first # rejects a # that follows
     * another #. For example, "#{a}" matches with group "a", but "x##{a}" has no match.
     */
    private static final String PARAMETER_REGEX = "#(?<!##)\\{([A-Za-z0-9\\-._ ]+)\\}";

    private final Pattern parameterRegex = Pattern.compile(PARAMETER_REGEX);


    @Override
    public boolean isParameterReference(final String rawString) {
        // Uses matches(), so the whole string must be a single reference: "#{a}" gives true, while
        // "x #{a}" gives false.
        return !isBlank(rawString) && parameterRegex.matcher(rawString).matches();
    }

    @Override
    public boolean containsParameterReference(final String rawString) {
        if (isBlank(rawString)) {
            return false;
        }

        // Removing each ## pair leaves a lone # only for an odd run. "##{a}" becomes "{a}", which
        // has no reference, while "###{a}" becomes "#{a}", which does.
        final String inputWithEscapedOctothorpesRemoved = rawString.replaceAll("##", "");
        return parameterRegex.matcher(inputWithEscapedOctothorpesRemoved).find();
    }

    @Override
    public Stream<String> streamReferencedParameters(final String rawString) {
        if (isBlank(rawString)) {
            return Stream.empty();
        }

        // The stream yields a name once per occurrence, so a reference that appears twice is
        // listed twice.
        return MatcherStreamUtil.createStreamOfMatcherFindGroup(createParameterMatcher(rawString), 1);
    }

    @Override
    // An odd run of #s before {foo} is reduced to a single #, then the prefix/suffix/escape handling of the substitutor does the rest.
    public String replaceReferencedParameters(String rawString, final Collection<Parameter> parameters) {
        if(isBlank(rawString) || parameters == null || parameters.isEmpty()) {
            return rawString;
        }

        // Parameters with a null name or value are skipped, so references to them stay as written.
        // Two parameters with the same name make Collectors.toMap throw IllegalStateException.
        final Map<String, String> parameterMap = parameters.stream()
                .filter(parameter -> parameter.getName() != null && parameter.getValue() != null)
                .collect(Collectors.toMap(Parameter::getName, Parameter::getValue));

        // collapse an odd number of # before '{' into a single #
        rawString = rawString.replaceAll("(#(##)*\\{)(.*?)\\}","#{$3}");
        // With # as the escape character and escapes preserved, a remaining "##{a}" stays
        // literally "##{a}". An even run such as "####{a}" is first collapsed to "##{a}", so it is
        // not replaced either. References with no entry in the map are left unchanged.
        final StringSubstitutor substitutor = new StringSubstitutor(parameterMap)
                .setVariablePrefix("#{").setVariableSuffix("}")
                .setPreserveEscapes(true)
                .setEscapeChar('#');

        return substitutor.replace(rawString);
    }

    private Matcher createParameterMatcher(final String input) {
        final String inputWithEscapedOctothorpesRemoved = input.replaceAll("##", "");
        return parameterRegex.matcher(inputWithEscapedOctothorpesRemoved);
    }
}
