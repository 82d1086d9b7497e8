package com.velsazo.mijnstucommapp.controller.screens.passcode.passcode_crud;

/**
 * What the passcode screen does, handed to it as the "passCode" argument.
 */
public enum PassCodeMode {
    NEW_PASS_CODE,
    EDIT_PASS_CODE,
    REMOVE_PASS_CODE
}
