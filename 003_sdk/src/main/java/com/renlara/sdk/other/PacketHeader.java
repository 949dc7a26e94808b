package com.renlara.sdk.other;

/**
 * Header part of a Message; Message holds it and nothing reads it.
 */
public class PacketHeader {
}
