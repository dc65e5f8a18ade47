package io.lanrara.batch;

import io.lanrara.MicroBatchApplication;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

import platform.PlatformServices;

/**
 * Runs the jobs against the platform services stand-in, on the port the test settings name.
 */
@SpringBootTest(classes = MicroBatchApplication.class)
@ActiveProfiles("test")
public abstract class PlatformServicesTestSupport {

    /**
     * Static, so one server on one port serves every test class in the JVM.
     */
    protected static final PlatformServices services = new PlatformServices();

    static {
        try {
            // The port must match the one in the test profile, or the jobs will call nothing.
            services.start(18090);
        } catch (IOException e) {
            // If the server cannot start, class initialisation fails and every test that depends
            // on it fails too.
            throw new UncheckedIOException(e);
        }
    }

    protected static void load(String... lines) {
        services.load(List.of(lines));
    }

    protected static Map<String, String> customer(String id) {
        // An unknown id throws, so the test fails instead of getting null.
        return services.all("customer").stream().filter(c -> c.get("id").equals(id)).findFirst().orElseThrow();
    }

    /**
     * The ids of the customers whose field has the value.
     */
    protected static List<String> customerIds(String field, String value) {
        // value.equals(...) skips customers that lack the field instead of throwing.
        return services.all("customer").stream().filter(c -> value.equals(c.get(field))).map(c -> c.get("id")).collect(Collectors.toList());
    }

    /**
     * The paths of the requests served, e.g. /customers/1000.
     */
    protected static List<String> requests() {
        return services.all("request").stream().map(r -> r.get("path")).collect(Collectors.toList());
    }

    /**
     * The ids of the users loaded one by one.
     */
    protected static List<String> loadedUserIds() {
        // Only paths ending in digits count. /customers/1000 gives "1000", while
        // /customers/dormant is left out.
        return requests().stream().filter(p -> p.matches("/customers/\\d+")).map(p -> p.substring("/customers/".length())).collect(Collectors.toList());
    }
}
