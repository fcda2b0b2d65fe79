/*
 * Builds a secure loader over one local jar. The jar is opened as a JarFile, to list its entries,
 * and is also added as the only URL the class loader searches. Closing releases the JarFile before
 * the URL class loader.
 */
package fr.bradarix.mps.core;

import fr.bradarix.acslib.api.services.mps.IMpsClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * The secure loader of a local repository: one jar file.
 */
public class LocalMpsClassLoader extends MpsClassLoader implements IMpsClassLoader.Local {
    private final JarFile jarFile;

    public LocalMpsClassLoader(File jar, String domain, RepositoryInformation origin) throws IOException {
        // The domain serves as both name and domain, and there are no custom repositories.
        super(domain, domain, Collections.emptyList(), LocalMpsClassLoader.class.getClassLoader());
        jarFile = new JarFile(jar);
        addURL(jar.toURI().toURL(), origin);
    }

    @Override
    public Enumeration<? extends ZipEntry> getEntries() {
        return jarFile.entries();
    }

    @Override
    public void close() throws IOException {
        jarFile.close();
        super.close();
    }
}
