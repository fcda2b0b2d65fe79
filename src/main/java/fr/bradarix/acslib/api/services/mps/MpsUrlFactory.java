/*
 * Builds the server URLs that a protected mod uses. It chooses between a main host and auxiliary
 * hosts, and between a web interface layout with query parameters and a plain path layout.
 * DefaultUrlFactory keeps the hosts and a certificate flag, appends the version, key, user id, mod
 * version and resource name to the chosen host, and passes the result to SSLHelper with that flag.
 * getOriginalUrl builds the same strings as plain text, but always against the main host.
 */
package fr.bradarix.acslib.api.services.mps;

import fr.bradarix.mps.utils.SSLHelper;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;

public interface MpsUrlFactory
{
    /**
     * @return The main server url
     */
    String getMainUrl();

    /**
     * @return The aux server urls
     */
    String[] getAuxUrls();

    /**
     *
     * @return the url to open after login action
     */
    URL getHomeUrl(ModProtectionConfig config, int currentHostIndex, boolean currentlyUsesWebInterface) throws MalformedURLException;

    /**
     * @return the url to use for downloading a specific resource
     */
    URL getResourceUrl(ModProtectionConfig config, int currentHostIndex, String encodedModVersionDash, String justName, @Nullable ModProtectionContainer.CustomRepoParams customRepoParams, boolean currentlyUsesWebInterface) throws MalformedURLException;

    /**
     * Returns the original (not rotated) url of a resource.<br>
     * Same params as {@link #getResourceUrl(ModProtectionConfig, int, String, String, ModProtectionContainer.CustomRepoParams, boolean)}
     */
    String getOriginalUrl(ModProtectionConfig config, int currentHostIndex, String encodedModVersionDash, String justName, @Nullable ModProtectionContainer.CustomRepoParams customRepoParams, boolean currentlyUsesWebInterface);

    boolean usesLetsEncryptCerts();

    class DefaultUrlFactory implements MpsUrlFactory
    {
        private final String mainUrl;
        private final String[] auxUrls;
        /**
         * This flag is passed to every SSLHelper.createContextualizedURL call and is reported by
         * usesLetsEncryptCerts.
         */
        private final boolean useLetsEncrypt;

        public DefaultUrlFactory(String mainUrl, String[] auxUrls, boolean useLetsEncrypt)
        {
            this.mainUrl = mainUrl;
            // The array reference is stored as given, and getAuxUrls returns that same array.
            this.auxUrls = auxUrls;
            this.useLetsEncrypt = useLetsEncrypt;
        }

        @Override
        public String getMainUrl() {
            return mainUrl;
        }

        @Override
        public String[] getAuxUrls() {
            return auxUrls;
        }

        @Override
        public URL getHomeUrl(ModProtectionConfig config, int currentHostIndex, boolean currentlyUsesWebInterface) throws MalformedURLException
        {
            // An index of -1 or below selects the main URL, while 0 and above index the auxiliary
            // array; an index past its end throws ArrayIndexOutOfBoundsException. No separator is
            // inserted, so host H/ with version V and key K gives H/V/home.php?access_key=K.
            String mpsURL = currentHostIndex>-1?getAuxUrls()[currentHostIndex]:getMainUrl();
            if (currentlyUsesWebInterface) {
                return SSLHelper.createContextualizedURL(mpsURL + config.getMpsVersion() + "/home.php?access_key=" + config.getMpsAccessKey(), useLetsEncrypt);
            } else {
                // In the plain layout everything goes in the path: host H/ gives H/home/V/K/U,
                // where U is the user id.
                return SSLHelper.createContextualizedURL(mpsURL+"home/"+ config.getMpsVersion() + "/" + config.getMpsAccessKey() + "/" + config.getUserId(), useLetsEncrypt);
            }
        }

        @Override
        public URL getResourceUrl(ModProtectionConfig config, int currentHostIndex, String encodedModVersionDash, String justName, @Nullable ModProtectionContainer.CustomRepoParams customRepoParams, boolean currentlyUsesWebInterface) throws MalformedURLException
        {
            // A custom repository ignores config, mod version and the web flag; its domain is
            // simply prefixed to the resource name.
            if(customRepoParams != null) {
                if(currentHostIndex == -1)
                    return SSLHelper.createContextualizedURL(customRepoParams.getDomain() + justName, useLetsEncrypt);
                // String.replace swaps every occurrence of the main URL inside the domain for the
                // chosen auxiliary URL. A domain that does not contain the main URL is left
                // unchanged, so the request still goes to the original host.
                return SSLHelper.createContextualizedURL(customRepoParams.getDomain().replace(getMainUrl(), getAuxUrls()[currentHostIndex]) + justName, useLetsEncrypt);
            }
            String mpsURL = currentHostIndex>-1?getAuxUrls()[currentHostIndex]:getMainUrl();
            // With host H/, version V, mod version M and name N, the web layout gives
            // H/V/router.php?mod_version=M&target=N.
            if(currentlyUsesWebInterface)
                return SSLHelper.createContextualizedURL(mpsURL + config.getMpsVersion() + "/router.php?mod_version=" + encodedModVersionDash + "&target=" + justName, useLetsEncrypt);
            // The plain layout gives H/get/pack/N/M, with the name placed before the mod version.
            return SSLHelper.createContextualizedURL(mpsURL + "get/pack/" + justName + "/" + encodedModVersionDash, useLetsEncrypt);
        }

        @Override
        public String getOriginalUrl(ModProtectionConfig config, int currentHostIndex, String encodedModVersionDash, String justName, @Nullable ModProtectionContainer.CustomRepoParams customRepoParams, boolean currentlyUsesWebInterface) {
            // Unlike getResourceUrl, no host index is applied here. The custom domain or the main
            // URL is always the prefix, so the result is the unrotated address for any index.
            if(customRepoParams != null)
                return customRepoParams.getDomain() + justName;
            if(currentlyUsesWebInterface)
                return getMainUrl() + config.getMpsVersion() + "/router.php?mod_version="+encodedModVersionDash+"&target="+justName;
            return getMainUrl() + "get/pack/" + justName + "/" + encodedModVersionDash;
        }

        @Override
        public boolean usesLetsEncryptCerts() {
            return useLetsEncrypt;
        }
    }
}
