package com.renlara.sdk.other;

public class EmptyPlaceholder {
}
