package tools;

/**
 * What a CanvasSprite is: a picture, a text, or a button that shows as pressed when touched.
 */
public enum CanvasSpriteType {
    Image, Text, Button
}
