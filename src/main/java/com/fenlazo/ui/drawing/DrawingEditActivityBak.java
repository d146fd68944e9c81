/*
 * Declares an abstract activity with no members of its own, extending DrawingContentEditActivity
 * and taking on observer and listener interfaces whose methods must come from the parent or a
 * concrete subclass.
 */
package com.fenlazo.ui.drawing;

import com.fenlazo.module.drawing.DrawingContentEditActivity;

import app.widget.view.ViewContainer;
import app.drawing.project.Project;
import app.drawing.dialog.PosterLoadCallback;
import app.ui.popup.PopupMenu;

import io.reactivex.Observer;

public abstract class DrawingEditActivityBak extends DrawingContentEditActivity
        implements Observer<Project>, ViewContainer.ViewEventListener, PosterLoadCallback.Listener, PopupMenu.OnMenuItemClickListener {
}
