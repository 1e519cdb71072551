package de.daltato.cs.cdc.moltas.services.utilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.daltato.cs.cdc.moltas.services.Service;
import de.daltato.cs.cdc.moltas.services.ServiceType;

import org.junit.Test;

public class ServiceAvailabilityCheckerTest {

    /** A service that does not answer within the timeout does not hold up the check of the next service */
    @Test
    public void hangingServiceDoesNotHoldUpTheNextCheck() {
        Service hangingService = () -> {
            try {
                Thread.sleep(5000);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return ServiceType.TSA.getName();
        };
        assertFalse(ServiceAvailabilityChecker.isServiceAvailable(hangingService, ServiceType.TSA));
        assertTrue(ServiceAvailabilityChecker.isServiceAvailable(() -> ServiceType.TSA.getName(), ServiceType.TSA));
    }
}
