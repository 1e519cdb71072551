package de.daltato.cs.cdc.moltas;

/**
 * Starts the services of the start command once for all tests of a run.
 */
public class TestServers {

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            MoltasServer.main(new String[0]);
            started = true;
        }
    }
}
