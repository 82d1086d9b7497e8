// Stand-in for the Microsoft sign-in library (MSAL), which no registry here serves (its sign-in: PublicClientApplication).
package com.microsoft.identity.client;

import java.util.Map;

public interface IAccount {
    Map<String, ?> getClaims();
}
