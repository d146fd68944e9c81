package app.swipe.model;

/**
 * The edge a swipe starts from. BOTTOM: the page is dragged up from the bottom edge.
 */
public enum SwipePosition {
    BOTTOM
}
