/*
 * Keeps a map from domain to container and builds two kinds of container. Remote ones get their
 * loader later, from setup; local ones get a loader built at once from a jar file. A repository
 * given as an InputStream is first written to a temporary jar and then follows the same file path.
 * Every new container is registered under its domain, and a later container with the same domain
 * replaces the earlier one in the map.
 */
package fr.bradarix.mps;

import fr.bradarix.acslib.api.services.ThreadedLoadingService;
import fr.bradarix.acslib.api.services.mps.ModProtectionConfig;
import fr.bradarix.acslib.api.services.mps.ModProtectionContainer;
import fr.bradarix.acslib.api.services.mps.ModProtectionService;
import fr.bradarix.mps.core.LocalMpsClassLoader;
import fr.bradarix.mps.core.MpsContainer;
import fr.bradarix.mps.core.RepositoryInformation;
import fr.bradarix.mps.utils.ProtectionException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

/**
 * The mod protection service: makes and keeps the containers of the protected mods.
 */
public class ModProtectionSystem implements ModProtectionService {
    public static final Logger log = LogManager.getLogger("MPS");
    /**
     * The MPS interface version this client speaks
     */
    public static final String VERSION = "4";

    /**
     * Keyed by domain; put replaces any container already stored under that domain.
     */
    private final Map<String, ModProtectionContainer> containers = new HashMap<>();

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public ModProtectionContainer createNewMpsContainer(String domain, ModProtectionConfig config, boolean mustBeFlaggedAsCoreMod) {
        // The null loader marks a container that fetches its repositories over the network when
        // setup is called.
        ModProtectionContainer container = new MpsContainer(this, domain, config, mustBeFlaggedAsCoreMod, null);
        addCustomContainer(domain, container);
        return container;
    }

    @Override
    public void addCustomContainer(String domain, ModProtectionContainer container) {
        containers.put(domain, container);
    }

    @Override
    public ModProtectionContainer loadCustomRepository(ModProtectionContainer parent, File jar) {
        // The jar's file name serves as the domain, and the parent's access key serves as the key.
        return loadCustomRepository(parent, jar.getName(), parent.getConfig().getMpsAccessKey(), jar);
    }

    @Override
    public ModProtectionContainer loadCustomRepository(ModProtectionContainer parent, String domain, String key, InputStream in) {
        try {
            // The stream is copied to a temporary file because the loader opens the repository as
            // a JarFile; deleteOnExit removes the file when the JVM exits.
            File jar = File.createTempFile("mps-repository", ".jar");
            jar.deleteOnExit();
            Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return loadCustomRepository(parent, domain, key, jar);
        } catch (IOException e) {
            // I/O errors become an unchecked ProtectionException with no stack trace of its own,
            // while the cause keeps its trace.
            throw new ProtectionException("Cannot load repository " + domain, e, false);
        }
    }

    private ModProtectionContainer loadCustomRepository(ModProtectionContainer parent, String domain, String key, File jar) {
        ModProtectionConfig config = parent.getConfig();
        try {
            // The new container inherits the parent's config. Its repository information records
            // the parent's mod version and local repo type together with the given key.
            LocalMpsClassLoader loader = new LocalMpsClassLoader(jar, domain, new RepositoryInformation(domain, key, config.getModVersion(), config.getLocalRepoType()));
            // The loader is handed over already built, so getSecureLoader returns it without any
            // call to setup.
            ModProtectionContainer container = new MpsContainer(this, domain, config, false, loader);
            addCustomContainer(domain, container);
            return container;
        } catch (IOException e) {
            throw new ProtectionException("Cannot load repository " + domain, e, false);
        }
    }

    @Override
    public ThreadedLoadingService.ModLoadingSteps getTaskEndHook() {
        // Tasks of this service are tied to the PRE_INIT step.
        return ThreadedLoadingService.ModLoadingSteps.PRE_INIT;
    }
}
