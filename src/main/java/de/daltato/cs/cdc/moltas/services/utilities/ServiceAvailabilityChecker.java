package de.daltato.cs.cdc.moltas.services.utilities;

import de.daltato.cs.cdc.moltas.services.Service;
import de.daltato.cs.cdc.moltas.services.ServiceType;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class definition to check if a given service does not just exist but does also run.
 * 
 */
public class ServiceAvailabilityChecker {
	/** Executor service to manage asynchronous requests */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

	/** Timeout value in seconds to define the tolerable amount of time */
	private static final int TIMEOUT = 2;

	/** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceAvailabilityChecker.class);

	/**
	 * Checks if the given service does exist and runs, i.e. it reports the expected service type within
	 * the timeout.
	 * 
	 * @param service
	 *            The service to check
	 * @param serviceType
	 *            The service type of the service to check
	 * @return True, if the given service does exist and runs, otherwise false
	 */
	public static boolean isServiceAvailable(Service service, ServiceType serviceType) {
		// On a client proxy, getServiceType is a remote call, so it runs on the pool where the
		// wait can be bounded.
		Callable<String> serviceTypeRequest = new Callable<String>() {
			@Override
			public String call() {
				return service.getServiceType();
			}
		};

		try {
			Future<String> future = ServiceAvailabilityChecker.EXECUTOR_SERVICE.submit(serviceTypeRequest);
			// This waits at most 2 seconds. On timeout the task is not cancelled and keeps its
			// pooled thread until the call ends.
			String receivedServiceType = future.get(TIMEOUT, TimeUnit.SECONDS);

			if (receivedServiceType.equals(serviceType.getName())) {
				return true;
			}
			else {
				// A service that answers with another type counts as unavailable.
				LOGGER.warn("Service is not of the expected type.");
			}
		}
		catch (Exception e) {
			// Timeouts, remote errors, interruption and a null type all end here and count as
			// unavailable.
			LOGGER.warn("Service did not respond within the tolerable amount of time.");
		}

		return false;
	}
}
