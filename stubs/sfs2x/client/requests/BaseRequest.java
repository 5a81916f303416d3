/* Replacement for the SmartFox client's request base (see SmartFox). */
package sfs2x.client.requests;

public abstract class BaseRequest {
}
