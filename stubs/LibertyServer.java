/*
 * Stand-in for a Liberty server with quickStartSecurity and the REST connector, serving only the
 * generatePluginConfig MBean that the program calls. Start it with
 * java -Djavax.net.ssl.keyStore=KEYSTORE -Djavax.net.ssl.keyStorePassword=PASSWORD -cp target/test-classes LibertyServer PORT USER PASSWORD
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.rmi.ssl.SslRMIClientSocketFactory;
import javax.rmi.ssl.SslRMIServerSocketFactory;
import javax.security.auth.Subject;

public class LibertyServer {

    public interface PluginConfigMBean {
        void generatePluginConfig(String installRoot, String serverName) throws IOException;
    }

    public static class PluginConfig implements PluginConfigMBean {
        public void generatePluginConfig(String installRoot, String serverName) throws IOException {
            // Writes only a single Server element, far less than the plugin configuration Liberty
            // generates.
            Files.writeString(Paths.get(installRoot, "usr", "servers", serverName, "plugin-cfg.xml"),
                    "<Config>\n  <Server Name=\"" + serverName + "\"/>\n</Config>\n");
        }
    }

    public static JMXConnectorServer start(int port, String user, String password) throws Exception {
        MBeanServer mbs = MBeanServerFactory.newMBeanServer();
        mbs.registerMBean(new PluginConfig(), new ObjectName("WebSphere:name=com.ibm.ws.jmx.mbeans.generatePluginConfig"));
        LocateRegistry.createRegistry(port);
        Map<String, Object> env = new HashMap<String, Object>();
        env.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, new SslRMIClientSocketFactory());
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, new SslRMIServerSocketFactory());
        env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) credentials -> {
            if (credentials instanceof String[] && Arrays.equals((String[]) credentials, new String[] { user, password })) {
                return new Subject();
            }
            throw new SecurityException("Wrong user or password");
        });
        // Liberty's REST connector is served over HTTPS, whereas this stub serves the JDK's RMI
        // connector over SSL, with its registry on the given port and the connector bound under
        // the name IBMJMXConnectorREST.
        JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
                new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/IBMJMXConnectorREST"), env, mbs);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Stand-in Liberty server listening on port " + args[0]);
    }
}
