package fr.bradarix.acslib.api.services.mps;

import fr.bradarix.acslib.api.ACsService;
import fr.bradarix.acslib.api.services.ThreadedLoadingService;

import java.io.File;
import java.io.InputStream;

/**
 * Extends ACsService, so implementations also receive FML state events through onFMLStateEvent.
 */
public interface ModProtectionService extends ACsService {
    /**
     * Create a new mps container, used for a mod
     * @param domain - The custom domain for this container
     * @param config - The repo config
     */
    ModProtectionContainer createNewMpsContainer(String domain, ModProtectionConfig config, boolean mustBeFlaggedAsCoreMod);

    /**
     * Registers a custom container from its discriminator
     * @param domain The discriminator
     */
    void addCustomContainer(String domain, ModProtectionContainer container);

    /**
     * Loads a manual repository (from a jar file, for instance).
     */
    ModProtectionContainer loadCustomRepository(ModProtectionContainer parent, File jar);

    /**
     * Loads a custom repository from an existing data stream
     */
    ModProtectionContainer loadCustomRepository(ModProtectionContainer parent, String domain, String key, InputStream in);

    /**
     * @return The modloading hook to add
     */
    ThreadedLoadingService.ModLoadingSteps getTaskEndHook();

    /**
     * Every implementation reports this fixed name unless it overrides the method.
     */
    @Override
    default String getName()
    {
        return "MPS";
    }
}
