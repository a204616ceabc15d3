package sfs2x.client;

/**
 * Stand-in for the SmartFoxServer 2X Java client's ISmartFox (the client API): the type requests
 * are validated and executed against.
 */
public interface ISmartFox {
}
