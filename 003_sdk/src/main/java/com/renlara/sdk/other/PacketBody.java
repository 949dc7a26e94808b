package com.renlara.sdk.other;

/**
 * Body part of a Message; Message holds it and nothing reads it.
 */
public class PacketBody {
}
