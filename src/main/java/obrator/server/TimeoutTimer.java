package obrator.server;

public class TimeoutTimer extends Thread {

    private Game game;
    private int duration;
    private volatile boolean canceled;
    private boolean running;
    private int callbackValue;

    public TimeoutTimer(Game game, int duration) {
        this.game = game;
        this.duration = duration;
    }

    /**
     * Starts the timer thread for the player only when not already running and the duration is
     * positive.
     */
    public void start(int callbackValue, int duration) {
        if (!running && duration > 0) {
            running = true;
            this.duration = duration;
            this.callbackValue = callbackValue;
            super.start();
        }
    }

    public void start(int callbackValue) {
        start(callbackValue, duration);
    }

    public void run() {
        // Duration is in seconds; 30 gives an end 30000 ms from now.
        long endAt = System.currentTimeMillis() + (duration * 1000);
        running = true;
        while (!canceled && running && System.currentTimeMillis() < endAt) {
            try {
                // Polling means cancel() takes effect within about 500 ms; interrupts are
                // swallowed and the loop continues.
                Thread.sleep(500); // Just check every half of a second
            } catch (Exception e) {}
        }
        if (!canceled && game != null) {
            game.onTimeout(callbackValue);
        }
        running = false;
    }
    
    public void cancel() {
        canceled = true;
    }
}
