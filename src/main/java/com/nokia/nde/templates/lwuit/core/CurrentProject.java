/*
 * Finds the Java project behind the first element of the active workbench window's selection. It
 * returns null when there is no active window or no structured selection. It also returns null
 * when the element is neither a Java element nor adaptable to a resource.
 */
package com.nokia.nde.templates.lwuit.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The Java project of the workbench selection (a project, a resource in it or a Java element).
 */
public class CurrentProject {

    public static IJavaProject getCurrentSelectedProject() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // getActiveWorkbenchWindow gives null when no workbench window is active.
        if (window == null) {
            return null;
        }
        ISelection selection = window.getSelectionService().getSelection();
        if (!(selection instanceof IStructuredSelection)) {
            return null;
        }
        Object element = ((IStructuredSelection) selection).getFirstElement();
        if (element instanceof IJavaElement) {
            return ((IJavaElement) element).getJavaProject();
        }
        if (element instanceof IAdaptable) {
            // Elements that aren't Java elements but adapt to IResource are mapped to the Java
            // project wrapping their enclosing project.
            IResource resource = (IResource) ((IAdaptable) element).getAdapter(IResource.class);
            if (resource != null) {
                return JavaCore.create(resource.getProject());
            }
        }
        return null;
    }
}
