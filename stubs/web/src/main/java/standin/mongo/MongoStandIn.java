// Stands in for the MongoDB server that the biz-scene log (bizSceneLoggerPlugin.xml MONGODB_ADDR) and the process
// archive (bpzone.mongodb_config MONGODB_SERVER_LIST) connect to: de.bwaldvogel mongo-java-server 1.41.0 in memory, in
// the web app's process, started and stopped with its root context (WEB-INF/applicationContext.xml). What it holds is
// lost when the app stops.
package standin.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

	private final String host;
	private final int port;
	private MongoServer server;

	public MongoStandIn(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void start() {
		server = new MongoServer(new MemoryBackend());
		server.bind(host, port);
	}

	public void stop() {
		server.shutdownNow();
	}
}
