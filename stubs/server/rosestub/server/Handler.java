// Part of the backend stand-in for tests and local runs (not the real server): one operation code.
package rosestub.server;

/** Handles one jzycode; returns the reply's data (null = no data) or throws a Call.Failure. */
public interface Handler {
	Object handle(Call call) throws Call.Failure;
}
