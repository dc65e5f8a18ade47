package io.lanrara.common.transformer;

/**
 * The hook where platform classes are transformed before the context loads. This program has no
 * transformed classes, so the default set is empty.
 */
public class PlatformClassTransformHelper {

    /**
     * Has no effect, so calling it before startup changes nothing.
     */
    public static void initializeDefaultTransformedClasses() {
    }
}
