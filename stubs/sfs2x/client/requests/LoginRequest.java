/* Replacement for the SmartFox client's login request (see SmartFox). */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest extends BaseRequest {
    public final String userName;
    public final String password;
    public final String zoneName;
    public final ISFSObject params;

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.params = params;
    }
}
