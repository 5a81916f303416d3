/* Replacement for the SmartFox client's leave room request (see SmartFox). */
package sfs2x.client.requests;

import sfs2x.client.entities.Room;

public class LeaveRoomRequest extends BaseRequest {
    public final Room room;

    public LeaveRoomRequest(Room room) {
        this.room = room;
    }
}
