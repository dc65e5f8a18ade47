package io.lanrara.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionUtil {

    /**
     * A modifiable list of the given elements.
     */
    @SafeVarargs
    public static <T> List<T> list(T... elements) {
        // Copied into an ArrayList because Arrays.asList alone cannot grow or shrink.
        return new ArrayList<>(Arrays.asList(elements));
    }
}
