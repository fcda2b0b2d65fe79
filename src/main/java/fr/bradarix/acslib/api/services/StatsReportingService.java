package fr.bradarix.acslib.api.services;

import fr.bradarix.acslib.api.ACsService;

/**
 * A stats reporting service. Will be used to send reports for crash / error managing.
 */
public interface StatsReportingService extends ACsService {
    /**
     * Initializes this service.
     *
     * @param reportLevel The wanted report level
     * @param url The endpoint for receiving a report
     * @param domainKey The mod domain key
     * @param shortModVersion The mod version
     */
    void init(ReportLevel reportLevel, String url, String domainKey, String shortModVersion);

    /**
     * Disables stats reporting.
     */
    void disable();

    /**
     * Describes a report level.
     */
    public enum ReportLevel {
        /**
         * Constant order fixes the ordinal values, so reordering changes any comparison or storage
         * based on ordinal().
         */
        ALL, ALL_ERRORS, ONLY_CRASHES, NONE
    }
}
