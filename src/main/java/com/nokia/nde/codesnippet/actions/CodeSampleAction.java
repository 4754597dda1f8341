/*
 * Command handler that builds and opens the code samples dialog each time the command runs.
 */
package com.nokia.nde.codesnippet.actions;

import com.nokia.nde.codesnippet.dialog.CodeSamplesDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Action to open the code samples dialog
 * 
 */
public class CodeSampleAction extends AbstractHandler {

    /**
     * Constructor of the action
     */
    public CodeSampleAction() {

    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        CodeSamplesDialog dialog = new CodeSamplesDialog(null);
        // create() builds the dialog's shell and widgets, which open() then shows; the null parent
        // leaves the dialog with no owning shell.
        dialog.create();
        dialog.open();
        return null;
    }
}
