package fr.bradarix.acslib.api.services.mps;

import fr.bradarix.mps.core.RepositoryInformation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

/**
 * Mps-specific loader used to load mod classes and resources
 */
public interface IMpsClassLoader {
    /**
     *
     * @param origin - The container who needs this URL
     */
    void addURL(URL url, RepositoryInformation origin);

    /**
     *
     * @param config - The loader configuration
     */
    void loadRepositories(ModProtectionConfig config) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    /**
     * Returns a stream the caller is responsible for closing.
     */
    InputStream getResourceAsStream(String name);

    byte[] reconcile(byte[] baseData, byte[] updatedData, int updatedDataPatchSize, int version);

    /**
     * Local loader
     */
    interface Local extends IMpsClassLoader {
        /**
         * Only the local variant exposes zip entries, so callers must hold a Local to list
         * contents.
         */
        Enumeration<? extends ZipEntry> getEntries();
    }
}
