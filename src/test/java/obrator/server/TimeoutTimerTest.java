/*
 * Tests Game's turn timer through a two-player TestGame, whose onTimeout records the player id. A
 * started timer reports its player, a timer stopped at once reports nothing, and a timeout of 0
 * gives no timer at all.
 */
package obrator.server;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import obrator.Fixture.TestClient;
import obrator.Fixture.TestGame;
import obrator.Fixture.TestServer;

public class TimeoutTimerTest {

    /**
     * Waiting for "start" makes sure the game exists before games.get(0) runs.
     */
    private TestGame startGame(int timeout) throws Exception {
        TestServer server = new TestServer(2, timeout);
        TestClient first = new TestClient(server);
        new TestClient(server);
        assertEquals("start", first.next(5));
        return server.games.get(0);
    }

    @Test
    public void aStartedTimerTimesOutItsPlayer() throws Exception {
        TestGame game = startGame(1);
        game.startTimer(1);
        // The five-second wait is well beyond the timeout of 1.
        assertEquals(Integer.valueOf(1), game.timeouts.poll(5, SECONDS));
    }

    @Test
    public void aTimerStoppedAtOnceNeverTimesOut() throws Exception {
        TestGame game = startGame(1);
        game.startTimer(0);
        game.stopTimer();
        // Two seconds is longer than the timeout of 1, so a timer that fired despite stopTimer
        // would show up here.
        assertNull(game.timeouts.poll(2, SECONDS));
    }

    @Test
    public void aGameWithoutTimeoutNeverTimesOut() throws Exception {
        TestGame game = startGame(0);
        game.startTimer(0);
        // A timeout of 0 makes TestServer use the constructor without a timeout, so startTimer
        // never leads to onTimeout.
        assertNull(game.timeouts.poll(2, SECONDS));
    }
}
