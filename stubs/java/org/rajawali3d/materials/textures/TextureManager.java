/*
 * Stand-in for Rajawali's texture manager. The served one needs a registered Rajawali renderer,
 * and the 3D view here (milokit.accessory.MLAccessory3DView) is a stand-in without GL, so no
 * texture is ever held and reset() has nothing to free.
 */
package org.rajawali3d.materials.textures;

public final class TextureManager {

    private static TextureManager instance;

    private TextureManager() {
    }

    public static synchronized TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }

    public void reset() {
    }
}
