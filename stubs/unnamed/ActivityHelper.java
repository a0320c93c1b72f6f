/*
 * Stand-in for the screen helper whose click accessor PresenterClickListener calls: the target takes the click.
 */
package unnamed;

final class ActivityHelper {
    static void access$3800(ClickActionTarget target) {
        target.onClickAction();
    }
}
