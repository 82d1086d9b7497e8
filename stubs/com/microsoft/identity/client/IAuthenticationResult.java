// Stand-in for the Microsoft sign-in library (MSAL), which no registry here serves (its sign-in: PublicClientApplication).
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    IAccount getAccount();

    String getAccessToken();
}
