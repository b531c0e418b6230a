package obrator.server;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import obrator.Rules;
import obrator.State;

public abstract class Game<S extends State, R extends Rules<S>> {

    private Server<S,R> server;
    private R rules;
    private Map<Integer, Integer> playerToClientId;
    private List<TimeoutTimer> timers;
  
    private int timeout;
  
	/**
	 * 
	 * @param server
	 * @param rules
	 * @param timeout Timeout (in seconds) for user-turns
	 */
    public Game(Server<S, R> server, R rules, int timeout) {
        this.server = server;
        this.rules = rules;
        // Seconds per turn; TimeoutTimer.start ignores zero or less, so the no-timeout constructor
        // arms no timers.
        this.timeout = timeout;
        playerToClientId = new HashMap<Integer, Integer>();
        timers = new LinkedList<TimeoutTimer>();
    }

	/**
	 * Creates a game with no timeouts.
	 * 
	 * @param server
	 * @param rules
	 */
    public Game(Server<S, R> server, R rules) {
        this(server, rules, -1);
    }

    /**
     * Implement this method to handle "actions" from the Client.
     */
    public abstract void process(int playerId, String msg);
    
    /**
     * Implement this method to inform all players that the game is
     * starting. Usually indicates players should wait for a "turn"
     * action from someone.
     */
    public abstract void start();
  
    /**
     * The typical action to take when a player times out.
     */
    public abstract void onTimeout(int playerId);
  
    /**
     * Starts the timer for the given player (if there's a timeout). A player
     * timer only starts once it's their turn. Therefore, you should call this
     * method explicitly to indicate "it's your turn".
     */
    public void startTimer(int playerId) {
        TimeoutTimer t = new TimeoutTimer(this, timeout);
        t.start(playerId);
        // Newest timer goes first; stopTimer() cancels every timer in the list regardless of
        // player.
        timers.add(0, t);
    }
  
    /**
     * Stops all timers that were started since the last stopTimer() call. This
     * method should only be used if you know for certain all timers that are
     * running correspond to a specific player. If you stop all the timers and
     * want to start a timer for another player, just use startTimer().
     */
    public void stopTimer() {
        while (!timers.isEmpty()) {
            TimeoutTimer t = timers.remove(0);
            // Only sets a flag; the timer thread notices it within about half a second.
            t.cancel();
        }
    }
  
	public void addPlayer(int playerId, int clientId) {
		playerToClientId.put(playerId, clientId);
	}
	
	public R getRules() {
		return rules;
	}

	/**
	 * Sends a message to all clients.
	 * 
	 * @param msg
	 */
	public void sendToAll(final String msg) {
		for (Integer clientId : playerToClientId.values()) {
			server.send(clientId, msg);
		}
	}

	/**
	 * Sends a message to a single client.
	 * 
	 * @param playerId
	 * @param msg
	 */
	public void sendToOne(final int playerId, final String msg) {
		// Relies on player ids being 0..n-1 with no gaps, as Server.startGame assigns them, so the
		// map size bounds the valid ids.
		if (playerId >= 0 && playerId < playerToClientId.size()) {
		    server.send(playerToClientId.get(playerId), msg);
        } else {
            System.out.println("Server Error: Cannot send message to Player(" + playerId + "). Player does not exist.");
        }
	}

	/**
	 * Sends a message to all clients except for a single client.
	 * 
	 * @param playerId
	 * @param msg
	 */
	public void sendToOthers(final int playerId, final String msg) {
		// playerId must be registered; unboxing a missing entry throws NullPointerException.
		int notClientId = playerToClientId.get(playerId);
		for (Integer clientId : playerToClientId.values()) {
			// The Integer is unboxed to int here, so this compares values.
			if (clientId != notClientId) {
				server.send(clientId, msg);
			}
		}
	}
	
}
