// Stand-in for the Microsoft sign-in library (MSAL), which no registry here serves: no sign-in service exists, so sign-in answers "cancelled".
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    IAccount getAccount();

    String getAccessToken();
}
