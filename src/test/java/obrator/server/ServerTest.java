/*
 * Tests how the server forms games and routes messages. A game forms as soon as enough players
 * wait. Within a game, player ids count from 0 in join order. Messages from clients still waiting
 * are logged but reach no game. Thousands of simultaneous joins all become games, and the send
 * methods of Game reach exactly the intended players.
 */
package obrator.server;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import obrator.Fixture.TestClient;
import obrator.Fixture.TestGame;
import obrator.Fixture.TestServer;

public class ServerTest {

    @Test
    public void formsAGameWheneverEnoughPlayersWaitAndRoutesToIt() throws Exception {
        TestServer server = new TestServer(2, 0);
        TestClient a = new TestClient(server);
        TestClient b = new TestClient(server);
        TestClient c = new TestClient(server);
        assertEquals("start", a.next(5));
        assertEquals("start", b.next(5));
        // With two players per game, c is left waiting, so no "start" arrives within one second.
        assertNull(c.next(1));
        b.send("b");
        // b joined second, so its id in game 0 is 1.
        assertEquals("1:b", server.games.get(0).received.poll(5, SECONDS));
        a.send("a");
        assertEquals("0:a", server.games.get(0).received.poll(5, SECONDS));

        // d pairs with the waiting c to form a second game, at index 1.
        TestClient d = new TestClient(server);
        assertEquals("start", c.next(5));
        assertEquals("start", d.next(5));
        d.send("d");
        // d joined second in its own game, so its id there is 1.
        assertEquals("1:d", server.games.get(1).received.poll(5, SECONDS));
    }

    @Test
    public void formsAGameWhenPlayersJoinAtOnce() throws Exception {
        final TestServer server = new TestServer(2, 0);
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread joins its own 2000 ids: 0 to 1999, 2000 to 3999 and so on, 8000 in all.
            final int first = t * 2000;
            threads[t] = new Thread() {
                public void run() {
                    for (int i = first; i < first + 2000; i++) {
                        // Calls onJoin directly, without sockets, so the four threads contend for
                        // the server's list of waiting players.
                        server.onJoin(i);
                    }
                }
            };
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // 8000 joins in pairs make 4000 games; a join lost or counted twice would change this
        // count.
        assertEquals(4000, server.games.size());
    }

    @Test
    public void logsEveryMessageAndDropsThoseOfWaitingClients() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures standard output with autoflush, so each logged line is visible in log at once.
        System.setOut(new PrintStream(log, true));
        try {
            TestServer server = new TestServer(2, 0);
            TestClient a = new TestClient(server);
            new TestClient(server);
            // With two players per game this third client has no partner; it is client 2 on the
            // server, after 0 and 1.
            TestClient waiting = new TestClient(server);
            assertEquals("start", a.next(5));
            waiting.send("dropped");
            // Waits up to 2000 × 10 ms, that is 20 seconds, because the log line is written on a
            // server thread.
            for (int i = 0; i < 2000 && !log.toString().contains("dropped"); i++) {
                Thread.sleep(10);
            }
            assertTrue(log.toString().contains("Server Processing: (client:2) dropped"));
            a.send("kept");
            // The next message game 0 receives is a's, so "dropped" never reached it.
            assertEquals("0:kept", server.games.get(0).received.poll(5, SECONDS));
        } finally {
            // Restores standard output even when an assertion fails.
            System.setOut(out);
        }
    }

    @Test
    public void sendsToAllToOneAndToTheOthers() throws Exception {
        TestServer server = new TestServer(3, 0);
        TestClient[] clients = { new TestClient(server), new TestClient(server), new TestClient(server) };
        for (TestClient client : clients) {
            assertEquals("start", client.next(5));
        }
        TestGame game = server.games.get(0);
        game.sendToOne(1, "one");
        game.sendToOthers(1, "others");
        // Ids in a three-player game run from 0 to 2, so 3 reaches no one; no client receives
        // "nobody" before "all".
        game.sendToOne(3, "nobody");
        game.sendToAll("all");
        // Each client sees its messages in send order: players 0 and 2 get "others" then "all",
        // and player 1 gets "one" then "all".
        assertEquals("others", clients[0].next(5));
        assertEquals("all", clients[0].next(5));
        assertEquals("one", clients[1].next(5));
        assertEquals("all", clients[1].next(5));
        assertEquals("others", clients[2].next(5));
        assertEquals("all", clients[2].next(5));
    }
}
