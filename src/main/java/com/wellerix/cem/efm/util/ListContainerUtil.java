package com.wellerix.cem.efm.util;

import com.wellerix.cem.efm.model.ListContainer;
import com.wellerix.cem.efm.model.PageMetadata;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;

/**
 * A useful utility class for mapping the content of a {@link ListContainer}
 * into a different Java type.
 */
public class ListContainerUtil {

    /**
     * Converts a spring-data {@link Page} to a {@link ListContainer}
     *
     * @param sourcePage the spring-data page to convert to a ListContainer
     *
     * @param elementMapper a mapping function to produce the type that the source
     * elements should be converted to
     *
     * @param <T> type of element in the source Page
     * @param <R> type to map to
     * @return a ListContainer whose container elements are one by one mapped
     * from T to R
     */
    public static <T, R> ListContainer<R> mapPage(Page<T> sourcePage,
                                                  Function<? super T, ? extends R> elementMapper) {
        ListContainer<R> destinationContainer = new ListContainer<>();

        // This check comes after the container is created but before sourcePage is first used, so
        // a null page fails with a clear message rather than a NullPointerException.
        if (sourcePage == null) {
            throw new IllegalArgumentException("sourcePage must not be null");
        }

        // map the elements
        List<R> elements = sourcePage.getContent().stream()
                .map(elementMapper)
                .collect(Collectors.toList());

        destinationContainer.setElements(elements);

        // now set the metadata
        PageMetadata pageMetadata = new PageMetadata(sourcePage.getSize(),
                sourcePage.getNumber(), sourcePage.getTotalElements(),
                sourcePage.getTotalPages());

        destinationContainer.setPage(pageMetadata);

        // the page links are left null
        destinationContainer.setLinks(null);

        return destinationContainer;
    }

    /**
     * Converts the elements of an existing ListContainer while reusing its page metadata;
     * sourceContainer and its element list must not be null.
     */
    public static <T, R> ListContainer<R> mapListContainer(ListContainer<T> sourceContainer,
                                                           Function<? super T, ? extends R> elementMapper) {
        ListContainer<R> destinationContainer = new ListContainer<>();

        // the links are not mapped

        // the metadata is not dependent on the type, so just set it
        destinationContainer.setPage(sourceContainer.getPage());

        // now map the elements from T to R
        destinationContainer.setElements(sourceContainer.getElements()
                .stream()
                .map(elementMapper)
                .collect(Collectors.toList()));

        return destinationContainer;
    }
}
