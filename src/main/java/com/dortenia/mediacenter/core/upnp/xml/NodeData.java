package com.dortenia.mediacenter.core.upnp.xml;

/**
 * Base of the state kept as user data of a description node (device, service, action, argument,
 * state variable). Every wrapper made on the same node shares it.
 */
public class NodeData {
}
