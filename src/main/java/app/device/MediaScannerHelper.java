/*
 * Asks the media scanner to index audio files and opens web links in a browser. scanFile picks a
 * MIME type from the file name and, on first use, creates one shared scanner connection. It stores
 * that first file as pending so the connection callback can scan it once connected. Later calls
 * scan directly while the connection reports itself connected.
 */
package app.device;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import me.freecall.callindia.CallIndiaApplication;

public abstract class MediaScannerHelper {

    private static MediaScannerConnection scanner;
    private static String pendingPath="";
    private static String pendingMimeType="";

    static String getPendingMimeType() {
        return pendingMimeType;
    }

    static String getPendingPath() {
        return pendingPath;
    }

    static MediaScannerConnection getScanner() {
        return scanner;
    }

    public static void scanFile(String pathname, String filename){
        String MIME_type = "";
        // The extension may sit anywhere after the first character, and the first match in this
        // order wins; a name with none of them, e.g. song.ogg, gets an empty MIME type.
        if(filename.indexOf(".wav")>0){
            MIME_type = "audio/x-wav";
        } else if(filename.indexOf(".mp3")>0){
            MIME_type = "audio/mpeg";
        } else if(filename.indexOf(".m4a")>0){
            MIME_type = "audio/mp4";
        } else if(filename.indexOf(".aac")>0){
            MIME_type = "audio/aac";
        }

        String fullpath = pathname+ File.separator+filename;

        if(scanner==null){
            // The first file is scanned once the connection comes up.
            MediaScannerConnection.MediaScannerConnectionClient client =
                    new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onMediaScannerConnected() {
                    scanner.scanFile(pendingPath, pendingMimeType);
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            };
            pendingPath = fullpath;
            pendingMimeType = MIME_type;
            scanner = new MediaScannerConnection(CallIndiaApplication.getAppContext(), client);
            scanner.connect();
        }
        if(scanner.isConnected()){
            scanner.scanFile(fullpath, MIME_type);
        }
    }

    public static void openInBrowser(Activity activity, String url){
        // Only http and https links, matched case-sensitively, are opened; anything else returns
        // without starting an activity.
        if(url.startsWith("http://") || url.startsWith("https://")){
        } else {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

}
