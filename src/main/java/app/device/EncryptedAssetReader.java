/*
 * Reads an asset file fully into memory and decrypts it with AES, using a key fixed at
 * construction. loadDecrypted chains readAsset and decrypt. A missing asset gives null, while any
 * other I/O or cipher failure propagates as the original exception through sneakyThrow.
 */
package app.device;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;


public final class EncryptedAssetReader {
    private final String key;
    private final Context mContext;


    public EncryptedAssetReader(Context mContext) {
        this.mContext = mContext;
        this.key = "ASSET_KEY_16BYTE";
    }

    private final byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            // The key bytes come from the key string in UTF-8. SecretKeySpec for AES
            // needs 16, 24 or 32 bytes.
            byte[] bytes = this.key.getBytes(StandardCharsets.UTF_8);

            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes, "AES"));
            return cipher.doFinal(data);
        } catch (Throwable e) {
            // Cipher errors, such as a wrong key or bad padding, reach the caller with their own
            // checked type rather than wrapped.
            throw sneakyThrow(e);
        }
    }

    // A missing asset surfaces as FileNotFoundException; other failures are rethrown unchecked.
    private final byte[] readAsset(String filename) throws FileNotFoundException {
        try {
            InputStream input = this.mContext.getAssets().open(filename);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reading stops on the first call that returns zero or less, which includes end of
            // stream.
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Throwable e) {
            // sneakyThrow keeps the FileNotFoundException's own type, which is what lets
            // loadDecrypted catch it.
            throw sneakyThrow(e);
        }
    }



    public final byte[] loadDecrypted(String encFile) {
        try {

            // Only FileNotFoundException from readAsset is caught here; failures inside decrypt
            // propagate.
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
