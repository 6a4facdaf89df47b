/*
 * Fetches the current Firebase instance ID token: onTokenRefresh requests it and discards the
 * result, while refrescar returns it to its caller.
 */
package proyecto.xiot.Class;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }

    public String refrescar (){
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        return refreshedToken;
    }
}
