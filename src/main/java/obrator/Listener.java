package obrator;

import obrator.client.Client;

/**
 * Receives every message that the server sends to a Client it is registered with.
 */
public interface Listener<S extends State, R extends Rules<S>> {

    void process(String msg, R rules, Client<S,R> client);
}
