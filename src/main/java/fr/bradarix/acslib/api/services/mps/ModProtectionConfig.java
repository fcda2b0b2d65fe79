package fr.bradarix.acslib.api.services.mps;

import javax.annotation.Nullable;

public interface ModProtectionConfig {
    /**
     * @return - The mod version
     */
    String getModVersion();

    /**
     * @return - The mod key, for interacting with the MPS Interface
     */
    String getMpsAccessKey();

    /**
     *
     * @return - The target MPS interface version
     */
    String getMpsVersion();

    /**
     * @return - The main mps url
     */
    default String getMainUrl() {
        // Delegates to the URL factory, so replacing getUrlFactory also changes this value unless
        // this method is overridden too.
        return getUrlFactory().getMainUrl();
    }

    /**
     * DefaultUrlFactory combines these URLs with this config's MPS version, access key and user id
     * to build request URLs.
     */
    MpsUrlFactory getUrlFactory();

    /**
     * @return - The self signed certs, or empty if ssl is expected to be properly installed
     */
    String[] getSSLCerts();

    /**
     * Used for forge environments
     * @return - The coremod class name for Forge injections, or null if should not be loaded
     */
    @Nullable
    String getStartupClass();

    /**
     *
     * @return - How to create cache folders
     */
    RepositoryType getLocalRepoType();

    /**
     * @return - Your mps user id
     */
    String getUserId();
}
