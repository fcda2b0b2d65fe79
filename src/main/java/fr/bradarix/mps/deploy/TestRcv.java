/*
 * Starts the protection system by hand: it creates one container from a fixed config and a default
 * URL factory, then calls setup on it with a fixed key.
 */
package fr.bradarix.mps.deploy;

import fr.bradarix.acslib.api.services.mps.ModProtectionContainer;
import fr.bradarix.acslib.api.services.mps.MpsUrlFactory;
import fr.bradarix.mps.ModProtectionSystem;
import fr.bradarix.mps.core.BasicMpsConfig;

public class TestRcv {
    public static void main(String[] args) {
        ModProtectionSystem mps = new ModProtectionSystem();
        ModProtectionContainer mpsContainer = mps.createNewMpsContainer("DynamX models", new BasicMpsConfig("4.0.1", "VGZQNFY5UEJ1YmVLTlpwWC1BQ1JFLTQ=", null, new MpsUrlFactory.DefaultUrlFactory("https://mps.modhost.example/legacy/", null, true), new String[0], null), false);
        mpsContainer.setup("DynamXEA");
    }
}
