/*
 * Stand-in for the game engine's mayflower.net package, which no registry serves: a plain TCP
 * client, one message a line, with only the members that obrator calls.
 */
package mayflower.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class Client {

    private PrintWriter out;

    public abstract void process(String msg);

    public abstract void onConnect();

    public abstract void onDisconnect(String reason);

    /**
     * Opens the connection, calls onConnect(), then hands each line from the server to
     * process(String) on a background thread until the connection ends.
     */
    public void connect(String host, int port) {
        final Socket socket;
        try {
            socket = new Socket(host, port);
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        onConnect();
        new Thread() {
            public void run() {
                String reason = "Connection closed by the server";
                try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = in.readLine()) != null; ) {
                        process(line);
                    }
                } catch (IOException e) {
                    reason = e.getMessage();
                }
                onDisconnect(reason);
            }
        }.start();
    }

    /**
     * Writes msg as one line to the server.
     */
    public void send(String msg) {
        out.println(msg);
    }
}
