/*
 * Stand-in for the screen contract that PresenterView extends: whether the screen is active, and closing it.
 */
package unnamed;

interface BaseView {
    boolean isActive();

    void finish();
}
