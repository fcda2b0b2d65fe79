/*
 * Loads a protected mod's classes and resources from jar urls that a remote server lists.
 * loadRepositories asks the home url, trying each aux host in turn when a host cannot be reached.
 * It then adds the loader jar, every listed resource jar and every custom repository, all on the
 * host that answered, as jar urls opened through the shared MpsJarUrlStreamFactory. Last, it
 * instantiates the configured startup class if the repository type allows one. Each added url is
 * logged together with its RepositoryInformation.
 */
package fr.bradarix.mps.core;

import com.google.gson.Gson;
import fr.bradarix.acslib.api.services.mps.IMpsClassLoader;
import fr.bradarix.acslib.api.services.mps.ModProtectionConfig;
import fr.bradarix.acslib.api.services.mps.ModProtectionContainer.CustomRepoParams;
import fr.bradarix.acslib.api.services.mps.MpsUrlFactory;
import fr.bradarix.mps.ModProtectionSystem;
import fr.bradarix.mps.utils.MpsHomeResponseJson;
import fr.bradarix.mps.utils.MpsJarUrlStreamFactory;
import fr.bradarix.mps.utils.MpsUtils;
import fr.bradarix.mps.utils.UserErrorMessageException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The secure loader of a container: loads the mod classes and resources from the repositories that the mps hands out.
 */
public class MpsClassLoader extends URLClassLoader implements IMpsClassLoader {
    /**
     * One handler instance serves every loader, so all jar urls open through the same code.
     */
    private static final MpsJarUrlStreamFactory jarUrlStreamFactory = new MpsJarUrlStreamFactory();

    private final String name, domain;
    private final List<CustomRepoParams> customRepos;

    /**
     * @param name - The name of the container, for the log and the error screen
     */
    public MpsClassLoader(String name, String domain, List<CustomRepoParams> customRepos, ClassLoader parent) {
        // Starts with no urls; urls arrive only through addURL, from loadRepositories or a
        // subclass.
        super(new URL[0], parent);
        this.name = name;
        this.domain = domain;
        this.customRepos = customRepos;
    }

    @Override
    public void addURL(URL url, RepositoryInformation origin) {
        ModProtectionSystem.log.info("[" + name + "] Adding " + url + " from " + origin);
        addURL(url);
    }

    @Override
    public void loadRepositories(ModProtectionConfig config) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        MpsUrlFactory urlFactory = config.getUrlFactory();
        String[] auxUrls = urlFactory.getAuxUrls();
        // The other form's path needs a user id
        boolean web = config.getUserId() == null;
        // -1 selects the main host, and 0 and up index into auxUrls. With one aux url, a failure
        // on the main host moves hostIndex to 0; a second failure gives 1 >= 1, so the exception
        // is rethrown.
        int hostIndex = -1;
        MpsHomeResponseJson home;
        while (true) {
            URL homeUrl = urlFactory.getHomeUrl(config, hostIndex, web);
            ModProtectionSystem.log.info("[" + name + "] Asking " + homeUrl);
            try (Reader reader = new InputStreamReader(homeUrl.openStream(), StandardCharsets.UTF_8)) {
                // The loop is left only once a reply has been parsed. Only the three
                // unreachable-host exceptions lead to a retry; any other I/O error propagates at
                // once.
                home = new Gson().fromJson(reader, MpsHomeResponseJson.class);
                break;
            } catch (UnknownHostException | ConnectException | SocketTimeoutException e) {
                if (auxUrls == null || ++hostIndex >= auxUrls.length)
                    throw e;
                ModProtectionSystem.log.warn("[" + name + "] " + homeUrl.getHost() + " cannot be reached, trying the next host: " + e);
            }
        }
        // The code checked is the one in the JSON body, not the HTTP status. The message is split
        // on newlines into the error screen lines, after the heading line "<name> cannot be
        // loaded".
        if (home.getCode() != 200)
            throw new UserErrorMessageException(home.getMessage(), null, (name + " cannot be loaded\n" + home.getMessage()).split("\n"));

        // For example, "4.0.1" becomes "4-0-1".
        String encodedModVersionDash = MpsUtils.encodeModVersionDash(config.getModVersion());
        List<String> names = new ArrayList<>();
        // The loader jar, if the reply names one, is added before the resources, so it comes first
        // in search order among these urls.
        if (home.getLoader() != null)
            names.add(home.getLoader());
        Collections.addAll(names, home.getResources());
        RepositoryInformation origin = new RepositoryInformation(domain, config.getMpsAccessKey(), config.getModVersion(), config.getLocalRepoType());
        // All home jars share one origin record, built from the config's key and version.
        for (String resource : names)
            addURL(toJarUrl(urlFactory.getResourceUrl(config, hostIndex, encodedModVersionDash, resource, null, web)), origin);
        // Custom repos are added after the home jars, each with its own key and repository type,
        // and are resolved against the same host index.
        for (CustomRepoParams repo : customRepos)
            addURL(toJarUrl(urlFactory.getResourceUrl(config, hostIndex, encodedModVersionDash, repo.getUrl(), repo, web)),
                    new RepositoryInformation(domain, repo.getKey(), config.getModVersion(), repo.getRepositoryType()));

        String startupClass = config.getStartupClass();
        // The class is loaded through this loader, so it sees the jars added above; it needs a
        // no-argument constructor accessible from here.
        if (startupClass != null && config.getLocalRepoType().isAllowsStartupClass())
            loadClass(startupClass).getDeclaredConstructor().newInstance();
    }

    /**
     * @return The url of the jar at this url, opened over the mps SSL context
     */
    private static URL toJarUrl(URL jarFileUrl) throws MalformedURLException {
        // The "jar:" prefix with "!/" names the root of the remote jar. Passing the factory as the
        // handler routes the opening through it instead of the default jar handler.
        return new URL(null, "jar:" + jarFileUrl + "!/", jarUrlStreamFactory);
    }

    /**
     * @return A copy of baseData with the first updatedDataPatchSize bytes of updatedData over its start
     */
    @Override
    public byte[] reconcile(byte[] baseData, byte[] updatedData, int updatedDataPatchSize, int version) {
        // The copy is as long as the longer of base and patch. With base {1,2} and patch size 4,
        // copyOf pads it to {1,2,0,0}, and the patch then fills all four bytes. updatedData must
        // hold at least updatedDataPatchSize bytes, or arraycopy throws.
        byte[] reconciled = Arrays.copyOf(baseData, Math.max(baseData.length, updatedDataPatchSize));
        System.arraycopy(updatedData, 0, reconciled, 0, updatedDataPatchSize);
        return reconciled;
    }
}
