/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.jalvitro.util.account;

public final class EmptyAccountStub {
}
