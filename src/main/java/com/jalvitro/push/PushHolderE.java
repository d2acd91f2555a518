package com.jalvitro.push;

/**
 * Empty final class. It declares no fields or methods.
 */
public final class PushHolderE {
}
