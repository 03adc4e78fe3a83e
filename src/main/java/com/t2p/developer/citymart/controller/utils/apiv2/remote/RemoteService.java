/*
 * Factory contract for a Remote and its matching RemoteHelper.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote;

public interface RemoteService {

    <T> Remote<T> provide();

    <T> RemoteHelper<T> provideHelper(Remote<T> remote);
}
