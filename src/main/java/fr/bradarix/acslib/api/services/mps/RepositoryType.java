/*
 * Lists the repository kinds, each with three fixed properties: whether a startup class is
 * allowed, whether launcher encoding applies, and a format version from 1 to 4.
 */
package fr.bradarix.acslib.api.services.mps;

public enum RepositoryType
{
    /**
     * MOD, SERVER_RESOURCE and the two ADDON types are the only ones that allow a startup class.
     * Every DIR type, and no other type, uses launcher encoding.
     */
    MOD(true, false, (byte)1),
    SERVER_RESOURCE(true, false, (byte)1),
    PACK_URL_V1(false, false, (byte)1),
    PACK_DIR_V1(false, true, (byte)1),
    PACK_URL_V2(false, false, (byte)2),
    PACK_DIR_V2(false, true, (byte)2),
    PACK_URL_V3(false, false, (byte)3),
    PACK_DIR_V3(false, true, (byte)3),
    PACK_URL_V4(false, false, (byte)4),
    PACK_DIR_V4(false, true, (byte)4),
    ADDON_URL_V4(true, false, (byte)4),
    /**
     * Same as {@link #PACK_DIR_V4}, but allows a startup class
     */
    ADDON_DIR_V4(true, true, (byte)4);

    private final boolean allowsStartupClass, launcherEncoding;
    private final byte version;

    RepositoryType(boolean allowsStartupClass, boolean launcherEncoding, byte version) {
        this.allowsStartupClass = allowsStartupClass;
        this.launcherEncoding = launcherEncoding;
        this.version = version;
    }

    public boolean isAllowsStartupClass() {
        return allowsStartupClass;
    }

    public boolean isLauncherEncoding() {
        return launcherEncoding;
    }

    public byte getVersion() {
        return version;
    }
}
