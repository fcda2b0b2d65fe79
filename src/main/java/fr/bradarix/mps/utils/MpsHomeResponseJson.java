/*
 * Read-only holder for a status code, a message, a loader name, a list of resources and a server
 * secret, exposed through getters and printed in full by toString.
 */
package fr.bradarix.mps.utils;

import java.util.Arrays;

public class MpsHomeResponseJson
{
    private int code;
    private String message;
    private String loader;
    private String[] resources;
    /**
     * The constructor does not set this field, so it stays null for instances built through it.
     */
    private String serverSecret;

    public MpsHomeResponseJson(int code, String message, String loader, String[] resources) {
        this.code = code;
        this.message = message;
        this.loader = loader;
        this.resources = resources;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLoader() {
        return loader;
    }

    /**
     * Returns the stored array itself, so callers share it and can change it.
     */
    public String[] getResources() {
        return resources;
    }

    public String getServerSecret() {
        return serverSecret;
    }

    @Override
    public String toString() {
        return "MpsHomeResponseJson{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", loader='" + loader + '\'' +
                ", resources=" + Arrays.toString(resources) +
                ", serverSecret='" + serverSecret + '\'' +
                '}';
    }
}
