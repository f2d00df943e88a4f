/*
 * Gives each subclass instance its own worker thread and a message bus keyed by a numeric tag.
 * Construction draws a fresh tag, starts a HandlerThread, binds a CSubHandler to that thread's
 * looper and registers the instance on it. Messages sent with SendSubMessage therefore come back
 * on the worker thread through SubMessagedispatch to SubMessagedispatchEx. Main-handler messages
 * go instead to whichever registered IMainMessage has the target tag in arg2.
 */
package DalraRio;

import GarteRia.CMainHandler;
import GarteRia.CSubHandler;
import GarteRia.CTagID;

import LorneTro.HandleInterface.IMainMessage;
import LorneTro.HandleInterface.ISubMessage;

import android.os.HandlerThread;
import android.os.Message;

public abstract class Kernerl implements ISubMessage{
	protected CSubHandler  		m_SubHandler;
	protected HandlerThread		m_SubHandlerThread;
	/**
	 * Built with Handler's no-looper constructor, so it runs on the looper of the thread that
	 * constructs this object, and that thread must have a looper.
	 */
	protected CMainHandler  	m_MainHandler;
	/**
	 * Its value goes into arg2 of outgoing messages and is the key both handlers route by.
	 */
	protected CTagID        	m_TagID;
	
	//Constructor
    public Kernerl()
    {  	
    	// Runs before any subclass field initializer or constructor body.
    	InitHandler();
    }
	//Private Function
    private void InitHandler()
    {
    	m_TagID = new CTagID();
    	// The thread name carries the tag; for example, tag 3 gives "Activity_handlerThread_ID_3".
    	m_SubHandlerThread        = new HandlerThread("Activity_handlerThread_ID_" + m_TagID.GetTag());
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		m_SubHandlerThread.start();
		m_SubHandler = new CSubHandler(this,m_SubHandlerThread.getLooper());
		m_MainHandler = new CMainHandler();
		// Registering itself lets messages carrying this object's tag reach SubMessagedispatch.
		m_SubHandler.AddSubMessage(this);
	}
    //***********************Interface************************//
    @Override
    public int GetTag()
    {
    	return m_TagID.GetTag();
    }
    @Override
    public void SubMessagedispatch(int maincmd,int subcmd,Object obj)
	{
    	// Called from CSubHandler, so subclasses run here on the worker thread, not the caller's.
    	SubMessagedispatchEx(maincmd,subcmd,obj);
	}
    public abstract void SubMessagedispatchEx(int maincmd,int subcmd,Object obj);
    /***************************
	* AddMainMessage
	* remark:Add Message to mainhandler
	* return : void
	* param : MessageInttrface
	***************************/
    public void AddMainMessage(IMainMessage MessageInterface)
    {
    	m_MainHandler.AddMainMessage(MessageInterface);
    }
    
    /***************************
	* AddSubMessage
	* remark:Add Message to Subhandle
	* return : void
	* param : MessageInterface
	***************************/
    public void AddSubMessage(ISubMessage MessageInterface)
    {
    	// Several listeners can share this worker thread, and each receives only messages tagged
    	// with its own tag.
    	m_SubHandler.AddSubMessage(MessageInterface);
    }
    
    /***************************
	* SendSubMessage
	* remark:Send Message to SubHandler
	* return : Is sucess
	* param : maincmd,subcmd,obj
	***************************/
    private boolean SendSubMessage(int maincmd, int subcmd,int WhereID, Object obj)
    {
        Message msg = null;
        if(m_SubHandler == null)
        {
           return false; 
        }
       
        // maincmd becomes what, subcmd becomes arg1 and WhereID becomes arg2, which picks the
        // receiving listener.
        msg = m_SubHandler.obtainMessage(maincmd, subcmd, WhereID, obj);
        m_SubHandler.sendMessage(msg);
        return true;
   }
    /***************************
	* RemoveSubMessages
	* remark:Remove Message to Subhandle
	* return : Remove sucess
	* param : int Maincmd
	***************************/
	public boolean RemoveSubMessages(int what)
	{
		if(m_SubHandler == null)
           return false;

		// Drops every pending message with this what code whatever its tag, including those queued
		// for other listeners on this handler.
		m_SubHandler.removeMessages(what);

		return true;
	}
	/***************************
	* SendSubMessage
	* remark:Send Message to SubHandler
	* return : Is sucess
	* param : maincmd,subcmd,obj
	***************************/
	public boolean SendSubMessage(int maincmd, int subcmd, Object obj)
	{
		// Uses this object's own tag, so the message comes back to its own SubMessagedispatchEx.
		return SendSubMessage(maincmd,subcmd,GetTag(),obj);
	}

	/****************************
	 * SendSubMessageDelayed
	 * remark:Send Message to SubHandler
	 * return : Is sucess
	 * param : maincmd,subcmd,obj
	 **************************/
	private boolean SendSubMessageDelayed(int maincmd, int subcmd,int WhereID, Object obj, long delayMillis)
	{
		Message msg = null;
		if(m_SubHandler == null)
		{
			return false;
		}

		msg = m_SubHandler.obtainMessage(maincmd, subcmd, WhereID, obj);
		m_SubHandler.sendMessageDelayed(msg, delayMillis);
		return true;
	}

	/****************************
	 * SendSubMessageDelayed
	 * remark:Send Message to SubHandler
	 * return : Is sucess
	 * param : maincmd,subcmd,obj
	 **************************/
	public boolean SendSubMessageDelayed(int maincmd, int subcmd, Object obj, long delayMillis)
	{
		return SendSubMessageDelayed(maincmd, subcmd, GetTag(), obj, delayMillis);
	}

	/**
	 * The caller picks the receiving IMainMessage through where, which travels in arg2.
	 */
	public boolean SendMainMessage(int maincmd, int subcmd,int where, Object obj)
	{
		Message msg = null;
		if(m_MainHandler == null)
		{
			return false;
		}
		msg = m_MainHandler.obtainMessage(maincmd, subcmd, where, obj);
		m_MainHandler.sendMessage(msg);
		return true;
	}
	private boolean SendMainMessage(int maincmd, int subcmd, Object obj)
	{
		return SendMainMessage(maincmd,subcmd,GetTag(),obj);
	}

	public boolean SendMainMessageDelayed(int maincmd, int subcmd,int where, Object obj, long delayMillis)
	{
		Message msg = null;
		if(m_MainHandler == null)
		{
			return false;
		}

		msg = m_MainHandler.obtainMessage(maincmd, subcmd, where, obj);
		m_MainHandler.sendMessageDelayed(msg, delayMillis);
		return true;
	}

	private boolean SendMainMessageDelayed(int maincmd, int subcmd, Object obj, long delayMillis)
	{
		return SendMainMessageDelayed(maincmd, subcmd, GetTag(), obj, delayMillis);
	}

	public boolean RemoveMainMessages(int what)
	{
		if(m_MainHandler == null)
			return false;

		// As with the sub handler, all pending messages with this what code are removed whatever
		// their arg2 tag.
		m_MainHandler.removeMessages(what);

		return true;
	}
}
