/*
 * Marker type for the view SelectionPresenter holds; no members.
 */
package mvp

interface SelectionView
