/*
 * Stand-in for the client-side protocol provider of a Liberty server's REST connector, which ships with
 * the server. It hands a service:jmx:rest URL on to the JDK's own RMI connector at the same host, port and path.
 */
package com.ibm.ws.jmx.connector.client.rest;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

public class ClientProvider implements JMXConnectorProvider {

    public JMXConnector newJMXConnector(JMXServiceURL url, Map<String, ?> environment) throws IOException {
        // Liberty's client speaks REST over HTTPS; this stub opens the JDK's RMI connector
        // instead.
        return JMXConnectorFactory.newJMXConnector(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"
                + url.getHost() + ":" + url.getPort() + url.getURLPath()), environment);
    }
}
