package com.nokia.example.weatherapp.views;

/**
 * Abstraction for a container view to perform context-switching.
 */
public interface View {

    /**
     * Called when the view goes to the background layer.
     */
    void deactivate();

    
    /**
     * Called when the view goes to the foreground layer.
     */
    void activate();
}
