/*
 * Runs a two-player game in which players take turns adding 1, 2 or 3 to a shared total until one
 * of them reaches 21. The program acts either as the server that hosts games or as a console
 * client. In server mode each pair of players gets its own CountGame. In client mode each line
 * typed on standard input is sent to the server, and each server message is printed. CountGame
 * holds the total and whose turn it is: a valid move updates the total, is announced, then passes
 * the turn or ends the game, while a timeout passes the turn and leaves the total unchanged.
 */
package obrator.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import obrator.Listener;
import obrator.Rules;
import obrator.State;
import obrator.client.Client;
import obrator.server.DebugServer;
import obrator.server.Game;
import obrator.server.Server;

/**
 * Count to 21: two players take turns adding 1, 2 or 3 to a total that starts at 0; whoever
 * brings it to 21 wins. Run "server PORT" once and "client HOST PORT" for each player.
 */
public class CountTo21 {

    static class Total implements State {
        int total;
    }

    static class Moves implements Rules<Total> {
        /**
         * The number that the move adds, or 0 when it is not 1, 2 or 3 or would pass 21.
         */
        int added(Total state, String move) {
            String number = move.trim();
            // Only a single digit 1, 2 or 3, after trimming, is accepted; "12", "4" or an empty
            // line gives 0, so 0 also serves as the rejection value.
            int n = number.matches("[123]") ? Integer.parseInt(number) : 0;
            // For example, with the total at 19, "3" would give 22 and yields 0, while "2" reaches
            // 21 and is accepted.
            return state.total + n <= 21 ? n : 0;
        }
    }

    static class CountGame extends Game<Total, Moves> {
        private final Total state = new Total();
        /**
         * Holds the id of the player allowed to move; it becomes -1 after a win so that later
         * moves and timeouts match no one.
         */
        private int turn;

        CountGame(Server<Total, Moves> server) {
            // 30 is the turn timeout handed to Game, which startTimer then uses for each turn.
            super(server, new Moves(), 30);
        }

        public synchronized void start() {
            sendToAll("Count to 21 begins: in turn, add 1, 2 or 3; whoever brings the total to 21 wins.");
            // Player 0 always moves first.
            giveTurn(0);
        }

        /**
         * Records the turn before messaging and starting the timer, so a move or timeout arriving
         * for this player already matches turn.
         */
        private void giveTurn(int playerId) {
            turn = playerId;
            sendToOne(playerId, "Your turn: the total is " + state.total + ".");
            startTimer(playerId);
        }

        public synchronized void process(int playerId, String msg) {
            if (playerId != turn) {
                sendToOne(playerId, "Error: not your turn.");
                return;
            }
            int n = getRules().added(state, msg);
            // A rejected move keeps the turn and the running timer, so the player can retry within
            // the time already left.
            if (n == 0) {
                sendToOne(playerId, "Error: add 1, 2 or 3, up to 21.");
                return;
            }
            // Stopping before the turn changes keeps this player's timer from firing after a valid
            // move.
            stopTimer();
            state.total += n;
            sendToOthers(playerId, "Player " + playerId + " added " + n + ".");
            sendToAll("Total: " + state.total);
            // Moves never lets the total pass 21, so reaching exactly 21 is the only way a game
            // ends; for example, 18 plus 3 wins.
            if (state.total == 21) {
                turn = -1;
                sendToAll("Player " + playerId + " wins!");
            } else {
                // With players 0 and 1, 1 - playerId flips to the other player.
                giveTurn(1 - playerId);
            }
        }

        public synchronized void onTimeout(int playerId) {
            // A timeout for a player whose turn has already passed, or for any player after a win,
            // is ignored.
            if (playerId == turn) {
                sendToAll("Player " + playerId + " ran out of time.");
                giveTurn(1 - playerId);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 2 && args[0].equals("server")) {
            // The second argument, 2, is the number of players per game; createGame builds a fresh
            // CountGame, with its own total at 0, for each pair.
            new DebugServer<Total, Moves>(Integer.parseInt(args[1]), 2) {
                public Game<Total, Moves> createGame(int[] players) {
                    return new CountGame(this);
                }
            };
        } else if (args.length == 3 && args[0].equals("client")) {
            Client<Total, Moves> client = new Client<Total, Moves>(new Moves());
            client.registerListener(new Listener<Total, Moves>() {
                public void process(String msg, Moves rules, Client<Total, Moves> from) {
                    System.out.println(msg);
                }
            });
            client.connect(args[1], Integer.parseInt(args[2]));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // Each input line goes to the server as one move; the loop ends when standard input
            // ends.
            for (String line; (line = in.readLine()) != null; ) {
                client.send(line);
            }
        } else {
            System.err.println("Usage: server PORT | client HOST PORT");
        }
    }
}
