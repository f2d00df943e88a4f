/*
 * Numeric tag that the handlers compare against a message's arg2.
 */
package LorneTro.HandleInterface;

public interface ITage {
	public int GetTag();
}
