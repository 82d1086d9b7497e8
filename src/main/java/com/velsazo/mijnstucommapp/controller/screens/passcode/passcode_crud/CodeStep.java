package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_crud;

/**
 * The code the passcode screen asks for next.
 */
public enum CodeStep {
    NEW_CODE,
    REPEAT_CODE,
    OLD_CODE,
    ENTER_CODE
}
