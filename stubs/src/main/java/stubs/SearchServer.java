package stubs;

import java.net.ServerSocket;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Stand-in for the search services that Multisearch's clients call (the Lucene and Lemur-Indri
 * web services and the OGSA-DAI Gov143 backend), which can't be had here. It runs Axis's own
 * SimpleAxisServer on port 8080 with the services of search.wsdd; each searches a small text
 * collection shipped in collections/ with Lucene.
 */
public class SearchServer {

  /** A daemon server ends with the program that started it. */
  public static SimpleAxisServer start(int port, boolean daemon) throws Exception {
    SimpleAxisServer server = new SimpleAxisServer();
    server.setMyConfig(new FileProvider(SearchServer.class.getResourceAsStream("search.wsdd")));
    server.setServerSocket(new ServerSocket(port));
    server.start(daemon);
    return server;
  }

  public static void main(String[] args) throws Exception {
    start(8080, false);
    System.out.println("Search stand-in listening on port 8080.");
  }
}
