/*
 * Does the same routing for ISubMessage listeners on a given looper. handleMessage scans the list
 * in registration order and passes what, arg1 and obj to the first listener whose tag equals arg2.
 */
package GarteRia;

import LorneTro.HandleInterface.ISubMessage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class CSubHandler extends Handler {
	/***************************
	* MessageList
	* remark : list of interface who need to handler message
	***************************/
    public ArrayList<ISubMessage> MessageList;
    
    private CSubHandler()
    {
    	
    }
	/**
	 * The MessageInterface argument is not stored, so callers register listeners separately
	 * through AddSubMessage.
	 */
	public CSubHandler(ISubMessage MessageInterface,Looper Loop) {
		super(Loop);
		MessageList = new ArrayList<ISubMessage>();
	}
	@Override
	public void handleMessage(Message msg) 
	{  
		 for(int i = 0;i < MessageList.size(); i++) 
		 {
			 final ISubMessage subMessageInterface =  MessageList.get(i);
			 int TageID = msg.arg2;
			 if(subMessageInterface.GetTag() == TageID)
			 {
				 subMessageInterface.SubMessagedispatch(msg.what, msg.arg1, msg.obj);
				 // Stops at the first match, so duplicate tags get nothing, and a message with an
				 // unknown tag is dropped.
				 break;
			 }
		 }
    }
	public void AddSubMessage(ISubMessage MessageInterface)
    {
    	if(MessageList != null)
    	{
    		MessageList.add(MessageInterface);
    	}
    }
}
