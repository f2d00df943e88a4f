/*
 * Callback contract for tagged listeners that CSubHandler feeds.
 */
package LorneTro.HandleInterface;

public interface ISubMessage extends ITage{
	public void SubMessagedispatch(int maincmd,int subcmd,Object obj);
}
