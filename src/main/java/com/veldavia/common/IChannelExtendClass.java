package com.veldavia.common;

/**
 * Base of the channel managers; the calls a channel offers beyond IChannelManager live in each
 * subclass.
 */
public abstract class IChannelExtendClass {
}
