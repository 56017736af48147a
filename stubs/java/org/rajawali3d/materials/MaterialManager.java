/*
 * Stand-in for Rajawali's material manager. The served one needs a registered Rajawali renderer,
 * and the 3D view here (milokit.accessory.MLAccessory3DView) is a stand-in without GL, so no
 * material is ever held and reset() has nothing to free.
 */
package org.rajawali3d.materials;

public final class MaterialManager {

    private static MaterialManager instance;

    private MaterialManager() {
    }

    public static synchronized MaterialManager getInstance() {
        if (instance == null) {
            instance = new MaterialManager();
        }
        return instance;
    }

    public void reset() {
    }
}
