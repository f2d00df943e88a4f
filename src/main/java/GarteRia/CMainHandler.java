/*
 * Routes each message on the creating thread's looper to the first registered IMainMessage whose
 * tag equals the message's arg2.
 */
package GarteRia;

import LorneTro.HandleInterface.IMainMessage;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class CMainHandler extends Handler {
	public  ArrayList<IMainMessage> MessageList        = new ArrayList<IMainMessage>();
    @Override  
    public void handleMessage(Message msg)  
    {  
    	 for(int i = 0;i < MessageList.size(); i++) 
    	 {
    		 final IMainMessage subMessageInterface =  MessageList.get(i);
    		 int TageID = msg.arg2;
    		 if(subMessageInterface.GetTag() == TageID)
    		 {
    			 subMessageInterface.MainMessagedispatch(msg.what, msg.arg1, msg.obj);
    			 // Only the first match receives it; later entries with a duplicate tag never do,
    			 // and with no match the message is dropped.
    			 break;
    		 }
    	 }
    }
    public void AddMainMessage(IMainMessage MessageInterface)
    {
    	if(MessageList != null)
    	{
    		MessageList.add(MessageInterface);
    	}
    }
}
