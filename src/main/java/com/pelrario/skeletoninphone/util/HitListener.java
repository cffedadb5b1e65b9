/*
 * Callbacks an animation view uses to report hits and speed changes.
 */
package com.pelrario.skeletoninphone.util;

public interface HitListener {
    void onSpeedChanged(int speed);

    void onHit();
}
