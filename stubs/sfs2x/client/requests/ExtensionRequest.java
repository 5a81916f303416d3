/* Replacement for the SmartFox client's extension request (see SmartFox). */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

public class ExtensionRequest extends BaseRequest {
    public final String extCmd;
    public final ISFSObject params;
    public final Room room;

    public ExtensionRequest(String extCmd, ISFSObject params, Room room) {
        this.extCmd = extCmd;
        this.params = params;
        this.room = room;
    }
}
