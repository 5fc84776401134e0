/*
 * A one-off message for the point-of-sale screen: either a string resource with format arguments
 * (Resource) or a line of raw text (RawTextLine).
 */
package app.pos.ui

sealed class UiMessage
