package obrator.server;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import obrator.Rules;
import obrator.State;

public abstract class Server<S extends State, R extends Rules<S>> extends mayflower.net.Server {
	
	private List<Game<S,R>> games;

	private Map<Integer, Game<S,R>> gameMap;
	private Map<Integer, Integer> clientToPlayerIds;
	private Queue<Integer> waitingPlayers;

	private int numPlayersPerGame;
	
	/**
	 * Create a new game.
	 * 
	 * @param players client ids of the players, indexed by player id
	 * @return the new game
	 */
	public abstract Game<S,R> createGame(int players[]);

	/**
	 * Creates the server and starts it.
	 * 
	 * @param port
	 * @param numPlayersPerGame 
	 */
	public Server(int port, int numPlayersPerGame) {
		super(port, true);
		this.games = new LinkedList<Game<S,R>>();
		this.gameMap = new HashMap<Integer, Game<S,R>>();
		this.clientToPlayerIds = new HashMap<Integer, Integer>();
		this.waitingPlayers = new LinkedList<Integer>();
		this.numPlayersPerGame = numPlayersPerGame;
		
		// Started only after the collections exist, since onJoin and process use them once clients
		// connect.
		super.start();
	}

	@Override
	public void onExit(int clientId) {
	}

	@Override
	public synchronized void onJoin(int clientId) {
		waitingPlayers.add(clientId);
    	startGame();
	}

	@Override
	public synchronized void process(int clientId, String msg) {
		// Messages from clients still waiting for a game are dropped.
		Game<S,R> game = gameMap.get(clientId);
		int playerId = getPlayerId(clientId);
		if (game == null) {
			return;
		}
		if (-1 == playerId) {
			return;
		}
		game.process(playerId, msg);
	}
	
	/**
	 * Creates a new game if there's enough players.
	 */
	public synchronized void startGame() {
		int key = getKey();
		// Callers take the server's monitor in turn, so each one's key is at the head of the queue.
		if (!getLock(key)) {
			return;
		}
		
		if (waitingPlayers.size() >= numPlayersPerGame) {
			System.out.println("Starting New Game...");
        	int[] players = new int[numPlayersPerGame];
    		for (int i = 0; i < players.length; i++) {
    			// The player id is the index here, so ids run 0 to numPlayersPerGame-1 in join
    			// order.
    			players[i] = waitingPlayers.remove();
    			System.out.println(" Adding Client " + i);
    		}
        	Game<S,R> game = createGame(players);

    		games.add(game);
    		
        	// Create PlayerID to ClientID mappings
    		for (int i = 0; i < numPlayersPerGame; i++) {
    			// Mappings are filled before start() so that messages sent from start() reach
    			// every player.
    			game.addPlayer(i, players[i]);
    			gameMap.put(players[i], game);
    			clientToPlayerIds.put(players[i], i);
    		}
    		
    		game.start();
    		releaseLock(key);
    		// Repeats while enough players wait; e.g. 5 waiting with 2 per game forms two games
    		// and leaves one queued.
    		startGame();
    	} else {
    		releaseLock(key);
    	}
	}
	
	public int getPlayerId(int clientId) {
	    Integer id = clientToPlayerIds.get(clientId);
	    if (id == null) {
	        return -1;
	    }

	    return id;
	}
	
    private int getKey() {
    	return (int)(Math.random() * 99999999);
    }
    
    private boolean getLock(int key) {
    	lock.add(key);
    	return hasLock(key);
    }
    
    private boolean hasLock(int key) {
    	return new Integer(key).equals(lock.peek());
    }
    
    private void releaseLock(int key) {
    	if (hasLock(key)) {
    		// Clears every queued key, not only this caller's.
    		lock.clear();
    	}
    }

	/**
	 * Keys of callers contending for the startGame() lock; the head holds it.
	 */
	private Queue<Integer> lock = new LinkedList<Integer>();
}
