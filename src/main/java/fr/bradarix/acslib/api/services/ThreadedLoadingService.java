/*
 * Declares, in loading order, the mod loading steps that a service's loading tasks can be tied to;
 * the interface itself adds no method.
 */
package fr.bradarix.acslib.api.services;

import fr.bradarix.acslib.api.ACsService;

/**
 * A service running mod loading tasks in parallel with the mod loading.
 */
public interface ThreadedLoadingService extends ACsService {
    /**
     * The mod loading steps a loading task can be tied to, in loading order.
     */
    enum ModLoadingSteps {
        CONSTRUCT, PRE_INIT, INIT, POST_INIT, FINISH_LOAD
    }
}
