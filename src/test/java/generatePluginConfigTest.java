/*
 * Runs the generatePluginConfig program in a child JVM against an in-process JMX server secured by
 * a newly generated self-signed key, and checks what it prints. The temporary folder holds the
 * keystore and doubles as the install directory. startServer builds one shared command line, which
 * each test passes to run either whole or shortened. The server is shared too, so unregistering
 * its MBean affects every later test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class generatePluginConfigTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    static final String BIN = System.getProperty("java.home") + "/bin/";
    static String[] command;
    static JMXConnectorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        String keyStore = new File(folder.getRoot(), "key.jks").getPath();
        // One self-signed keystore serves as the server's key store and as the child's trust
        // store; a nonzero keytool exit fails setup.
        assertEquals(0, new ProcessBuilder(BIN + "keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-keystore", keyStore, "-storepass", "secret", "-keypass", "secret", "-storetype", "JKS").start().waitFor());
        // The JDK's default SSL context reads these properties, so they must be set before the
        // server's SSL socket factory first uses it.
        System.setProperty("javax.net.ssl.keyStore", keyStore);
        System.setProperty("javax.net.ssl.keyStorePassword", "secret");
        server = LibertyServer.start(19443, "admin", "adminpw");
        // The directory must exist beforehand, since the plugin file is written into it.
        folder.newFolder("usr", "servers", "defaultServer");
        command = new String[] { BIN + "java", "-cp", System.getProperty("java.class.path"), "generatePluginConfig",
                "--trustStore=" + keyStore, "--trustStorePassword=secret", "--quickStartUser=admin",
                "--quickStartPassword=adminpw", "--restURL=service:jmx:rest://localhost:19443/IBMJMXConnectorREST",
                "--installDir=" + folder.getRoot(), "--wlpServer=defaultServer" };
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Reads until the child closes its output, normally when it exits, while stderr goes to
        // this console.
        return new String(process.getInputStream().readAllBytes()).trim();
    }

    @Test
    public void generatesPluginThenReportsMissingMBean() throws Exception {
        assertEquals("The plugin for Liberty Profile Server defaultServer has been created", run(command));
        assertTrue(Files.readString(folder.getRoot().toPath().resolve("usr/servers/defaultServer/plugin-cfg.xml"))
                .contains("defaultServer"));
        server.getMBeanServer().unregisterMBean(new ObjectName("WebSphere:name=com.ibm.ws.jmx.mbeans.generatePluginConfig"));
        assertEquals("Can't find the plugin MBean", run(command));
    }

    @Test
    public void reportsMissingOption() throws Exception {
        // Dropping the last element removes --wlpServer.
        assertEquals("At least one of the required parameters was not provided", run(Arrays.copyOf(command, command.length - 1)));
    }
}
