/*
 * Joins a real server and real clients over the loopback address so tests can drive whole games.
 * TestServer picks a free port and creates a TestGame for each group of players. It records each
 * game in games, in creation order, so tests can reach the games by index. TestGame only queues
 * what it receives and which players time out, and tests wait on those queues. TestClient connects
 * as soon as it is constructed and queues every server message for next, so a TestServer must
 * exist before any of its clients.
 */
package obrator;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obrator.client.Client;
import obrator.server.DebugServer;
import obrator.server.Game;
import obrator.server.Server;

/**
 * A server, games and clients joined as a caller of the library joins them, over 127.0.0.1.
 */
public class Fixture {

    public static class TestState implements State {
    }

    public static class TestRules implements Rules<TestState> {
    }

    public static class TestGame extends Game<TestState,TestRules> {
        /**
         * Entries read "playerId:msg", so a test can check which player sent what; the blocking
         * queue lets the test thread wait while server threads add.
         */
        public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        /**
         * Queues the id passed to each onTimeout call.
         */
        public final BlockingQueue<Integer> timeouts = new LinkedBlockingQueue<Integer>();

        TestGame(Server<TestState,TestRules> server, int timeout) {
            super(server, new TestRules(), timeout);
        }

        /**
         * Used when the timeout is 0, giving a game without a turn timer.
         */
        TestGame(Server<TestState,TestRules> server) {
            super(server, new TestRules());
        }

        public void start() {
            // Every player's first message is "start", which tests wait for to know that a game
            // has formed.
            sendToAll("start");
        }

        public void process(int playerId, String msg) {
            received.add(playerId + ":" + msg);
        }

        public void onTimeout(int playerId) {
            timeouts.add(playerId);
        }
    }

    /**
     * Its games have the given turn timeout, or none when it is 0.
     */
    public static class TestServer extends DebugServer<TestState,TestRules> {
        /**
         * createGame runs on server threads while tests read this list, so the list is a
         * CopyOnWriteArrayList; index 0 is the first game formed.
         */
        public final List<TestGame> games = new CopyOnWriteArrayList<TestGame>();
        public final int port;
        private final int timeout;

        public TestServer(int numPlayersPerGame, int timeout) throws IOException {
            this(freePort(), numPlayersPerGame, timeout);
        }

        private TestServer(int port, int numPlayersPerGame, int timeout) {
            super(port, numPlayersPerGame);
            this.port = port;
            this.timeout = timeout;
        }

        private static int freePort() throws IOException {
            // Port 0 asks the system for any free port; the socket closes right after, leaving
            // that port for the server to bind.
            try (ServerSocket socket = new ServerSocket(0)) {
                return socket.getLocalPort();
            }
        }

        public TestGame createGame(int[] players) {
            TestGame game = timeout == 0 ? new TestGame(this) : new TestGame(this, timeout);
            games.add(game);
            return game;
        }
    }

    public static class TestClient extends Client<TestState,TestRules> implements Listener<TestState,TestRules> {
        private final BlockingQueue<String> inbox = new LinkedBlockingQueue<String>();

        public TestClient(TestServer server) {
            super(new TestRules());
            // The client registers itself before connecting, so the first messages after connect
            // reach the inbox.
            registerListener(this);
            connect("127.0.0.1", server.port);
        }

        public void process(String msg, TestRules rules, Client<TestState,TestRules> client) {
            // Runs on the connection's thread; the queue hands each message over to the test
            // thread.
            inbox.add(msg);
        }

        /**
         * The next message from the server, or null if none comes within the wait.
         */
        public String next(int seconds) throws InterruptedException {
            // Waits up to the given number of seconds.
            return inbox.poll(seconds, TimeUnit.SECONDS);
        }
    }
}
