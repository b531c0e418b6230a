/*
 * Checks that registering the same listener twice keeps one entry in getListeners, yet that
 * listener is called twice for each message. It also checks that the listener receives the
 * client's own rules object and the client itself.
 */
package obrator.client;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import obrator.Fixture.TestRules;
import obrator.Fixture.TestServer;
import obrator.Fixture.TestState;
import obrator.Listener;

public class ClientTest {

    @Test
    public void aListenerRegisteredTwiceGetsEachMessageTwice() throws Exception {
        final TestRules rules = new TestRules();
        final Client<TestState,TestRules> client = new Client<TestState,TestRules>(rules);
        final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
        Listener<TestState,TestRules> listener = new Listener<TestState,TestRules>() {
            public void process(String msg, TestRules given, Client<TestState,TestRules> receiver) {
                // A message reading "start true true" means that both identity checks held.
                seen.add(msg + " " + (given == rules) + " " + (receiver == client));
            }
        };
        client.registerListener(listener);
        client.registerListener(listener);
        assertEquals(1, client.getListeners().size());

        // One player per game, so this client alone forms a game at once, and that game sends
        // "start".
        client.connect("127.0.0.1", new TestServer(1, 0).port);
        assertEquals("start true true", seen.poll(5, SECONDS));
        // The second poll expects the same single "start" message delivered again.
        assertEquals("start true true", seen.poll(5, SECONDS));
    }
}
