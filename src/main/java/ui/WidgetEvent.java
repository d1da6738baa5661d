package ui;

/**
 * What a widget tree is told of when a group opens, moves or the screen changes size: RESIZE runs
 * the widgets' onResize scripts and UPDATE their onUpdate scripts.
 */
public enum WidgetEvent {
    RESIZE,
    UPDATE
}
