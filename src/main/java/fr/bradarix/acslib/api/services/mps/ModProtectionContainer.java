/*
 * Describes a per-mod container that exposes its configuration, its parent service and a loader
 * for protected classes and resources. It accepts extra repositories as parameter bundles, and it
 * can load more from a jar file or from a URL, key and input stream, each call returning a
 * container.
 */
package fr.bradarix.acslib.api.services.mps;

import java.io.File;
import java.io.InputStream;

public interface ModProtectionContainer
{
    /**
     * Sets up this container to load the main mod repo.<br>
     * Call me after {@link ModProtectionService#createNewMpsContainer(String, ModProtectionConfig, boolean)}
     */
    void setup(String callerClassForLauncher);

    /**
     * Adds a custom repository
     */
    void addCustomRepo(CustomRepoParams params);

    void setDevEnv();

    ModProtectionService getParent();

    IMpsClassLoader getSecureLoader();

    ModProtectionContainer loadCustomRepository(File jar);

    ModProtectionContainer loadCustomRepository(String url, String key, InputStream in);

    ModProtectionConfig getConfig();

    /**
     * Immutable bundle of the values for one custom repository. The constructor takes them in the
     * order domain, url, key, repository type, dirName, which differs from the field order, and it
     * checks none of them for null.
     */
    class CustomRepoParams
    {
        private final String domain, url, key, dirName;
        private final RepositoryType repositoryType;

        public CustomRepoParams(String domain, String url, String key, RepositoryType repositoryType, String dirName)
        {
            this.domain = domain;
            this.url = url;
            this.key = key;
            this.repositoryType = repositoryType;
            this.dirName = dirName;
        }

        public String getDomain() {
            return domain;
        }

        public String getUrl() {
            return url;
        }

        public String getKey() {
            return key;
        }

        public String getDirName() {
            return dirName;
        }

        public RepositoryType getRepositoryType() {
            return repositoryType;
        }
    }
}
