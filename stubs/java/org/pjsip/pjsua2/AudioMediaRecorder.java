// Stand-in for pjsua2's AudioMediaRecorder (the native pjsip library is not served): creates the WAV
// file (8 kHz, 16-bit mono); no audio reaches it here, so it holds no samples.
package org.pjsip.pjsua2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioMediaRecorder extends AudioMedia {

    public void createRecorder(String fileName) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(0);
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            out.write(header.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete() {
    }
}
