/*
 * Stand-in for what a ClickActionListener or PresenterClickListener acts on when its view is clicked.
 */
package unnamed;

interface ClickActionTarget {
    void onClickAction();
}
