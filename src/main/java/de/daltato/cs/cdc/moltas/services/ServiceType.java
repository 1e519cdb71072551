/*
 * Pairs each service category with a short path-style name and the Service sub-interface for it.
 * For example, STORAGE pairs "storage" with StorageManager.
 */
package de.daltato.cs.cdc.moltas.services;

import de.daltato.cs.cdc.moltas.services.archiving_system.ArchivingSystem;
import de.daltato.cs.cdc.moltas.services.ca.CA;
import de.daltato.cs.cdc.moltas.services.core.CoreService;
import de.daltato.cs.cdc.moltas.services.information.InformationService;
import de.daltato.cs.cdc.moltas.services.notary.Notary;
import de.daltato.cs.cdc.moltas.services.storage.StorageManager;
import de.daltato.cs.cdc.moltas.services.tsa.TSA;

public enum ServiceType {
    ARCHIVING_SYSTEM("archiving-system", ArchivingSystem.class),
    CA("ca", CA.class),
    CORE("core", CoreService.class),
    INFORMATION("information", InformationService.class),
    NOTARY("notary", Notary.class),
    STORAGE("storage", StorageManager.class),
    TSA("tsa", TSA.class);

    /**
     * Lowercase, hyphenated identifier such as "archiving-system", distinct from the constant's
     * name().
     */
    private String name;
    /**
     * Bounded by Service, so only Service sub-interfaces can be registered here.
     */
    private Class<? extends Service> interfaceClazz;

    ServiceType(String name, Class<? extends Service> interfaceClazz) {
        this.name = name;
        this.interfaceClazz = interfaceClazz;
    }

    public String getName() {
        return this.name;
    }

    public Class<? extends Service> getInterfaceClazz() {
        return this.interfaceClazz;
    }
}
