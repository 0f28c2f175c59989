/*
 * Connects to a server over a REST-based JMX connector and asks one MBean to generate a plugin
 * configuration for a named server. Arguments are parsed first, then the SSL trust store system
 * properties are set, then the connection is opened with the login credentials, and finally the
 * MBean operation is invoked. Missing arguments and any thrown error both end the process with
 * exit status 1, while a missing MBean only prints a message.
 */
import java.util.HashMap;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Program run to generate the plugin configuration for a quickstart server through the generatePluginConfig MBean
 * Parameters needed:
 * --trustStore= location of the trust store used for the REST connection
 * --trustStorePassword= password of the trustStore
 * --quickStartUser= quickStartSecurity user name
 * --quickStartPassword= quickStartSecurity password
 * --restURL= URL to connect for the REST call
 * --installDir= installation directory for WebSphere Liberty Server
 * --wlpServer= name of the WebSphere Liberty Server the plugin is generated for
 */
public class generatePluginConfig {
	  
    public static void main(String args[]) {
    	String trustStore = null;
    	String trustStorePassword = null;
    	String quickStartUser = null;
    	String quickStartPassword = null;
    	String restURL = null;
    	String installDir = null;
    	String wlpServer = null;
    	// Arguments are matched by prefix and the rest of each one becomes the value. Unknown
    	// arguments are ignored, and if an option is repeated the last one wins.
    	for (int i = 0; i < args.length; i++) {
    		if (args[i].startsWith("--trustStore=")) {
    			trustStore = args[i].substring("--trustStore=".length());
    		} else if (args[i].startsWith("--trustStorePassword=")) {
    			trustStorePassword = args[i].substring("--trustStorePassword=".length());
    		} else if (args[i].startsWith("--quickStartUser=")) {
    			quickStartUser = args[i].substring("--quickStartUser=".length());
    		} else if (args[i].startsWith("--quickStartPassword=")) {
    			quickStartPassword = args[i].substring("--quickStartPassword=".length());
    		} else if (args[i].startsWith("--restURL=")) {
    			restURL = args[i].substring("--restURL=".length());
    		} else if (args[i].startsWith("--installDir=")) {
    			installDir = args[i].substring("--installDir=".length());
    		} else if (args[i].startsWith("--wlpServer=")) {
    			wlpServer = args[i].substring("--wlpServer=".length());
    		}
    	}
    	
    	if (trustStore == null || trustStorePassword == null || quickStartUser == null || quickStartPassword == null ||
    		restURL == null || installDir == null || wlpServer == null) {
    		
    		System.out.println("At least one of the required parameters was not provided");
    		// The program exits here before the properties below are set, because
    		// System.setProperty throws NullPointerException on a null value.
    		System.exit(1);
    	}
    	
    	// These properties must be set before connect(), since the SSL layer reads them when the
    	// connection is made.
    	System.setProperty("javax.net.ssl.trustStore", trustStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
		System.setProperty("javax.net.ssl.trustStoreType", "jks");
    	
    	try {
    		HashMap<String, Object> env = new HashMap<String, Object>();
			// This tells JMXConnectorFactory which package holds the connector provider for the
			// URL's protocol.
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "com.ibm.ws.jmx.connector.client");

			env.put("com.ibm.ws.jmx.connector.client.rest.readTimeout", 120000);
			env.put("com.ibm.ws.jmx.connector.client.rest.maxServerWaitTime", 0);
			env.put("com.ibm.ws.jmx.connector.client.rest.notificationDeliveryInterval", 65000);
			env.put(JMXConnector.CREDENTIALS, new String[] { quickStartUser, quickStartPassword });
			
			JMXConnector jmxc = JMXConnectorFactory.newJMXConnector(new JMXServiceURL(restURL), env);
			jmxc.connect();
			MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();
			
			ObjectName name = new ObjectName("WebSphere:name=com.ibm.ws.jmx.mbeans.generatePluginConfig");
			// Checking registration first avoids the InstanceNotFoundException that invoke would
			// throw for an unknown name.
			if (mbsc.isRegistered(name)) {
				// The signature array names the parameter types so the server can pick the
				// matching two-String operation.
				mbsc.invoke(name, "generatePluginConfig", new Object[] { installDir, wlpServer}, new String[] { String.class.getName(), String.class.getName() });
				
				System.out.println("The plugin for Liberty Profile Server " + wlpServer + " has been created");
				
			} else {
				System.out.println("Can't find the plugin MBean");
			}
			// The connector is closed only on this path, because a failure jumps to the catch
			// block, which exits the process.
			jmxc.close();
			
    	}catch(Throwable e) {
    		e.printStackTrace();
    		System.exit(1);
    	}
   
    }
}
