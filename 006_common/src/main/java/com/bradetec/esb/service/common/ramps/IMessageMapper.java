package com.bradetec.esb.service.common.ramps;

/**
 * Similar to {@link IOnRampMessageMapper} and {@link IOffRampMessageMapper} this interface defines
 * the contract to convert between XQMessage and the raw messages. This interface by definition
 * supports the two way mapping. It is recommended to use an implementation of this interface since
 * in most practical usages we need both {@link IOnRampMessageMapper} and
 * {@link IOffRampMessageMapper}.
 */
public interface IMessageMapper extends IOnRampMessageMapper, IOffRampMessageMapper {
}
