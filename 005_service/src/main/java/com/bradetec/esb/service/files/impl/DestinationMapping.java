/*
 * Holds content conditions and destination addresses in two lists. matchesToken accepts a token
 * only when every condition accepts it, and getCopy builds a deep copy by copying each condition
 * and address into a new instance. The getters hand out the live lists, so adding to them changes
 * this mapping.
 */
package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.files.IContentCondition;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.esb.service.files.IDestinationMapping;
import com.bradetec.esb.service.files.components.IComponentToken;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Trivial implementation of the IDestinationMapping interface
 */
public class DestinationMapping implements IDestinationMapping
{

	protected List<IContentCondition> contentConditions;
	protected List<IDestinationAddress> destinationAddresses;
	
	public DestinationMapping()
	{
		construct();
	}
	/**
	 * Final so subclasses cannot skip creating the lists; getCopy adds into the empty lists of the
	 * fresh instance.
	 */
	protected final void construct()
	{
		contentConditions = new LinkedList<IContentCondition>();
		destinationAddresses = new LinkedList<IDestinationAddress>();
	}

	public List<IContentCondition> getContentConditions()
	{
		return contentConditions;
	}

	public List<IDestinationAddress> getDestinationAddresses()
	{
		return destinationAddresses;
	}

	public void addContentCondition(IContentCondition condition)
	{
		contentConditions.add(condition);
	}

	public void addDestinationAddress(IDestinationAddress address)
	{
		destinationAddresses.add(address);
	}

	public IDestinationMapping getCopy()
	{
		DestinationMapping retValue = createInstance();
		//Add copies of the conditions
		IContentCondition tmpCondition = null;
		Iterator<IContentCondition> iter = getContentConditions().iterator();
		while(iter.hasNext())
		{
			tmpCondition = iter.next();
			retValue.addContentCondition(tmpCondition.getCopy());
		}
		//Add copies of the destination addresses
		IDestinationAddress tmpAddress = null;
		Iterator<IDestinationAddress> iter1 = getDestinationAddresses().iterator();
		while(iter1.hasNext())
		{
			tmpAddress = iter1.next();
			retValue.addDestinationAddress(tmpAddress.getCopy());
		}				
		return retValue;
	}

	/**
	 * Uses the runtime class's no-argument constructor so a subclass copy keeps its type; if that
	 * fails, it falls back to a plain DestinationMapping and the subclass is lost.
	 */
	protected DestinationMapping createInstance()
	{
		DestinationMapping retValue = null;
		try
		{
			retValue = (DestinationMapping)this.getClass().newInstance();
		} catch (InstantiationException e)
		{
			retValue = new DestinationMapping();
		} catch (IllegalAccessException e)
		{
			retValue = new DestinationMapping();
		}
		return retValue;
	}
	
	/**
	 * @see com.bradetec.esb.service.files.IDestinationMapping#matchesToken(IComponentToken)
	 */	
	public boolean matchesToken(IComponentToken token)
	{
		List<IContentCondition> conditions = this.getContentConditions();

		boolean conditionsMatched = true;
	
		//Return true if conditions is null or empty
		if (null == conditions)
		{
			return true;
		}
		// An empty list accepts any token, so a mapping that has only addresses matches
		// everything.
		if (conditions.isEmpty())
		{
			return true;
		}
		IContentCondition tmpCondition = null;
		Iterator<IContentCondition> iter = conditions.iterator();
		while(iter.hasNext())
		{
			tmpCondition = iter.next();
			// Stops at the first failing condition: with conditions A, B, C where B fails, C is
			// never asked.
			if (!tmpCondition.matchesToken(token))
			{
				conditionsMatched = false;
				break;
			}
		}
		return conditionsMatched;
	}	

}
