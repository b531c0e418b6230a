/*
 * Stand-in for the game engine's mayflower.net package, which no registry serves: a plain TCP
 * server, one message a line, with only the members that obrator calls.
 */
package mayflower.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class Server {

    private final int port;
    private final Map<Integer, PrintWriter> clients = new HashMap<Integer, PrintWriter>();
    private int nextClientId;

    /**
     * Whatever waitForStart says, this stand-in accepts no client before start().
     */
    public Server(int port, boolean waitForStart) {
        this.port = port;
    }

    public abstract void onJoin(int clientId);

    public abstract void onExit(int clientId);

    public abstract void process(int clientId, String msg);

    /**
     * Binds the port, then accepts clients on a background thread. onJoin, process and onExit
     * are called one at a time.
     */
    public void start() {
        final ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        serve(serverSocket.accept());
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }.start();
    }

    private void serve(final Socket socket) throws IOException {
        final int clientId;
        synchronized (this) {
            clientId = nextClientId++;
            synchronized (clients) {
                clients.put(clientId, new PrintWriter(
                        new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true));
            }
            onJoin(clientId);
        }
        new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        synchronized (Server.this) {
                            process(clientId, line);
                        }
                    }
                    socket.close();
                } catch (IOException e) {
                    // The connection is gone either way.
                }
                synchronized (Server.this) {
                    synchronized (clients) {
                        clients.remove(clientId);
                    }
                    onExit(clientId);
                }
            }
        }.start();
    }

    /**
     * Writes msg as one line to the client; a client that has left gets nothing.
     */
    public void send(int clientId, String msg) {
        synchronized (clients) {
            PrintWriter out = clients.get(clientId);
            if (out != null) {
                out.println(msg);
            }
        }
    }
}
