package com.garreto.blood.core;

// Marker interface with no members.
public interface UserFacing {
}
