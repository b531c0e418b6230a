package obrator.client;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import obrator.Listener;
import obrator.Rules;
import obrator.State;

/**
 * The base class for encapsulating the client state with any number of
 * listeners.
 *
 * Subclasses should implement the specialized process(...) method. Upon
 * processing the server message, call the super.process() method to push the
 * message to all registered listeners.
 *
 */
public class Client<S extends State, R extends Rules<S>> extends mayflower.net.Client {
  
    /**
     * Kept as a list, so a listener registered twice sees every message twice.
     */
    private List<Listener<S,R>> listeners;
  
    private R rules;
  
    public Client(R clientRules) {
        this.rules = clientRules;
        listeners = new LinkedList<Listener<S,R>>();
    }

    public void registerListener(Listener<S,R> listener) {
        listeners.add(listener);
    }
  
    public Set<Listener<S,R>> getListeners() {
        // Returns a copy as a set: duplicates collapse, order is lost, and changes to it do not
        // affect registration.
        return new HashSet<Listener<S,R>>(listeners);
    }

    /**
     * Allows 'listeners' to process this server message.
     */
    public void process(final String msg) {
        for (Listener<S,R> listener : listeners) {
            listener.process(msg, rules, this);
        }
    }

    public void onConnect() { }
    public void onDisconnect(final String reason) { }
}
