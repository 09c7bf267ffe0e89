/*
 * Part of the host platform stand-in (com.garnedor.hussar): no MongoDB server is packaged with this
 * program, so an in-memory one (mongo-java-server) is started on the host and port that
 * spring.data.mongodb.uri names, once per process, and stopped when the last context using it closes.
 */
package com.garnedor.hussar.platform.stub;

import com.mongodb.ConnectionString;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class InMemoryMongoServer {
    private static MongoServer server;
    private static int users;

    private InMemoryMongoServer() {
    }

    public static synchronized void start(String uri) {
        users++;
        if (server != null) {
            return;
        }
        String host = new ConnectionString(uri).getHosts().get(0);
        int colon = host.lastIndexOf(':');
        int port = colon < 0 ? 27017 : Integer.parseInt(host.substring(colon + 1));
        server = new MongoServer(new MemoryBackend());
        server.bind(colon < 0 ? host : host.substring(0, colon), port);
    }

    public static synchronized void stop() {
        if (--users <= 0 && server != null) {
            server.shutdownNow();
            server = null;
            users = 0;
        }
    }
}
