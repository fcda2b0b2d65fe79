/*
 * Holds fixed values for one mod repository's config. Every getter returns what the constructor
 * stored, except that the repository type is always MOD and the user id is always null. A null
 * user id is what makes MpsClassLoader choose the web form of the server urls.
 */
package fr.bradarix.mps.core;

import fr.bradarix.acslib.api.services.mps.ModProtectionConfig;
import fr.bradarix.acslib.api.services.mps.MpsUrlFactory;
import fr.bradarix.acslib.api.services.mps.RepositoryType;
import fr.bradarix.mps.ModProtectionSystem;

import javax.annotation.Nullable;

/**
 * A config for a mod repository, without user id.
 */
public class BasicMpsConfig implements ModProtectionConfig {
    private final String modVersion, mpsAccessKey, mpsVersion;
    private final MpsUrlFactory urlFactory;
    private final String[] sslCerts;
    private final String startupClass;

    /**
     * @param mpsVersion - The target MPS interface version, or null for {@link ModProtectionSystem#VERSION}
     */
    public BasicMpsConfig(String modVersion, String mpsAccessKey, @Nullable String mpsVersion, MpsUrlFactory urlFactory, String[] sslCerts, @Nullable String startupClass) {
        this.modVersion = modVersion;
        this.mpsAccessKey = mpsAccessKey;
        // A null target version falls back to the interface version this client speaks, "4".
        this.mpsVersion = mpsVersion != null ? mpsVersion : ModProtectionSystem.VERSION;
        this.urlFactory = urlFactory;
        // The array is stored as given, not copied, so later changes by the caller show through
        // getSSLCerts.
        this.sslCerts = sslCerts;
        this.startupClass = startupClass;
    }

    @Override
    public String getModVersion() {
        return modVersion;
    }

    @Override
    public String getMpsAccessKey() {
        return mpsAccessKey;
    }

    @Override
    public String getMpsVersion() {
        return mpsVersion;
    }

    @Override
    public MpsUrlFactory getUrlFactory() {
        return urlFactory;
    }

    @Override
    public String[] getSSLCerts() {
        return sslCerts;
    }

    @Nullable
    @Override
    public String getStartupClass() {
        return startupClass;
    }

    @Override
    public RepositoryType getLocalRepoType() {
        // This type's isAllowsStartupClass decides whether MpsClassLoader may run the startup
        // class.
        return RepositoryType.MOD;
    }

    @Override
    public String getUserId() {
        // Always null, which MpsClassLoader reads as the web url form.
        return null;
    }
}
