/*
 * Part of the host platform stand-in (com.garnedor.hussar): no MongoDB server is packaged with this
 * program, so an in-memory one (mongo-java-server) is started on the host and port that
 * spring.data.mongodb.uri names, once per process, and stopped when the last context using it closes.
 */
package com.garnedor.hussar.platform.stub;

import com.mongodb.ConnectionString;
import com.mongodb.ServerAddress;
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
        ServerAddress address = new ServerAddress(new ConnectionString(uri).getHosts().get(0));
        // Data lives only in memory and is lost at shutdown, unlike a MongoDB server, which keeps
        // it on disk.
        server = new MongoServer(new MemoryBackend());
        server.bind(address.getHost(), address.getPort());
    }

    public static synchronized void stop() {
        if (--users <= 0 && server != null) {
            server.shutdownNow();
            server = null;
            users = 0;
        }
    }
}
