package app.pairs;

import imaging.ImageConverter;

import auth.Credentials;

public final class ComponentPair {

    public final Credentials first;
    public final ImageConverter second;

    public ComponentPair(Credentials first, ImageConverter second) {
        this.first = first;
        this.second = second;
    }
}
