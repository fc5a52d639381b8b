package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;

import org.apache.log4j.Logger;

/**
 * Trivial implementation of the IDestinationAddress interface
 */
public class DestinationAddress implements IDestinationAddress
{
	public static final String TO_STRING_TAG_ROOT = "DestinationAddress";
	public static final String TO_STRING_TAG_NAME = "name";
	public static final String TO_STRING_TAG_TYPE = "type";
	
	protected static final Logger m_logger = Logger.getLogger(
		"com.bradetec.esb.service.files.impl.DestinationAddress");		

	protected String m_name;
	protected String m_type;
	
	public DestinationAddress()
	{
		m_name = "";
		m_type = "";
	}
	
	/**
	 * Constructor
	 * 
	 */
	public DestinationAddress(String name, String type)
	{
		m_name = name;
		m_type = type;
	}

	@Override
	public String getName() {
		return m_name;
	}

	/**
	 * Assign the name of the destination
	 * @param name Destination endpoint
	 */
	public void setName(String name) {
		m_name = name;
	}

	@Override
	public String getType() {
		return m_type;
	}

	/**
	 * Assign the type of the destination
	 * @param type
	 */
	public void setType(String type) {
		m_type = type;
	}

	/**
	 * The type is trimmed and compared ignoring case, so " Exit " counts; a null type never does.
	 */
	@Override
	public boolean isExit() {
		//the destinationtype should always be assigned
		return (null != m_type) && "exit".equalsIgnoreCase(m_type.trim());
	}

	/**
	 * Names must match exactly, types ignoring case; two null names or two null types count as
	 * equal.
	 */
	@Override
	public boolean equals(	Object object)
	{
		boolean retValue = true;
		if (!(object instanceof IDestinationAddress))
		{
			retValue = false;
		}else
		{
			IDestinationAddress other = (IDestinationAddress) object;
			//check name
			boolean nameEquals = false;
			boolean typeEquals = false;
			if ((null == this.getName()) && (null == other.getName()))
			{
				nameEquals = true;
			}else if ((null != this.getName()) && this.getName().equals(other.getName()))
			{
				nameEquals = true;
			}			
			//check type
			if ((null == this.getType()) && (null == other.getType()))
			{
				typeEquals = true;
			}else if ((null != this.getType()) && this.getType().equalsIgnoreCase(other.getType()))
			{
				typeEquals = true;
			}
			retValue = nameEquals && typeEquals;
		}
		return retValue;
	}

	/**
	 * Agrees with equals: the name as it is and the type ignoring case.
	 */
	@Override
	public int hashCode()
	{
		return 31 * ((null == getName()) ? 0 : getName().hashCode())
			+ ((null == getType()) ? 0 : getType().toLowerCase().hashCode());
	}
	
	@Override
	public IDestinationAddress getCopy()
	{
		// Only name and type are copied onto the new instance.
		DestinationAddress retValue = createInstance();
		retValue.setName(this.getName());
		retValue.setType(this.getType());
		return retValue;
	}
	
	/**
	 * Create an instance of this class
	 * @return the new instance of this class
	 */
	protected DestinationAddress createInstance()
	{
		DestinationAddress retValue = null;
		try
		{
			// Reflection keeps the runtime subclass; without an accessible no-argument constructor
			// the copy is a plain DestinationAddress.
			retValue = (DestinationAddress)this.getClass().newInstance();
		} catch (InstantiationException e)
		{
			retValue = new DestinationAddress();
		} catch (IllegalAccessException e)
		{
			retValue = new DestinationAddress();
		}
		return retValue;
	}
	
	@Override
	public String toString()
	{
		// For name "in" and type "service" this gives a DestinationAddress element with name and
		// type children, each line ending in CRLF.
		String retValue = 
			"<" + TO_STRING_TAG_ROOT + ">" + "\r\n" + 
				"\t<" + TO_STRING_TAG_NAME + ">" + this.getName() + "</" + TO_STRING_TAG_NAME + ">"+ "\r\n" +
				"\t<" + TO_STRING_TAG_TYPE + ">" + this.getType() + "</" + TO_STRING_TAG_TYPE + ">"+ "\r\n" +
			"</" + TO_STRING_TAG_ROOT + ">" ;
		return retValue;
	}
	
	/**
	 * Create a XQAddress from an IDestinationAddress object
	 * @param destinationAddress The destination to create the address for
	 * @param ctx The context providing the address factory
	 * @param env The envelope whose addresses are used for the exit type
	 * 
	 * @return An XQAddress for the specified IDestinationAddress
	 */
	public static XQAddress createAddressFor(IDestinationAddress destinationAddress, XQInitContext ctx, XQEnvelope env) 
		throws XQAddressNotFoundException

	{
		// A null address leaves the type empty, which ends in the invalid-type exception.
		String type = "";
		if (null != destinationAddress)
		{
			m_logger.debug("Entered createAddressFor with address: " + destinationAddress.getType() + ":" + destinationAddress.getName());
			type = destinationAddress.getType();		
		}
		XQAddressFactory addressFactory = ctx.getAddressFactory();
		XQAddress retAddress = null;
		// Types are matched after trimming and ignoring case.
		if ("endpoint".equalsIgnoreCase(type.trim()))
		{		
			m_logger.debug("Creating address for endpoint :" + destinationAddress.getName());
			retAddress = addressFactory.createEndpointAddress(destinationAddress.getName());
		}
		else if ("service".equalsIgnoreCase(type.trim()))
		{
			m_logger.debug("Creating address for service :" + destinationAddress.getName());
			retAddress = addressFactory.createServiceAddress(destinationAddress.getName());				
		}
		else if ("process".equalsIgnoreCase(type.trim()))
		{
			m_logger.debug("Creating address for process :" + destinationAddress.getName());
			retAddress = addressFactory.createProcessAddress(destinationAddress.getName());				
		}
		else if ("reply_to".equalsIgnoreCase(type.trim()))
		{
			m_logger.debug("Creating address for reply_to :" + destinationAddress.getName());
			// The name is ignored here; the factory's reply-to address is returned.
			retAddress = ctx.getAddressFactory().getReplyToAddress();
		}		
		else if ("exit".equalsIgnoreCase(type.trim()))
		{
			// Don't construct an address for exit, use the one in the envelope.
			if (env.getAddresses().hasNext())
			{
				retAddress =(XQAddress) env.getAddresses().next();
			}	
			else 
			{
				retAddress = null;
			}		
		}
		else
		{
			// Any unrecognised type, including an empty one, is rejected.
			throw new FileServicesException("Invalid destination type: " + type);
		}
		return retAddress;
	}	

}
