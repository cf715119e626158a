/*
 * Names a screen transition: none, or a push or a pop in one of two directions.
 */
package com.syrivan.utilitis;

public enum AnimationType {
    NONE,
    PUSH_RIGHT_TO_LEFT,
    PUSH_BOTTOM_TO_TOP,
    POP_LEFT_TO_RIGHT,
    POP_TOP_TO_BOTTOM;
}
