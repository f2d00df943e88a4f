package LorneTro.HandleInterface;

/**
 * Main-handler listener. Its GetTag must equal a message's arg2 for it to receive that message.
 */
public interface IMainMessage extends ITage{
	/***************************
	* MainMessagedispatch
	* param : maincmd
	* param : subcmd
	* param : obj
	* return : void
	* remark : void
	***************************/
	public void MainMessagedispatch(int maincmd,int subcmd,Object obj);
}
