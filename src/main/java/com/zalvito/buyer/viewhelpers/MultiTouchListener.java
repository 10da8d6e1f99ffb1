/*
 * Moves, scales and rotates whatever view it is set on as a touch listener. One finger drags the
 * view by changing its translation; two fingers scale it and rotate it relative to where they
 * first landed. The state fields carry one gesture from ACTION_DOWN through its moves. A second
 * finger switches the gesture into two-finger mode, which lasts until the next ACTION_DOWN.
 */
package com.zalvito.buyer.viewhelpers;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user move a view with one finger, and zoom and turn it with two.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * Scale bounds: from scale 4, a pinch that triples the finger distance would give 12, and the
     * scale is held at 10.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;

    /**
     * Screen coordinates of the previous one-finger event; raw values are used because the view's
     * own coordinates shift as the view moves.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Set by a second finger and cleared only by a new ACTION_DOWN, so after one of two fingers
     * lifts, the view stays still until the gesture ends.
     */
    private boolean twoFingers;
    /**
     * Captured when the second finger lands; each move compares against these rather than against
     * the previous move.
     */
    private float startSpan;
    private float startAngle;
    private float startScale;
    private float startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                twoFingers = false;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts the pinch; a third or later finger does not reset
                // the start values.
                if (event.getPointerCount() == 2) {
                    twoFingers = true;
                    // Event points are in the view's own (scaled, turned) frame: bring span and
                    // angle back to screen terms.
                    startSpan = span(event) * view.getScaleX();
                    startAngle = angle(event) + view.getRotation();
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers && event.getPointerCount() >= 2) {
                    float span = span(event) * view.getScaleX();
                    // A zero start span (both fingers on one point) would divide by zero, so
                    // scaling is skipped for that gesture. Example: startScale 1, startSpan 100
                    // and a current span of 200 give scale 2.
                    if (startSpan > 0) {
                        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * span / startSpan));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    float angle = angle(event) + view.getRotation();
                    // Adds the turn of the finger pair since the pinch began to the rotation the
                    // view had then: a start rotation of 10, with the fingers turned from 30 to 75
                    // degrees, gives 55.
                    view.setRotation(startRotation + angle - startAngle);
                } else if (!twoFingers) {
                    // Moves the view by the finger's screen movement since the last event, then
                    // keeps this position for the next event.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging starts again only with a new first touch.
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN is what makes Android deliver the gesture's later events
        // to this listener.
        return true;
    }

    /**
     * Distance between the event's first two pointers, in the view's own pixels.
     */
    private static float span(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Direction from pointer 0 to pointer 1 in degrees, from -180 to 180, as atan2 gives it.
     */
    private static float angle(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
