/*
 * Declares lookups of an installation id and a token, each returned as a Task.
 */
package app.installations;

import com.google.android.gms.tasks.Task;

public interface InstallationsClient {
    Task getToken(boolean forceRefresh);
    Task getId();
}
