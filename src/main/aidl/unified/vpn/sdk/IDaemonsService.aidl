package unified.vpn.sdk;

import android.os.Bundle;
import unified.vpn.sdk.DaemonCallback;

interface IDaemonsService {
    void sendMessage(int id, in Bundle params, DaemonCallback callback);
}
