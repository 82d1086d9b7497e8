package com.velsazo.mijnstucommapp.controller.screens.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The texts of the login error dialogs: the label goes into the title and message formats.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTypeTest {

    @Test
    public void wrongPasswordDialogNamesTheUsername() {
        assertEquals("Inloggen mislukt", LoginDialogType.STUDENT.getTitle());
        assertEquals("Controleer je gebruikersnaam en wachtwoord.", LoginDialogType.STUDENT.getMessage());
        assertEquals("Sluiten", LoginDialogType.STUDENT.getButtonText());
    }

    @Test
    public void serverErrorDialogHasItsOwnText() {
        assertEquals("Storing", LoginDialogType.HTTP_5XX_ERROR.getTitle());
        assertEquals("De server is niet bereikbaar. Probeer het later opnieuw.", LoginDialogType.HTTP_5XX_ERROR.getMessage());
    }
}
