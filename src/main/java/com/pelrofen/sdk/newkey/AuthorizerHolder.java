package com.pelrofen.sdk.newkey;

/** Holds the one AppKeyAuthorizer the SDK's licence check uses. */
public class AuthorizerHolder {
    public static AppKeyAuthorizer authorizer = new AppKeyAuthorizer();
}
