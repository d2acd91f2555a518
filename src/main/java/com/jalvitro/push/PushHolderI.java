package com.jalvitro.push;

public final class PushHolderI {
}
