package launcher;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Embedded;

/**
 * Runs the web application in embedded Tomcat 6 on 127.0.0.1.
 *
 * Usage: WebLauncher PORT WEBAPP_DIR
 */
public class WebLauncher {

    /** Starts Tomcat with the web application at the root context. */
    public static void start(int port, File webapp) throws Exception {
        // Jasper loads org.apache.jsp.* only from its own work directory, so the pages it compiles
        // go in another package and the compiled tag loads from the class path.
        System.setProperty("org.apache.jasper.Constants.JSP_PACKAGE_NAME", "jsp");
        File home = Files.createTempDirectory("tomcat").toFile();
        Embedded embedded = new Embedded();
        embedded.setCatalinaHome(home.getPath());
        embedded.setCatalinaBase(home.getPath());
        Engine engine = embedded.createEngine();
        engine.setName("web");
        engine.setDefaultHost("localhost");
        Host host = embedded.createHost("localhost", home.getPath());
        engine.addChild(host);
        Context context = embedded.createContext("", webapp.getAbsolutePath());
        context.setParentClassLoader(WebLauncher.class.getClassLoader());
        host.addChild(context);
        embedded.addEngine(engine);
        Connector connector = embedded.createConnector("127.0.0.1", port, false);
        embedded.addConnector(connector);
        embedded.start();
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Listening on http://127.0.0.1:" + args[0] + "/seconds.jsp");
        Thread.currentThread().join();
    }
}
