package de.daltato.cs.cdc.moltas;

import de.daltato.cs.cdc.moltas.stubs.StandInServer;

/**
 * Starts the services of the start commands (MoLTAS and the stand-ins) once for all tests of a run.
 */
public class TestServers {

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            MoltasServer.main(new String[0]);
            StandInServer.main(new String[0]);
            started = true;
        }
    }
}
