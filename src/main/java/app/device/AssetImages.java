/*
 * Loads a bitmap from the app's assets and returns null when the asset cannot be opened or read;
 * try-with-resources closes the stream either way.
 */
package app.device;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetImages {
    public static Bitmap decodeAsset(Context cont, String filename) {
        AssetManager am = cont.getAssets();
        Bitmap bitmap;
        try (InputStream is = am.open(filename)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            bitmap = null;
        }
        return bitmap;
    }
}
