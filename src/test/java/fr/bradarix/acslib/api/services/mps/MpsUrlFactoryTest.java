/*
 * Checks the urls that DefaultUrlFactory builds for the main host (index -1) and the aux host
 * (index 0), in web and other form. The config targets interface version 4 with mod version 1.2. A
 * custom repository keeps its own path, and its main host part is swapped for the aux host when an
 * aux index is used.
 */
package fr.bradarix.acslib.api.services.mps;

import static org.junit.Assert.assertEquals;

import fr.bradarix.mps.core.BasicMpsConfig;
import org.junit.Test;

public class MpsUrlFactoryTest {
    private final MpsUrlFactory urls = new MpsUrlFactory.DefaultUrlFactory("https://main.example/", new String[]{"https://aux.example/"}, false);
    /**
     * Version "1.2" reaches the factory already encoded as "1-2", which is what MpsUtils would
     * give.
     */
    private final ModProtectionConfig config = new BasicMpsConfig("1.2", "KEY", "4", urls, new String[0], null);

    @Test
    public void buildsTheUrlsOfTheMainAndAuxHosts() throws Exception {
        assertEquals("https://main.example/4/home.php?access_key=KEY", urls.getHomeUrl(config, -1, true).toString());
        assertEquals("https://aux.example/4/router.php?mod_version=1-2&target=pack.jar", urls.getResourceUrl(config, 0, "1-2", "pack.jar", null, true).toString());
        assertEquals("https://aux.example/get/pack/pack.jar/1-2", urls.getResourceUrl(config, 0, "1-2", "pack.jar", null, false).toString());
        // The original url is the main host's, whatever host is used
        assertEquals("https://main.example/get/pack/pack.jar/1-2", urls.getOriginalUrl(config, 0, "1-2", "pack.jar", null, false));
    }

    @Test
    public void aCustomRepositoryTakesItsDomainOnTheMainHostOnly() throws Exception {
        ModProtectionContainer.CustomRepoParams repo = new ModProtectionContainer.CustomRepoParams("https://main.example/addons/", "addon.jar", "K", RepositoryType.ADDON_URL_V4, "addons");
        assertEquals("https://main.example/addons/addon.jar", urls.getResourceUrl(config, -1, "1-2", "addon.jar", repo, true).toString());
        assertEquals("https://aux.example/addons/addon.jar", urls.getResourceUrl(config, 0, "1-2", "addon.jar", repo, true).toString());
    }
}
