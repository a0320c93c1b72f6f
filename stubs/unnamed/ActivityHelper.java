/*
 * Stand-in for the screen helper whose click accessor PresenterClickListener calls: the target takes the click.
 */
package unnamed;

final class ActivityHelper {
    static void performClickAction(ClickActionTarget target) {
        target.onClickAction();
    }
}
