/*
 * An immutable record of where a repository url comes from: the container's domain, the access
 * key, the mod version and the repository type. In the code here it is used only in log lines,
 * through toString, which prints the key as it is.
 */
package fr.bradarix.mps.core;

import fr.bradarix.acslib.api.services.mps.RepositoryType;

/**
 * The origin of a repository url: the container and the repository it comes from.
 */
public class RepositoryInformation {
    private final String domain, key, version;
    private final RepositoryType type;

    public RepositoryInformation(String domain, String key, String version, RepositoryType type) {
        this.domain = domain;
        this.key = key;
        this.version = version;
        this.type = type;
    }

    @Override
    public String toString() {
        return "RepositoryInformation{" +
                "domain='" + domain + '\'' +
                ", key='" + key + '\'' +
                ", version='" + version + '\'' +
                ", type=" + type +
                '}';
    }
}
