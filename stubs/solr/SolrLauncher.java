package solr;

/*
 * STAND-IN, not part of the program: starts the real Solr (solr-core from Maven Central, the line of
 * the solrj the program uses) with one core, "catalog", configured by stubs/solr/conf. The index
 * lives in a new temporary folder. From the repository root:
 *
 *     mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test
 *     java -cp target/test-classes:$(cat target/test.cp) solr.SolrLauncher 8983
 *
 * The core is then at http://localhost:8983/solr/catalog, where solr.url.primary points.
 */

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

public class SolrLauncher {

    public static JettySolrRunner start(int port) throws Exception {
        Path home = Files.createTempDirectory("solr-home");
        Files.writeString(home.resolve("solr.xml"), "<solr/>");
        Path conf = Files.createDirectories(home.resolve("catalog/conf"));
        for (String file : new String[]{"solrconfig.xml", "schema.xml"}) {
            Files.copy(Path.of("stubs/solr/conf", file), conf.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(home.resolve("catalog/core.properties"), "name=catalog\n");
        JettySolrRunner solr = new JettySolrRunner(home.toString(), JettyConfig.builder().setPort(port).setContext("/solr").build());
        solr.start();
        return solr;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8983);
        System.out.println("Solr stand-in on http://localhost:" + (args.length > 0 ? args[0] : "8983") + "/solr/catalog");
    }
}
