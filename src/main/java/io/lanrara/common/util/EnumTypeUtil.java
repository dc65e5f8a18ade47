package io.lanrara.common.util;

import org.apache.commons.lang3.EnumUtils;

public class EnumTypeUtil {

    /**
     * The constant of the given name, or the default when the name is null or names no constant.
     */
    public static <E extends Enum<E>> E getEnumType(Class<E> enumClass, String name, E defaultType) {
        // Names match case-sensitively, so "admin" does not find ADMIN.
        return EnumUtils.getEnum(enumClass, name, defaultType);
    }
}
