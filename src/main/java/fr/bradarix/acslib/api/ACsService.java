package fr.bradarix.acslib.api;

import net.minecraftforge.fml.common.event.FMLStateEvent;

/**
 * A service instance.
 */
public interface ACsService
{
    /**
     * Gets the name used as a constant for this service.
     * @return - The service name.
     */
    String getName();

    /**
     * Gets the API version used at the time the service was designed.<br>
     * This information is useful when interfacing with an external service provider.
     * @return - The API version.
     */
    String getVersion();

    /**
     * Called on FML state events.<br>
     * Reimplement this method if you need the service to react to mod state.
     */
    default void onFMLStateEvent(FMLStateEvent event) {}
}
