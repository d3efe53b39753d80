package com.wellerix.cem.efm.parameters;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A parameter parser to support common operations regarding parameter references used in String configuration
 * properties.
 *
 */
public interface ParameterParser {

    /**
     * Whether the provided value is a valid parameter reference.
     *
     * @param value the property value to evaluate
     * @return whether the property value is a parameter reference
     */
    boolean isParameterReference(String value);

    /**
     * Whether the provided value contains a valid parameter reference.
     *
     * @param value the property value to evaluate
     * @return whether the property value contains a parameter reference
     */
    boolean containsParameterReference(String value);

    /**
     * Returns a set of parameter names referenced by this property value.
     *
     * @param rawString the configuration property
     * @return the set of parameter names referenced by this property value
     */
    default Collection<String> getReferencedParameters(String rawString) {
        // A HashSet drops duplicate names and keeps no order.
        return getReferencedParameters(rawString, HashSet::new);
    }

    /**
     * Returns a collection of parameter names referenced by this property value.
     *
     * @param rawString         the configuration property
     * @param collectionSupplier a collection supplier
     * @param <C> the type of the collection to return
     * @return the collection of parameter names referenced by this property value, provided by the supplier
     */
    default <C extends Collection<String>> C getReferencedParameters(String rawString, Supplier<C> collectionSupplier) {
        // Checked up front so a null supplier fails with a clear message rather than inside the
        // stream.
        if (collectionSupplier == null) {
            throw new IllegalArgumentException("collection supplier must not be null");
        }

        // Collects into whatever collection the supplier makes, so a set drops repeated names
        // while a list keeps them.
        return streamReferencedParameters(rawString).collect(collectionSupplier, Collection::add, Collection::addAll);
    }

    /**
     * Stream the parameters referenced by the property value. Parameter names may be duplicated if the property value
     * references the same parameter multiple times.
     *
     * @param rawString the configuration property
     * @return the Stream containing parameter names referenced by the property value
     */
    Stream<String> streamReferencedParameters(String rawString);

    /**
     * Replaces all references to parameters in this string with the current value of the parameters.
     * @param rawString the configuration property
     * @param parameters the collection of parameters that should be used for replacements
     * @return the new property value with all parameters replaced
     */
    String replaceReferencedParameters(String rawString, Collection<Parameter> parameters);

}
