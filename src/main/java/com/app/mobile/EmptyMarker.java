package com.app.mobile;

/**
 * An interface with no members, usable only as a type marker.
 */
public interface EmptyMarker {}
