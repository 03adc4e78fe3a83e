// Stand-in for Google Maps' Marker: a marker on the recording GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * What a Marker tells the map that owns it. Not part of the maps API; the GoogleMap stand-in
     * implements it.
     */
    public interface Owner {
        void onMarkerRemoved(Marker marker);

        void onInfoWindowShown(Marker marker);
    }

    private final Owner owner;
    private final MarkerOptions options;
    private Object tag;
    private boolean removed;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        if (!removed) {
            owner.onInfoWindowShown(this);
        }
    }

    public void remove() {
        if (!removed) {
            removed = true;
            owner.onMarkerRemoved(this);
        }
    }
}
