package io.lanrara.common.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class RandomUtil {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * A random id of the given length, drawn from letters and digits by a strong SecureRandom.
     */
    public static String generateRandomId(int length) throws NoSuchAlgorithmException {
        // getInstanceStrong may block while entropy is gathered. Every call builds a new instance.
        SecureRandom random = SecureRandom.getInstanceStrong();
        StringBuilder id = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Draws from 62 characters. A length of 0 gives an empty string, and a negative length
            // throws.
            id.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return id.toString();
    }
}
