package tools;

/**
 * The tween an Animator runs; BLANK is none.
 */
public enum AnimType {
    BLANK, TRANSLATE_X, TRANSLATE_Y, SCALE, BLINK, SCALE_X, SCALE_Y, SCALEUP_DOWN, ROTATE, ALPHA
}
