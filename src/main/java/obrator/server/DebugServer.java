/*
 * Prints every client message to standard output, then passes it to Server's processing, which
 * routes it to that client's game.
 */
package obrator.server;

import obrator.Rules;
import obrator.State;

public abstract class DebugServer<S extends State, R extends Rules<S>> extends Server<S,R> {

	public DebugServer(int port, int numPlayersPerGame) {
		// Server's constructor also starts the server, so listening begins here.
		super(port, numPlayersPerGame);
	}

	public void process(int clientId, String msg) {
		System.out.println("Server Processing: (client:" + clientId + ") " + msg);
		super.process(clientId, msg);
	}

}
