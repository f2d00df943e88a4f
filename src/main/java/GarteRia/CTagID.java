/*
 * Gives each new instance the next value of a shared static counter, starting at 1.
 */
package GarteRia;

import LorneTro.HandleInterface.ITage;

public class CTagID implements ITage {
	static int	 TagID = 0;
	protected int m_TagID = -1;
	public CTagID()
	{
		TagID++;
		m_TagID = TagID;
	}
	@Override
	/***************************
	* GetTagID
	* return : id
	* remark : int
	***************************/
	public int GetTag()
	{
		return m_TagID;
	}
}
