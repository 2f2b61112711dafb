package app.device;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import m7.j_2;

/**
 * Reads an asset and decrypts it with AES, using the fixed key set in the constructor.
 */
public final class EncryptedAssetReader {
    private final String key;
    private final Context mContext;


    public EncryptedAssetReader(Context mContext) {
        j_2.e(mContext, "mContext");
        this.mContext = mContext;
        this.key = "ASSET_KEY_16BYTE";
    }

    private final byte[] decrypt(byte[] data) {
        try {
            // Plain "AES" leaves the mode and padding to the provider's defaults.
            Cipher cipher = Cipher.getInstance("AES");
            // The key bytes come from the key string in charset t7.d_2.b. SecretKeySpec for AES
            // needs 16, 24 or 32 bytes.
            byte[] bytes = this.key.getBytes(t7.d_2.b);

            j_2.d(bytes, "getBytes(...)");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes, "AES"));
            byte[] bytes2 = cipher.doFinal(data);
            j_2.d(bytes2, "doFinal(...)");
            return bytes2;
        } catch (Throwable e) {
            // Checked crypto exceptions escape unwrapped and undeclared.
            throw sneakyThrow(e);
        }
    }

    // A missing asset surfaces as FileNotFoundException; other failures are rethrown unchecked.
    private final byte[] readAsset(String filename) throws FileNotFoundException {
        try {
            InputStream open = this.mContext.getAssets().open(filename);
            j_2.d(open, "open(...)");
            return j7.a_2.c(open);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }



    /**
     * Returns null only for a missing asset. readAsset declares FileNotFoundException so this
     * catch compiles, and decryption errors still propagate.
     */
    public final byte[] loadDecrypted(String encFile) {
        j_2.e(encFile, "encFile");
        try {

            return decrypt(readAsset(encFile));
        } catch (FileNotFoundException unused) {
            return null;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
