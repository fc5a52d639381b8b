package com.bradetec.esb.service.common.util.variables;

import java.util.Iterator;

/**
 * An interface that extends the Iterator<br>
 * used to iterate over variable and non-variable tokens.
 */
public interface VariableIterator extends Iterator
{
	/**
	 * Returns true if the iteration has more elements. (In other words, returns true if next would return an element rather than throwing an exception.)
	 *
	 * Returns:<br>
	 * true if the iterator has more elements.
	 * @return <code>true</code> if there are more non-Variable and Variable tokens to be iterated over
	 */
	boolean hasNext();
	
	/**
	 * Returns the next element in the iteration. Calling this method repeatedly until the hasNext method returns false will 
	 * return each element in the underlying collection exactly once.
	 *
	 * Returns:<br>
	 * the next element in the iteration.
	 *
	 * Throws:<br>
	 * NoSuchElementException - iteration has no more elements.
	 * @return the next Object in the iteration
	 */
	Object next();
	
	/**
	 * Removes from the underlying collection the last element returned by the next method (optional operation). This method can be 
	 * called only once per call to next. The behavior of an iterator is unspecified if the underlying collection is modified 
	 * while the iteration is in progress in any way other than by calling this method.
	 *
	 * Throws:<br>
	 * UnsupportedOperationException - if the remove operation is not supported by this Iterator.
	 * IllegalStateException - if the next method has not yet been called, or the remove method has already been called after the last call to next.
	 */
	void remove();

	/**
	 * Returns true if the last token was a variable
	 *
	 * @return <code>true</code> if the last token returned by next was a variable
	 */
	boolean wasLastTokenVariable();
}
