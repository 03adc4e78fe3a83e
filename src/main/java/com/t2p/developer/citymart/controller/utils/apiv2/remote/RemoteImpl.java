/*
 * Builds a Remote and attaches a RemoteHelper pointing back at it, so the two reference each
 * other.
 */
package com.t2p.developer.citymart.controller.utils.apiv2.remote;

public class RemoteImpl implements RemoteService{

    @Override
    public <T> Remote<T> provide() {
        Remote<T> remote = new Remote<>();
        remote.setHelper(this.provideHelper(remote));
        return remote;
    }

    @Override
    public <T> RemoteHelper<T> provideHelper(Remote<T> remote) {
        return new RemoteHelper<>(remote);
    }
}
