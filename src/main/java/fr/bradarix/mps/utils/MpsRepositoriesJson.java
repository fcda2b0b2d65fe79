/*
 * Read-only description of a main URL, auxiliary URLs, an access key, an MPS version and a list of
 * repositories, where each repository has a key, version, type and source. Both classes have only
 * no-argument constructors and getters. The constructors assign nothing, so an instance created
 * with them returns null from every getter.
 */
package fr.bradarix.mps.utils;

import java.util.Arrays;

public class MpsRepositoriesJson {

    private String mainUrl;
    private String[] auxUrls;
    private String accessKey;
    private String mpsVersion;
    private Repository[] repositories;

    public MpsRepositoriesJson() {
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String[] getAuxUrls() {
        return auxUrls;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getMpsVersion() {
        return mpsVersion;
    }

    public Repository[] getRepositories() {
        return repositories;
    }

    @Override
    public String toString() {
        return "MpsRepositoriesJson{" +
                "mainUrl='" + mainUrl + '\'' +
                ", urls=" + Arrays.toString(auxUrls) +
                ", accessKey='" + accessKey + '\'' +
                ", mpsVersion='" + mpsVersion + '\'' +
                ", repositories=" + Arrays.toString(repositories) +
                '}';
    }

    /**
     * Static nested, so it can be created without an enclosing MpsRepositoriesJson instance.
     */
    public static class Repository {

        private String key;
        private String version;
        private String type;
        private String source;

        public Repository() {
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public String getVersion() {
            return version;
        }

        public String getSource() {
            return source;
        }

        @Override
        public String toString() {
            return "Repository{" +
                    "key='" + key + '\'' +
                    ", version='" + version + '\'' +
                    ", type='" + type + '\'' +
                    ", source='" + source + '\'' +
                    '}';
        }
    }
}
