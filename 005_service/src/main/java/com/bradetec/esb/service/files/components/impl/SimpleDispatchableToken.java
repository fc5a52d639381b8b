package com.bradetec.esb.service.files.components.impl;

/**
 * The first-run token that carries a message part's content and content type to the first
 * component of a sequence. It has no source component.
 * 
 *
 */
public class SimpleDispatchableToken extends ComponentCallbackTokenDispatchable {

}
