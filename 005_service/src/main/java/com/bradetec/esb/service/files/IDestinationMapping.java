package com.bradetec.esb.service.files;

import com.bradetec.esb.service.files.components.IComponentToken;

import java.util.List;

/*
 This interface defines the set of methods and attributes
 of every destination mapping entity: a set of content conditions
 and the destination addresses a matching token is sent to
 */
public interface IDestinationMapping {

    /*
    * Returns the list of IContentCondition that shall be applied
    * to the token's properties
    */
    public List<IContentCondition> getContentConditions();

    /*
    * Returns the list of IDestinationAddress objects
    * a matching token is sent to
    */
    public List<IDestinationAddress> getDestinationAddresses();

    /**
     * Adds a condition that matchesToken checks. How several conditions combine is left to the
     * implementation.
     */
    public void addContentCondition(IContentCondition contentCondition);

    /**
     * Adds a destination for tokens for which matchesToken returns true.
     */
    public void addDestinationAddress(IDestinationAddress destinationAddress);

    /*
     * Returns the copy of current IDestinationMapping object
     */
    public IDestinationMapping getCopy();

    /*
     * Determines if the token's properties match
     * this destination mapping
     */
    public boolean matchesToken(IComponentToken token);
}
