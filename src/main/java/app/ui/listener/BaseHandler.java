/*
 * Base for item handlers, with a release hook that does nothing unless overridden.
 */
package app.ui.listener;

public abstract class BaseHandler {


    public void release(){

    }
}
