/*
 * Ties one domain to its config, the custom repositories registered on it and its secure loader.
 * setup builds a fresh MpsClassLoader over the current custom repositories and loads them, so
 * addCustomRepo and setDevEnv take effect only if called before it. Local repositories are
 * delegated to the parent service, which makes and registers a new container sharing this config.
 */
package fr.bradarix.mps.core;

import fr.bradarix.acslib.api.services.mps.IMpsClassLoader;
import fr.bradarix.acslib.api.services.mps.ModProtectionConfig;
import fr.bradarix.acslib.api.services.mps.ModProtectionContainer;
import fr.bradarix.acslib.api.services.mps.ModProtectionService;
import fr.bradarix.mps.ModProtectionSystem;
import fr.bradarix.mps.utils.ProtectionException;
import fr.bradarix.mps.utils.SSLHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The container of a protected mod: its config, its custom repositories and its secure loader.
 */
public class MpsContainer implements ModProtectionContainer {
    private final ModProtectionService parent;
    private final String domain;
    private final ModProtectionConfig config;
    private final boolean mustBeFlaggedAsCoreMod;
    /**
     * Given to the loader in setup as this same list, not a copy.
     */
    private final List<CustomRepoParams> customRepos = new ArrayList<>();
    /**
     * Replaced on every setup call.
     */
    private IMpsClassLoader secureLoader;
    /**
     * Only ever set, never cleared.
     */
    private boolean devEnv;

    /**
     * @param secureLoader - The loader of a local repository, or null until {@link #setup(String)}
     */
    public MpsContainer(ModProtectionService parent, String domain, ModProtectionConfig config, boolean mustBeFlaggedAsCoreMod, IMpsClassLoader secureLoader) {
        this.parent = parent;
        this.domain = domain;
        this.config = config;
        this.mustBeFlaggedAsCoreMod = mustBeFlaggedAsCoreMod;
        this.secureLoader = secureLoader;
    }

    @Override
    public void setup(String callerClassForLauncher) {
        ModProtectionSystem.log.info("Setting up " + callerClassForLauncher + " (" + domain + ")");
        // A custom SSL context is made only for url factories that ask for those certs, and only
        // if SSLHelper requires it or the config lists certs.
        if (config.getUrlFactory().usesLetsEncryptCerts() && (SSLHelper.shouldInstallCert() || config.getSSLCerts().length > 0))
            SSLHelper.createCustomSSLContext(config.getSSLCerts());
        // In a development environment the coremod is not flagged
        if (mustBeFlaggedAsCoreMod && !devEnv && (config.getStartupClass() == null || !config.getLocalRepoType().isAllowsStartupClass()))
            throw new ProtectionException(callerClassForLauncher + " must be loaded as a coremod, with a startup class", null, false);
        // The parent is this class's own loader, so classes already on it are found before the
        // repository jars.
        secureLoader = new MpsClassLoader(callerClassForLauncher, domain, customRepos, MpsContainer.class.getClassLoader());
        try {
            // Checked failures, unreachable hosts included, become a ProtectionException carrying
            // the original as cause. The UserErrorMessageException raised by a server refusal is
            // not caught here and passes through unchanged.
            secureLoader.loadRepositories(config);
        } catch (IOException | ReflectiveOperationException e) {
            throw new ProtectionException("Cannot load " + callerClassForLauncher, e, false);
        }
    }

    @Override
    public void addCustomRepo(CustomRepoParams params) {
        customRepos.add(params);
    }

    @Override
    public void setDevEnv() {
        devEnv = true;
    }

    @Override
    public ModProtectionService getParent() {
        return parent;
    }

    @Override
    public IMpsClassLoader getSecureLoader() {
        return secureLoader;
    }

    @Override
    public ModProtectionContainer loadCustomRepository(File jar) {
        // Delegating lets the service register the new container in its own map.
        return parent.loadCustomRepository(this, jar);
    }

    @Override
    public ModProtectionContainer loadCustomRepository(String url, String key, InputStream in) {
        return parent.loadCustomRepository(this, url, key, in);
    }

    @Override
    public ModProtectionConfig getConfig() {
        return config;
    }
}
